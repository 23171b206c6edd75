/*
 * Feeds a RecyclerView with large device cards built from a list of LocalDevInfo, and picks each
 * card's view from the device's dev_type. getItemViewType turns dev_type into a BigDeviceEnum id,
 * and onCreateViewHolder turns that id into a view created in code. onBindViewHolder passes the
 * row position to the holder, which reads the item from the adapter's own list. That list is
 * changed in place: refreshList replaces its contents and loadMoreList appends to it, and each
 * then calls notifyDataSetChanged for a full redraw.
 */
package com.belnovio.smarthome.module.device

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.device.infrared.aircondition.AirConditionerView
import com.belnovio.smarthome.module.device.infrared.aircondition.CenterAirConditionerView
import com.belnovio.smarthome.module.device.view.MusicView

class BigDeviceAdapter(val list: ArrayList<LocalDevInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemViewType(position: Int): Int {
        val dev_type = list[position].devListBean.dev_type
        return when {
            // Both air-conditioner kinds share view type 1, for example a central unit also gets
            // an AirConditionerView; a music device and any unknown dev_type fall to view type 2.
            dev_type == DeviceEnum.AIR_CONDITIONER.id -> BigDeviceEnum.AIR_CONDITIONER.id
            dev_type == DeviceEnum.CENTER_AIR_CONDITION.id -> BigDeviceEnum.AIR_CONDITIONER.id
            dev_type == DeviceEnum.MUSIC.id -> BigDeviceEnum.MUSIC.id
            else -> BigDeviceEnum.MUSIC.id
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == BigDeviceEnum.AIR_CONDITIONER.id -> {
                MyViewHoler(AirConditionerView(parent.context))
            }
            viewType == BigDeviceEnum.CENTER_AIR_CONDITIONER.id -> {
                MyViewHoler(CenterAirConditionerView(parent.context))
            }
            viewType == BigDeviceEnum.MUSIC.id -> {
                MyViewHoler(MusicView(parent.context))
            }
            else -> {
                // Unknown view types also get a MusicView, so a holder is returned for every id.
                MyViewHoler(MusicView(parent.context))
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun refreshList(list: ArrayList<LocalDevInfo>?) {
        // == calls equals, so an identical list or one with equal contents only triggers a redraw;
        // clearing first would empty this.list before the copy when both are the same instance.
        if (list == this.list) {
            notifyDataSetChanged()
        } else {
            this.list.clear()
            // A null argument throws here through !!, after the held list has already been
            // cleared.
            this.list.addAll(list!!)
            notifyDataSetChanged()
        }
    }

    fun loadMoreList(list: ArrayList<LocalDevInfo>?) {
        // New items go after the existing ones; a null argument throws before anything is changed.
        this.list.addAll(list!!)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHoler) {
            holder.setLayout(position)
        }
    }

    inner class MyViewHoler(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            // Only an AirConditionerView card is handed its LocalDevInfo; other card views are
            // created but get no data here.
            val info = this@BigDeviceAdapter.list[position]
            if (itemView is AirConditionerView) {
                (itemView as AirConditionerView).setLayout(info)
            }
        }
    }

}
