/*
 * Reuses DeviceAdapter's rows to show devices when picking a condition state. On/off, percentage
 * and environment holders bind through setDevConditionDevCtr instead of the usual device binding.
 */
package com.belnovio.smarthome.module.set.system.scene.step.condition

import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.DeviceAdapter
import com.belnovio.smarthome.module.device.adapter.viewholder.EnvironmentViewHolder
import com.belnovio.smarthome.module.device.adapter.viewholder.MyPercentageViewHolder
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder

class DevStateConditionAdpter(list: ArrayList<LocalDevInfo>) : DeviceAdapter(list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type get no binding at all here.
        when (holder) {
            is MyONOfViewHolder -> holder.setDevConditionDevCtr(position)
            is MyPercentageViewHolder -> holder.setDevConditionDevCtr(position)
            is EnvironmentViewHolder -> holder.setDevConditionDevCtr(position)
        }
    }
}
