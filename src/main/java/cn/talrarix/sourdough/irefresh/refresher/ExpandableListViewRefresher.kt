/*
 * Adapts ViewRefresher to an ExpandableListView. bindAdapter attaches the adapter, and each data
 * change runs the base handling before redrawing.
 */
package cn.talrarix.sourdough.irefresh.refresher

import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView

import cn.talrarix.sourdough.irefresh.RefreshDelegate
import cn.talrarix.sourdough.irefresh.ViewRefresher

/**
 * @Description:     ExpandableListView 刷新器
 */
abstract class ExpandableListViewRefresher<D>(view: ExpandableListView, delegate: RefreshDelegate) : ViewRefresher<D, ExpandableListView, BaseExpandableListAdapter>(view, delegate) {

    override fun bindAdapter(adapter: BaseExpandableListAdapter) {
        view.setAdapter(adapter)
    }

    override fun onDataSetChanged(convertedData: List<D>) {
        super.onDataSetChanged(convertedData)
        // This runs after super, so the redraw follows whatever the base class does with
        // convertedData.
        this.adapter.notifyDataSetChanged()
    }

}
