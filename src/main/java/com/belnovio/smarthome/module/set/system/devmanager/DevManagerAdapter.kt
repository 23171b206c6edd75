/*
 * Lists local devices through the RefreshAdapter base and draws each row with a DevBaseOnOffView
 * that shows the device icon, its name and a hidden-state marker. Tapping a row hands its
 * LocalDevInfo to ChooseDeviceObservable's shared emitter, so whichever code has subscribed there
 * learns which device was picked.
 */
package com.belnovio.smarthome.module.set.system.devmanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.choose.ChooseDeviceObservable
import com.belnovio.smarthome.module.device.view.DevBaseOnOffView

import java.util.ArrayList

class DevManagerAdapter(list: ArrayList<LocalDevInfo>) : RefreshAdapter<LocalDevInfo>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_device_manager_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_device_manager_item, parent, false)

        return DevManagerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only DevManagerViewHolder rows are bound here; any other holder type passes through
        // untouched.
        if (holder is DevManagerViewHolder)
            holder.setLayout(position)
    }

    override fun setMyEmptyLayout(itemView: View) {

    }

    inner class DevManagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            val localDevInfo = list!![position]
            Glide.with(itemView.context).load("http://auth.smarthome.example/file/img/dev_pic/${localDevInfo.devListBean.pic}_on.png")
                    .into(itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice).findViewById<ImageView>(R.id.vIcon))
            itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice).findViewById<TextView>(R.id.vTitle).text = localDevInfo.devListBean.dev_name
            // The marker shows only when is_hide is exactly "1". The else branch resets it because
            // recycled rows keep the previous row's visibility.
            if (localDevInfo.devListBean.is_hide == "1") {
                itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice).findViewById<ImageView>(R.id.whetherHide).visibility = View.VISIBLE
            } else {
                itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice).findViewById<ImageView>(R.id.whetherHide).visibility = View.GONE
            }

            // Every row is drawn in the on state, whatever the device's actual state.
            itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice).setState(true)

            itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice).setOnClickListener {
                // If nothing has subscribed to ChooseDeviceObservable, the emitter is null and the
                // tap is ignored.
                ChooseDeviceObservable.chooseDevObservableEmitter?.onNext(localDevInfo)
            }
        }
    }

}
