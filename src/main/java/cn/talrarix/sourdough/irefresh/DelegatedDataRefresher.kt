/*
 * Connects a DataRefresher to a RefreshDelegate in both directions. Load requests from the
 * delegate start a refresh or a load-more, and each start sets the delegate's matching animation
 * flag. When converted data arrives, both flags are cleared so the indicator stops.
 */
package cn.talrarix.sourdough.irefresh

import cn.talrarix.sourdough.rx.SimpleObserver

abstract class DelegatedDataRefresher<D>(delegate: RefreshDelegate) : DataRefresher<D>() {

    /**
     * Reassigning this after construction does not move the whenLoad subscription, which stays on
     * the delegate passed to the constructor.
     */
    protected var delegate: RefreshDelegate = delegate

    init {
        // Load requests coming from the delegate start a refresh or a load-more with animation
        this.delegate.whenLoad().subscribe(SimpleObserver.with { request ->
            if (request != null && request == RefreshDelegate.REFRESH) {
                this@DelegatedDataRefresher.refresh(true)
            } else if (request != null && request == RefreshDelegate.LOAD_MORE) {
                this@DelegatedDataRefresher.loadMore(true)
            }
        })
    }

    /**
     * Clears both flags no matter which kind of load was running.
     */
    fun endLoadingAnimation() {
        delegate.isLoadingMore = false
        delegate.isRefreshing = false
    }

    fun refresh(showsAnimation: Boolean) {
        super.refresh()
        delegate.isRefreshing = showsAnimation
    }

    fun loadMore(showsAnimation: Boolean) {
        super.loadMore()
        delegate.isLoadingMore = showsAnimation
    }

    override fun onDataSetChanged(convertedData: List<D>) {
        super.onDataSetChanged(convertedData)
        // Runs after the superclass has handled the new data, so the indicator stops only once the
        // data is applied.
        endLoadingAnimation()
    }
}
