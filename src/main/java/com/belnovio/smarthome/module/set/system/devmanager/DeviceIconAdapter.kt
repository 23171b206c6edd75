/*
 * Shows device icon names as images in a RecyclerView and lets one of them be chosen. All rows
 * share the selected index: binding shows the vChoose mark only on the matching row. A tap moves
 * the index, rebinds the old and new rows, then emits the tapped name to the current subscriber of
 * clickItem.
 */
package com.belnovio.smarthome.module.set.system.devmanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.ArrayList

class DeviceIconAdapter(list: ArrayList<String>) : RefreshAdapter<String>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    // 点击监听
    var clickObservableEmitter: ObservableEmitter<String>? = null

    fun clickItem(): Observable<String> {
        return Observable.create {
            clickObservableEmitter = it
        }
    }

    /**
     * Starts at 0, so the first icon is marked before any tap. It is public, so callers can preset
     * it before binding.
     */
    var selected = 0

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_device_icon_item, parent, false)
        return DeviceIconViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeviceIconViewHolder)
            holder.setLayout(position)
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    inner class DeviceIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            val iconName = list!![position]
            Glide.with(itemView.context).load("http://auth.smarthome.example/file/img/dev_pic/${iconName}_on.png")
                .into(itemView.findViewById<ImageView>(R.id.vIcon))
            setChooseState(selected == position)

            itemView.setOnClickListener {
                // Tapping the already selected icon rebinds the same row twice and still emits its
                // name again.
                val oldSelected = selected
                selected = position
                notifyItemChanged(oldSelected)
                notifyItemChanged(selected)
                clickObservableEmitter?.onNext(iconName)
            }
        }

        private fun setChooseState(isChoose: Boolean) {
            itemView.findViewById<ImageView>(R.id.vChoose).visibility = if (isChoose) View.VISIBLE else View.GONE
        }

        /**
         * Triggers this row's click listener, which selects the row and emits its name as if it
         * were tapped.
         */
        fun clickFirstItem() {
            itemView.performClick()
        }

    }
}
