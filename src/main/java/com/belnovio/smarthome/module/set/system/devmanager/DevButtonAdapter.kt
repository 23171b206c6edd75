/*
 * Shows each LocalDevInfo as an icon button in a RecyclerView and reports taps through three
 * RxJava streams: selection, repeat click and long click. Subscribing to clickItem, selectItem or
 * clickLongItem stores that subscription's emitter in a field. Item listeners push the bind-time
 * position into whichever emitters are set, so events before subscription are dropped. A tap
 * always emits on the selection stream, moves the shared selected index and rebinds the old and
 * new rows, so setChoose swaps their backgrounds.
 */
package com.belnovio.smarthome.module.set.system.devmanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class DevButtonAdapter(val list: ArrayList<LocalDevInfo>) : RecyclerView.Adapter<DevButtonAdapter.DevButtonViewHolder>() {

    // 点击监听
    private var clickObservableEmitter: ObservableEmitter<Int>? = null

    /**
     * Each new subscription overwrites the stored emitter, so only the latest subscriber receives
     * click events.
     */
    fun clickItem(): Observable<Int> {
        return Observable.create {
            clickObservableEmitter = it
        }
    }

    // 选择监听
    private var selectObservableEmitter: ObservableEmitter<Int>? = null

    fun selectItem(): Observable<Int> {
        return Observable.create {
            selectObservableEmitter = it
        }
    }

    // 长点击监听
    private var clickLongObservableEmitter: ObservableEmitter<Int>? = null

    fun clickLongItem(): Observable<Int> {
        return Observable.create {
            clickLongObservableEmitter = it
        }
    }

    /**
     * Index of the highlighted row; -1 means none, so no row matches at first.
     */
    private var selected = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DevButtonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_device_modify_button_item, parent, false)

        return DevButtonViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DevButtonViewHolder, position: Int) {
        holder.setLayout(position)
    }

    inner class DevButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            val localDevInfo = list[position]
            Glide.with(itemView.context).load("http://auth.smarthome.example/file/img/dev_pic/${localDevInfo.devListBean.pic}_on.png")
                .into(itemView.findViewById<ImageView>(R.id.vIcon))
            setChoose(selected == position)

            itemView.setOnClickListener {
                selectObservableEmitter?.onNext(position)
                // A second click on the already selected item counts as a click
                if (selected == position) {
                    clickObservableEmitter?.onNext(position)
                }
                // Example: with row 2 selected, tapping 2 emits 2 on both streams; tapping 4 next
                // emits only select(4), then rebinds rows 2 and 4.
                val oldSelected = selected
                selected = position
                notifyItemChanged(oldSelected)
                notifyItemChanged(selected)
            }

            itemView.setOnLongClickListener {
                clickLongObservableEmitter?.onNext(position)
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                true
            }
        }

        private fun setChoose(isChoose: Boolean) {
            itemView.setBackgroundResource(if (isChoose) R.drawable.hack_button_tow_background_0 else R.drawable.hack_button_tow_background_1)
        }

        fun clickFirstItem() {
            // Runs this row's click listener as if it were tapped, which selects the row and emits
            // on the selection stream.
            itemView.performClick()
        }

    }
}
