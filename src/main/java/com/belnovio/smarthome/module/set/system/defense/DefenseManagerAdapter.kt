/*
 * Shows a list of DefenseManagerItemMode entries as on/off rows, and lets a tap flip a row's
 * state. Each tap redraws that row, passes the new state and the device to setOpenState, and sends
 * the row's position to whoever subscribed through clickListener(). Subscribe before rows can be
 * tapped, because the adapter keeps just one emitter, and a click that arrives with no emitter is
 * dropped. Rows whose device type is "0201" always show as on, and tapping them only shows a
 * toast.
 */
package com.belnovio.smarthome.module.set.system.defense

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.ONOFFBaseViewHolder
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.ArrayList

class DefenseManagerAdapter(list: ArrayList<DefenseManagerItemMode>)
    : RefreshAdapter<DefenseManagerItemMode>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_white

    /**
     * This is null until clickListener() is subscribed. The safe call in the click handler skips
     * emitting while it is null.
     */
    var clickObservableEmitter: ObservableEmitter<Int>? = null

    fun clickListener(): Observable<Int> {
        // Each new subscription overwrites the emitter, so only the latest subscriber receives
        // positions. Nothing here ever completes the stream.
        return Observable.create { clickObservableEmitter = it }
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_device_item_on_off, parent, false)
        return DefenseViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is DefenseViewHolder) holder.setLayout(position)
    }


    inner class DefenseViewHolder(itemView: View) : ONOFFBaseViewHolder(itemView) {


        fun setLayout(position: Int) {
            val list = list
            // This throws if the list is null or the position is out of range.
            val mode = list!![position]
            val device = mode.device
            val deviceType = DeviceEnum.getDeviceType2(device.dev_type)
            var isOpen = mode.isOpen

            // Security devices ("0201") are always armed and cannot be toggled
            if (deviceType == "0201") {
                isOpen = true
                // Holders are recycled, so the listener must be replaced on every bind. For these
                // rows a tap only shows a toast and emits nothing.
                itemView.setOnClickListener { ToastUtils.showLongToast("安防设备不可设置为撤防"); }
            } else {
                isOpen = mode.isOpen
                // The listener captures the local isOpen, so repeated taps alternate from the
                // value at bind time (false, then true, then false). mode.isOpen is never written,
                // and subscribers receive only the position.
                itemView.setOnClickListener {
                    isOpen = !isOpen
                    setTextColor(isOpen, itemView)
                    setOpenState(isOpen, device)
                    clickObservableEmitter?.onNext(position)
                }
            }

            itemView.findViewById<TextView>(R.id.vTitle).text = device.dev_name
            // This draws the bound state right away, before any tap.
            setTextColor(isOpen, itemView)
            setOpenState(isOpen, device)
        }

        /**
         * Exactly one of the two line images is visible, and its matching label turns orange while
         * the other label uses line_device. For example, isOpen=true shows vLineON and colours
         * vOnText orange. The safe calls skip any view that is missing from the layout.
         */
        fun setTextColor(isOpen: Boolean, itemView: View?) {

            itemView?.findViewById<ImageView>(R.id.vLineOFF)?.visibility = if (isOpen) View.INVISIBLE else View.VISIBLE
            itemView?.findViewById<ImageView>(R.id.vLineON)?.visibility = if (isOpen) View.VISIBLE else View.INVISIBLE
            val offColor = R.color.line_device
            itemView?.findViewById<TextView>(R.id.vOnText)?.setTextColor(ActivityCompat.getColor(itemView.context,
                    if (isOpen) R.color.line_device_orange_on else offColor))
            itemView?.findViewById<TextView>(R.id.vOffText)?.setTextColor(ActivityCompat.getColor(itemView.context,
                    if (isOpen) offColor else R.color.line_device_orange_off))
        }
    }
}
