/*
 * Adapts ViewRefresher to a RecyclerView holding any RecyclerView.Adapter. bindAdapter attaches
 * the adapter, and each data change runs the base handling before notifying the adapter.
 */
package cn.talrarix.sourdough.irefresh.refresher

import androidx.recyclerview.widget.RecyclerView

import cn.talrarix.sourdough.irefresh.DataRefresher
import cn.talrarix.sourdough.irefresh.RefreshDelegate
import cn.talrarix.sourdough.irefresh.ViewRefresher

/**
 * @Description:     RecyclerView 刷新器
 */
abstract class RecyclerViewRefresher<D>(view: RecyclerView, delegate: RefreshDelegate) : ViewRefresher<D, RecyclerView, RecyclerView.Adapter<*>>(view, delegate) {

    override fun bindAdapter(adapter: RecyclerView.Adapter<*>) {
        view.setAdapter(adapter)
    }

    override fun onDataSetChanged(convertedData: List<D>) {
        super.onDataSetChanged(convertedData)
        // Both branches call notifyDataSetChanged whatever currentPageIndex is, so every data
        // change rebinds the whole list.
        if (this.currentPageIndex > DataRefresher.DEFAULT_PAGE_INDEX + 1) {
            this.adapter.notifyDataSetChanged()
        } else {
            this.adapter.notifyDataSetChanged()
        }
    }

}
