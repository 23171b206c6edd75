/*
 * Shows template rooms as tappable rows that toggle a picked state and report each toggle through
 * an Observable. clickItem stores the emitter once a subscriber attaches. Each row click flips
 * that row's state, updates choosePositions, restyles the row and emits a ClickInfo with the
 * position and the new state. Because choosePositions is keyed by adapter position, a recycled
 * holder that rebinds a row restores its picked look.
 */
package com.belnovio.smarthome.module.set.system.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.room.TempRoomListResult

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class TemplateRoomAdapter(list: ArrayList<TempRoomListResult>) :
    RefreshAdapter<TempRoomListResult>(list) {
    /**
     * Stays null until clickItem's Observable is subscribed, and clicks before that are not
     * emitted; each new subscription replaces it, so only the latest subscriber receives clicks.
     */
    var clickObservableEmitter: ObservableEmitter<TemplateRoomViewHolder.ClickInfo>? = null

    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    // Positions of the picked rows, so a rebound row shows its own state.
    private val choosePositions = mutableSetOf<Int>()

    fun clickItem(): Observable<TemplateRoomViewHolder.ClickInfo> {
        return Observable.create<TemplateRoomViewHolder.ClickInfo> {
            clickObservableEmitter = it
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent!!.context)
        val view = inflater.inflate(R.layout.adapter_template_room_item, parent, false)
        return TemplateRoomViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TemplateRoomViewHolder) {
            // Only TemplateRoomViewHolder rows are bound; any other holder is left as created.
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    inner class TemplateRoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            // The position indexes the base adapter's list directly.
            val result = list!![position]

            itemView.findViewById<TextView>(R.id.vName).text = result.room_name

            // A row starts as picked or not from choosePositions, and each click updates both.
            var isChoose = choosePositions.contains(position)

            setChooseState(isChoose)

            // One ClickInfo per bind is changed in place on each click, so every emission from
            // this row is the same object with the current isChoose.
            val info = ClickInfo(position, isChoose)

            // For unpicked row 2, the first tap sets isChoose to true, adds 2 and emits (2, true);
            // the next tap removes 2 and emits (2, false).
            itemView.setOnClickListener {
                isChoose = !isChoose
                if (isChoose) choosePositions.add(position) else choosePositions.remove(position)
                setChooseState(isChoose)
                info.isChoose = isChoose
                clickObservableEmitter?.onNext(info)
            }
        }

        fun setChooseState(isChoose: Boolean) {
            // A picked row gets the primary text color and a visible vChoose check; an unpicked
            // row gets textHomeInfo and vChoose is removed from layout.
            itemView.findViewById<TextView>(R.id.vName).setTextColor(
                itemView.resources.getColor(
                    if (isChoose) {
                        R.color.primary
                    } else {
                        R.color.textHomeInfo
                    }
                )
            )
            itemView.findViewById<ImageView>(R.id.vChoose).visibility =
                if (isChoose) View.VISIBLE else View.GONE
        }

        /**
         * Carries a row position and its latest picked state to the subscriber.
         */
        inner class ClickInfo(val positon: Int, var isChoose: Boolean)
    }

}
