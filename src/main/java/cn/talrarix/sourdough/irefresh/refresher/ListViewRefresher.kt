/*
 * Adapts ViewRefresher to any AbsListView with a BaseAdapter, redrawing all rows after the base
 * handling of each data change.
 */
package cn.talrarix.sourdough.irefresh.refresher

import android.widget.AbsListView
import android.widget.BaseAdapter

import cn.talrarix.sourdough.irefresh.RefreshDelegate
import cn.talrarix.sourdough.irefresh.ViewRefresher

/**
 * @Description:     ListView 刷新器
 */
abstract class ListViewRefresher<D>(view: AbsListView, delegate: RefreshDelegate) : ViewRefresher<D, AbsListView, BaseAdapter>(view, delegate) {

    override fun bindAdapter(adapter: BaseAdapter) {
        // AbsListView.setAdapter takes a ListAdapter, which BaseAdapter implements.
        view.setAdapter(adapter)
    }

    override fun onDataSetChanged(convertedData: List<D>) {
        super.onDataSetChanged(convertedData)
        this.adapter.notifyDataSetChanged()
    }

}
