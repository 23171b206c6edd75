package cn.talrarix.sourdough.irefresh

abstract class ViewRefresher<D, V, A>(view: V, delegate: RefreshDelegate) : DelegatedDataRefresher<D>(delegate) {

    protected var view: V = view

    // Created on first access from the current data and bound right away
    protected val adapter: A by lazy {
        val adapter = getAdapter(data)
        this@ViewRefresher.bindAdapter(adapter)
        adapter
    }

    abstract fun getAdapter(dataList: List<D>): A

    /**
     * Called once, on first read of the adapter. Later data changes do not rebind it.
     */
    protected abstract fun bindAdapter(adapter: A)
}
