/*
 * A RecyclerView adapter showing each SortModel's name in one row; a null list shows no rows. Row
 * taps go to the listener set by setOnItemClickListener, and getPositionForSection gives the first
 * row of a letter for jumping to it.
 */
package com.belnovio.smarthome.base.view.wavesidebarrecyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R

/**
 * @desc 按首字母排序的名称列表，配合 WaveSideBar 按字母跳转
 */
class SortAdapter(context: Context, private val list: List<SortModel>?) :
    RecyclerView.Adapter<SortAdapter.SortViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder =
        SortViewHolder(inflater.inflate(R.layout.adapter_sort_item_name, parent, false))

    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
        // getItemCount is 0 for a null list, so binding only happens when a list is present.
        holder.name.text = list!![position].name
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so it follows later moves; it is -1 if the row is
            // no longer bound.
            onItemClickListener?.onItemClick(it, holder.bindingAdapterPosition)
        }
    }

    /**
     * 首字母为 section 的第一项的位置，没有则为 -1
     */
    fun getPositionForSection(section: Char): Int =
        list?.indexOfFirst { it.letters.uppercase().firstOrNull() == section } ?: -1

    class SortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tvName)
    }
}
