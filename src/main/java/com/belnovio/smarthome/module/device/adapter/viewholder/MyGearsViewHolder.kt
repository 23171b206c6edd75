/*
 * Binds a gear-type device row by showing its name and an icon looked up from its dev_type, and it
 * sets no click handling of its own.
 */
package com.belnovio.smarthome.module.device.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.ONOFFBaseViewHolder
import com.belnovio.smarthome.module.device.info.DeviceDataUtil

import java.util.ArrayList

/**
 * 档位
 */
class MyGearsViewHolder(val list: ArrayList<LocalDevInfo>, itemView: View) :
    ONOFFBaseViewHolder(itemView) {
    fun setLayout(position: Int) {
        var mDevInfo = list[position]

        val view = itemView
        view.findViewById<TextView>(R.id.vTitle).text = mDevInfo.devListBean.dev_name

        // Always takes index 1 of the image array, whatever the device's state;
        // MyModifiedViewHolder uses that same index for a device that is open.
        val drawable =
            DeviceDataUtil.getDeviceImag(
                mDevInfo.devListBean.dev_type,
                view.context
            )[1]
        itemView.findViewById<ImageView>(R.id.vIcon).setImageDrawable(drawable)
    }
}
