package com.belnovio.smarthome.base.adapter

/**
 * The adapter of plain lists: the rows, the empty-list row (view type -1, from setNullDateLayout),
 * refreshList and loadMoreList are SwipeRefreshAdapter's.
 */
abstract class RefreshAdapter<D>(list: ArrayList<D>?) : SwipeRefreshAdapter<D>(list)
