/*
 * Binds the rows built by StatisticsPowerActivity to list items that show route name, this month,
 * last month and year totals. RefreshAdapter holds the list. Each item view is inflated from
 * adapter_statistics_power_item and filled by position through StatisticsPowerHoldView.
 */
package com.belnovio.smarthome.module.box

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.box.ElectricBoxPowerInfo
import java.util.ArrayList

class StatisticsPowerAdapter(list: ArrayList<ElectricBoxPowerInfo>) : RefreshAdapter<ElectricBoxPowerInfo>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_white
    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return StatisticsPowerHoldView(LayoutInflater.from(parent?.context).inflate(R.layout.adapter_statistics_power_item,parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only StatisticsPowerHoldView holders are filled; any other holder type is left as it is.
        when(holder){
            is StatisticsPowerHoldView ->{
                holder.setLayout(position)
            }
        }
    }

    inner class StatisticsPowerHoldView(itemView: View): RecyclerView.ViewHolder(itemView){
        fun setLayout(position: Int) {
            // Reads the row at this position from the base adapter's list. Floats are shown with
            // their default text form, so 12.5 appears as "12.5".
            val item = list!![position]
            itemView.findViewById<TextView>(R.id.routeText).text=item.addrName
            itemView.findViewById<TextView>(R.id.batteryMonth).text=item.currentMonth.toString()
            itemView.findViewById<TextView>(R.id.lastMonth).text=item.lastMonth.toString()
            itemView.findViewById<TextView>(R.id.yearPower).text=item.yearPower.toString()
        }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }
}
