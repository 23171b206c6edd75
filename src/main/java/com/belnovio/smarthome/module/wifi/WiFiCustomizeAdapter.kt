/*
 * Shows each CustomizeInfo as a row with a label and a checkbox, and tracks the chosen rows in the
 * public weekSelect list that WiFiCustomizeActivity reads. The adapter holds the caller's list
 * itself rather than a copy. Tapping a row reads the row's checkbox, flips it and adds the item to
 * weekSelect or removes it.
 */
package com.belnovio.smarthome.module.wifi

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.wifi.CustomizeInfo

import android.view.View

class WiFiCustomizeAdapter(context: Context, itemList: ArrayList<CustomizeInfo>) :
    RecyclerView.Adapter<WiFiCustomizeAdapter.CustomizeViewHolder>() {

    /**
     * Holds the items in the order they were tapped; remove relies on CustomizeInfo equality to
     * find the entry.
     */
    val weekSelect = arrayListOf<CustomizeInfo>()

    private val list: ArrayList<CustomizeInfo> = itemList
    private val mContext: Context = context

    inner class CustomizeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val info = list[position]
            itemView.findViewById<TextView>(R.id.vWiFiWeek).text = info.weekDay
            // The whole row takes the tap, and the checkbox's current state decides whether this
            // is a select or a deselect.
            itemView.setOnClickListener {
                if (itemView.findViewById<CheckBox>(R.id.vWifiCheckBox).isChecked) {
                    weekSelect.remove(info)
                    itemView.findViewById<CheckBox>(R.id.vWifiCheckBox).isChecked = false
                } else {
                    weekSelect.add(info)
                    itemView.findViewById<CheckBox>(R.id.vWifiCheckBox).isChecked = true
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomizeViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_wifi_customize_adapter, parent, false)
        return CustomizeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CustomizeViewHolder, position: Int) {
        holder.setLayout(position)
    }

}
