/*
 * Lists RoomBackground entries as single-choice pictures. Each row shows the drawable for its
 * entry's title, with the vChoose marker visible only when its position equals selected. A tap
 * moves selected, rebinds the old and new rows, and emits the entry through the observable from
 * clickItem. Each subscription replaces the stored emitter, so only the latest subscriber gets
 * clicks, and clicks made before any subscription are dropped.
 */
package com.belnovio.smarthome.module.set.system.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.adapter_room_img.view.*

class RoomImgAdapter(list: ArrayList<RoomBackground>): RefreshAdapter<RoomBackground>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    // Stays null until the observable from clickItem is subscribed.
    var clickObservableEmitter: ObservableEmitter<RoomBackground>? = null

    // Starts at the first row and is not checked against the list size.
    var selected = 0

    fun clickItem(): Observable<RoomBackground> {
        return Observable.create { clickObservableEmitter = it }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater
            .from(parent!!.context)
            .inflate(R.layout.adapter_room_img, parent, false)
        return RoomImgViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RoomImgViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class RoomImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            val bean = list!![position]
            setChooseState(selected == position)
            itemView.vImg.setImageResource(RoomBackground.getImgRes(bean.title))
            // Example: with selected at 0, tapping row 3 rebinds rows 0 and 3, so row 0 hides its
            // marker and row 3 shows it.
            itemView.setOnClickListener {
                val oldpos = selected
                selected = position
                notifyItemChanged(oldpos)
                notifyItemChanged(selected)
                clickObservableEmitter?.onNext(bean)
            }
        }

        private fun setChooseState(isChoose: Boolean) {
            itemView.vChoose.visibility = if(isChoose) View.VISIBLE else View.GONE
        }

        /**
         * Runs the listener set in setLayout, so the holder must be bound first; its entry is then
         * selected and emitted as if tapped.
         */
        fun clickFirst() {
            itemView.performClick()
        }
    }
}
