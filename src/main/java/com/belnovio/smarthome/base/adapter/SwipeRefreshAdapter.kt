/*
 * Shows a list of items in a RecyclerView with swipe support, and shows a single placeholder row
 * when the list is null or empty. Item type and item count both check the list, so an empty list
 * gives one item of type -1. That item is built from the setNullDateLayout resource. Subclasses
 * build real rows through the one-argument onCreateViewHolder.
 */
package com.belnovio.smarthome.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

abstract class SwipeRefreshAdapter<D>(list: ArrayList<D>?) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
    private val VIEW_TYPE_NULLLIST = -1

    open val list: ArrayList<D>? by lazy { list }

    abstract var setNullDateLayout: Int?

    override fun getItemViewType(position: Int): Int {
        if (list != null && list!!.size > 0) {
            return super.getItemViewType(position)
        }
        // With no data this type makes getItemCount's single row become the placeholder.
        return VIEW_TYPE_NULLLIST
    }

    override fun getItemCount(): Int {
        return if ((list?.size ?: 0) > 0) {
            list?.size!!
        } else {
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_NULLLIST) {
            // setNullDateLayout must be set whenever the list can be null or empty.
            MyEmptyHolder(LayoutInflater.from(parent.context).inflate(setNullDateLayout!!, parent, false))
        } else {
            onCreateViewHolder(parent)
        }
    }

    fun refreshList(list: ArrayList<D>?) {
        // When the argument is the same instance, clearing it would also empty the source, so the
        // adapter only redraws. A different list must not be null.
        if (list === this.list) {
            notifyDataSetChanged()
            return
        } else {
            this.list?.clear()
            this.list?.addAll(list!!)
            notifyDataSetChanged()
        }

    }

    fun loadMoreList(list: ArrayList<D>?) {
        // Appends to the existing list and redraws every row.
        this@SwipeRefreshAdapter.list?.addAll(list!!)
        notifyDataSetChanged()

    }

    abstract fun setMyEmptyLayout(itemView: View)

    /**
     * 数据为空时候的布局
     */
    inner class MyEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            setMyEmptyLayout(itemView)
        }
    }

    abstract fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder
}
