package cn.talrarix.sourdough.irefresh

import cn.talrarix.sourdough.rx.SimpleObserver
import io.reactivex.Observable

/**
 * Paged data: [refresh] loads the first page in place of the data, [loadMore] appends the next
 * one. Each loaded page ends in [onDataSetChanged].
 */
abstract class DataRefresher<D> {
    var data: List<D> = emptyList()
        private set

    /**
     * The last page loaded; [DEFAULT_PAGE_INDEX] before the first one.
     */
    var currentPageIndex: Int = DEFAULT_PAGE_INDEX
        private set

    /**
     * The items of page [pageIndex] (the first page is DEFAULT_PAGE_INDEX + 1).
     */
    protected abstract fun onLoad(pageIndex: Int): Observable<List<D>>

    fun refresh() {
        onLoad(DEFAULT_PAGE_INDEX + 1).subscribe(SimpleObserver.with { page ->
            currentPageIndex = DEFAULT_PAGE_INDEX + 1
            data = page
            onDataSetChanged(data)
        })
    }

    fun loadMore() {
        val next = currentPageIndex + 1
        onLoad(next).subscribe(SimpleObserver.with { page ->
            currentPageIndex = next
            data = data + page
            onDataSetChanged(data)
        })
    }

    open fun onDataSetChanged(convertedData: List<D>) {
    }

    companion object {
        const val DEFAULT_PAGE_INDEX = 0
    }
}
