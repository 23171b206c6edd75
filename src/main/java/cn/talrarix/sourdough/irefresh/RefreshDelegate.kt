package cn.talrarix.sourdough.irefresh

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The refresh and load-more gestures of a view: [mode] says which are enabled, [whenLoad] emits
 * REFRESH or LOAD_MORE each time the user asks for one.
 */
open class RefreshDelegate(val mode: Int) {
    private val loads = PublishSubject.create<Int>()

    val isRefreshEnabled: Boolean
        get() = mode and REFRESH != 0

    val isLoadMoreEnabled: Boolean
        get() = mode and LOAD_MORE != 0

    open var isRefreshing: Boolean = false

    open var isLoadingMore: Boolean = false

    fun whenLoad(): Observable<Int> = loads

    fun onRefresh() {
        if (isRefreshEnabled) loads.onNext(REFRESH)
    }

    fun onLoadMore() {
        if (isLoadMoreEnabled) loads.onNext(LOAD_MORE)
    }

    companion object {
        const val NONE = 0
        const val REFRESH = 1
        const val LOAD_MORE = 2
        const val BOTH = REFRESH or LOAD_MORE
    }
}
