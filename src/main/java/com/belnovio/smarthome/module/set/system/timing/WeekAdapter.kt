/*
 * Renders each WeekMode as a row with a Chinese weekday label, a check icon shown only when
 * selected, and a highlight text colour. Tapping a row flips isCheck on the shared WeekMode and
 * redraws that row. The activity reads the same objects on save, so no separate state is kept
 * here.
 */
package com.belnovio.smarthome.module.set.system.timing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter

class WeekAdapter(list: ArrayList<WeekMode>): RefreshAdapter<WeekMode>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return WeekViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.adapter_timing_week_item,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WeekViewHolder) {
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    inner class WeekViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            val mode = list!![position]
            val vWeekName = itemView.findViewById<TextView>(R.id.vWeekName)
            // Only 1..7 are expected here because the activity builds rows for those numbers
            // alone.
            vWeekName.text = when (mode.weekNum) {
                1 -> "周一"
                2 -> "周二"
                3 -> "周三"
                4 -> "周四"
                5 -> "周五"
                6 -> "周六"
                7 -> "周日"
                else -> "未知"
            }

            val vChoose = itemView.findViewById<ImageView>(R.id.vChoose)
            // INVISIBLE rather than GONE keeps the icon's space, so rows don't shift when toggled.
            vChoose.visibility = if (mode.isCheck) View.VISIBLE else View.INVISIBLE

            itemView.findViewById<TextView>(R.id.vWeekName).setTextColor(
                ActivityCompat.getColor(
                    itemView.context,
                    if (mode.isCheck) R.color.primary else R.color.textHomeInfo
                )
            )

            // The listener keeps the position captured at bind time. notifyItemChanged rebinds the
            // row, so the icon and colour follow the new state.
            itemView.setOnClickListener {
                mode.isCheck = !mode.isCheck
                notifyItemChanged(position)
            }
        }

    }
}
