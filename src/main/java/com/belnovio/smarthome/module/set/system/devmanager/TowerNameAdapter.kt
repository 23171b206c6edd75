/*
 * Shows floor names as a single-select list: tapping an item highlights it, clears the previous
 * highlight and pushes the name to whoever subscribed through clickItem. Selection is held as an
 * adapter position in selected, so after refreshList it refers to a position, not to a name.
 */
package com.belnovio.smarthome.module.set.system.devmanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * Description：楼层名称的adapter
 */

class TowerNameAdapter(val list: ArrayList<String>) :
    RecyclerView.Adapter<TowerNameAdapter.TowerViewHolder>() {
    /**
     * Only the emitter from the latest subscription to clickItem is kept; clicks before any
     * subscription are not delivered.
     */
    var clickObservableEmitter: ObservableEmitter<String>? = null
    fun clickItem(): Observable<String> {
        return Observable.create { clickObservableEmitter = it }
    }

    /**
     * -1 means nothing selected yet.
     */
    private var selected = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TowerViewHolder {
        return TowerViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_device_manager_tower_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun refreshList(list: ArrayList<String>?) {
        // The same instance is only redrawn, since clearing it first would also empty the source.
        if (list == this.list){
            notifyDataSetChanged()
            return
        }
        this.list.clear()
        this.list.addAll(list!!)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TowerViewHolder, position: Int) {
        holder.setLayout(position)
    }

    inner class TowerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val tower = list[position]
            itemView.findViewById<TextView>(R.id.vTower).apply {
                text = tower
            }
            // Restores the highlight on rebind, since recycled views keep whatever state they last
            // showed.
            setSelectedState(selected == adapterPosition)
            itemView.setOnClickListener {
                clickObservableEmitter?.onNext(tower)
                val lastPosition = selected
                selected = adapterPosition
                // Rebinds the old and new rows so only one stays highlighted.
                notifyItemChanged(lastPosition)
                notifyItemChanged(selected)
                setSelectedState(selected == adapterPosition)
            }
        }

        internal fun setSelectedState(isSelected: Boolean) {
            itemView.findViewById<TextView>(R.id.vTower)
                .setBackgroundResource(if (!isSelected) R.drawable.device_management_button_background_0 else R.drawable.device_management_button_background_1)
            itemView.findViewById<TextView>(R.id.vTower).setTextColor(
                ActivityCompat.getColor(
                    itemView.context, if (isSelected) R
                        .color.background else R
                        .color.textHomeInfo
                )
            )
        }

        /**
         * Lets callers select this row in code through the same click path, including the
         * emission.
         */
        fun clickFirstItem() {
            itemView.performClick()
        }
    }
}
