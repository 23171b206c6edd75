/*
 * Reuses the device list adapter but binds rows for trigger selection: on/off, percentage and
 * environment holders each get setDevTriggerDevCtr with the row position instead of the normal
 * binding.
 */
package com.belnovio.smarthome.module.set.system.scene.trigger

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.DeviceAdapter
import com.belnovio.smarthome.module.device.adapter.viewholder.EnvironmentViewHolder
import com.belnovio.smarthome.module.device.adapter.viewholder.MyPercentageViewHolder
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder

import java.util.ArrayList

class DevTriggerAdapter(list: ArrayList<LocalDevInfo>) : DeviceAdapter(list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type fall through the when and get no binding at all.
        when (holder) {
            is MyONOfViewHolder -> {
                holder.setDevTriggerDevCtr(position)
            }
            is MyPercentageViewHolder -> {
                holder.setDevTriggerDevCtr(position)
            }
            is EnvironmentViewHolder -> {
                holder.setDevTriggerDevCtr(position)
            }
        }
    }

}
