/*
 * Adapts the device adapter for adding devices to a scene. After the normal bind, on-off,
 * percentage and centigrade holders are also set up for their row through setSceneAddDevCtr, while
 * environment and generic rows keep the base binding.
 */
package com.belnovio.smarthome.module.device.adapter

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.viewholder.MyCentigradeViewHolder
import com.belnovio.smarthome.module.device.adapter.viewholder.MyPercentageViewHolder
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder

import java.util.ArrayList

class SceneAddDevAdapter(list: ArrayList<LocalDevInfo>) : DeviceAdapter(list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base bind runs first, so the scene setup comes after the layout, the touch helper
        // and the click subscription.
        super.onBindViewHolder(holder, position)
        if (holder is MyONOfViewHolder) {
            holder.setSceneAddDevCtr(position)
        } else if (holder is MyPercentageViewHolder) {
            holder.setSceneAddDevCtr(position)
        }else if(holder is MyCentigradeViewHolder){
            holder.setSceneAddDevCtr(position)
        }
    }
}
