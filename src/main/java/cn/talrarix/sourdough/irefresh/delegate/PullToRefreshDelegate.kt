/*
 * Adapts a PullToRefreshBase layout to RefreshDelegate. Construction maps the delegate mode onto
 * the layout's pull mode and routes pull-down gestures to onRefresh and pull-up gestures to
 * onLoadMore. Setting isRefreshing or isLoadingMore stores the flag in the base class and also
 * drives the layout's indicator, showing it on true and completing it on false.
 */
package cn.talrarix.sourdough.irefresh.delegate

import android.view.View

import cn.talrarix.sourdough.irefresh.RefreshDelegate

import com.handmark.pulltorefresh.library.PullToRefreshBase

/**
 * The mode defaults to BOTH, so both gestures are enabled unless another mode is passed.
 */
class PullToRefreshDelegate<V : View>(private val refreshLayout: PullToRefreshBase<V>, mode: Int = RefreshDelegate.BOTH) : RefreshDelegate(mode) {

    init {
        initRefreshLayout(refreshLayout)
    }

    private fun initRefreshLayout(refreshLayout: PullToRefreshBase<V>) {
        refreshLayout.mode = convertDelegateTypeToMode(this.mode)
        refreshLayout.setBackgroundColor(0x88FFFFFF.toInt())
        refreshLayout.setOnRefreshListener(object: PullToRefreshBase.OnRefreshListener2<V> {
            override fun onPullDownToRefresh(pullToRefreshBase: PullToRefreshBase<V>) {
                this@PullToRefreshDelegate.onRefresh()
            }

            override fun onPullUpToRefresh(pullToRefreshBase: PullToRefreshBase<V>) {
                this@PullToRefreshDelegate.onLoadMore()
            }
        })
        // The proxy covers the start and end loading layouts only for the directions that are
        // enabled, so the labels go only to active ends.
        val proxy = refreshLayout.getLoadingLayoutProxy(isRefreshEnabled, isLoadMoreEnabled)
        proxy.setPullLabel("拉动以刷新")
        proxy.setReleaseLabel("放开以刷新")
        proxy.setRefreshingLabel("正在载入...")
    }

    override var isRefreshing: Boolean
        get() = super.isRefreshing
        set(flag) {
            super.isRefreshing = flag
            if (flag) refreshLayout.setRefreshing() else refreshLayout.onRefreshComplete()
        }

    override var isLoadingMore: Boolean
        get() = super.isLoadingMore
        set(flag) {
            super.isLoadingMore = flag
            // Both setters drive the layout's single refreshing state, so clearing either flag
            // completes the indicator even while the other flag is still true.
            if (flag) refreshLayout.setRefreshing() else refreshLayout.onRefreshComplete()
        }
}
