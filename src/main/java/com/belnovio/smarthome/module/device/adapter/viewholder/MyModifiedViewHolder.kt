/*
 * Binds a row on the device-info editing page, showing the device name and an icon that depends on
 * whether ONOFFMode reads the device's cmd as open.
 */
package com.belnovio.smarthome.module.device.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.ONOFFBaseViewHolder
import com.belnovio.smarthome.module.device.info.DeviceDataUtil
import com.belnovio.smarthome.socketapi.cmd.mode.common.ONOFFMode

import java.util.ArrayList

/**
 * 修改设备信息页面
 */
class MyModifiedViewHolder(val list: ArrayList<LocalDevInfo>, itemView: View) :
    ONOFFBaseViewHolder(itemView) {
    fun setLayout(position: Int) {
        var mDevInfo = list[position]

        val view = itemView

        // The images are looked up by dev_type.
        val drawable =
            DeviceDataUtil.getDeviceImag(
                mDevInfo.devListBean.dev_type,
                view.context
            )
        // Index 1 of the image array is shown for an open device and index 0 otherwise, so the
        // array needs at least two entries.
        if (ONOFFMode.isOpen(mDevInfo.cmd)) {
            itemView.findViewById<ImageView>(R.id.vIcon).setImageDrawable(drawable[1])
        } else {
            itemView.findViewById<ImageView>(R.id.vIcon).setImageDrawable(drawable[0])
        }

        view.findViewById<TextView>(R.id.vTitle).text = mDevInfo.devListBean.dev_name

        // An empty listener leaves the row clickable but doing nothing, and it replaces any
        // listener left on this recycled view by an earlier bind.
        view.setOnClickListener { }
    }
}
