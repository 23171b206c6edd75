/*
 * Shows sleep-time entries in a RecyclerView, each row with a time range, a weekday string and an
 * on/off switch, and passes row taps, switch toggles and delete taps out as RxJava Observables.
 * Each listener method saves its Observable's emitter in a field when that Observable is
 * subscribed, and the row handlers call onNext on that emitter. All three Observables must be
 * subscribed before rows are tapped, because the handlers dereference the emitters with !!.
 * refreshAdapter replaces the list contents and redraws every row.
 */
package com.belnovio.smarthome.module.device.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.music.MusicSleepResult

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.item_wifi_timing_adapter.view.*

/**
 * 睡眠模式
 */
class MusicSleepAdapter(sleepList: ArrayList<MusicSleepResult.SleepTimeInfo>) :
    RefreshAdapter<MusicSleepResult.SleepTimeInfo>(sleepList) {
    // Set only on subscription; a later subscription overwrites it, so only the newest subscriber
    // gets events.
    private var clickItem: ObservableEmitter<MusicSleepResult.SleepTimeInfo>? = null
    private var deleteItem: ObservableEmitter<MusicSleepResult.SleepTimeInfo>? = null
    private var editSwitch: ObservableEmitter<MusicSleepResult.SleepTimeInfo>? = null

    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    fun editSwitchClick(): Observable<MusicSleepResult.SleepTimeInfo> {
        // Nothing is emitted here; the lambda only captures the emitter when subscribed.
        return Observable.create { editSwitch = it }
    }

    /**
     * 出发的事件
     */
    fun onClickItemListener(): Observable<MusicSleepResult.SleepTimeInfo> {
        return Observable.create { clickItem = it }
    }
    fun deleteItemListener(): Observable<MusicSleepResult.SleepTimeInfo> {
        return Observable.create { deleteItem = it }
    }

    inner class MusicSleepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val sleepTimeInfo = list!![position]
            // Closes any swipe menu still open, so a reused row does not show another item's open
            // menu.
            itemView.vSwipeMenu.smoothCloseMenu()
            // Wake-up time comes first, e.g. "07:00" and "23:00" show "07:00-23:00".
            itemView.vTimeWiFi.text = "${sleepTimeInfo.wakeUpTime}-${sleepTimeInfo.sleepTime}"
            itemView.vConditionWiFi.text = weekDay(sleepTimeInfo.weekDay)
            // Any enable value other than "1" shows the switch off.
            itemView.vSwitchWiFi.isChecked = sleepTimeInfo.enable == "1"
            // Listeners are set on every bind, so each captures the item at this position.
            itemView.setOnClickListener {
                clickItem!!.onNext(sleepTimeInfo)
            }
            // isChecked is copied into enable, and the same list item is emitted, so subscribers
            // see the changed object.
            itemView.vSwitchWiFi.setOnClickListener {
                if (itemView.vSwitchWiFi.isChecked) {
                    sleepTimeInfo.enable = "1"
                } else {
                    sleepTimeInfo.enable = "0"
                }
                editSwitch!!.onNext(sleepTimeInfo)
            }
            itemView.vMoveLayout.setOnClickListener {
                // Only emits the item; removing it from the list is left to the subscriber.
                deleteItem!!.onNext(sleepTimeInfo)
            }
        }

        private fun weekDay(weekDayArray: ArrayList<String>): String {
            var weekDay = ""
            // Names are joined with no separator in the array's order, e.g. ["1","3"] gives the
            // Monday text then the Wednesday text; values outside "1".."7" add nothing, and an
            // empty array gives "".
            weekDayArray.forEach { value ->
                when (value) {
                    "1" -> {
                        weekDay += itemView.context.getString(R.string.monday_day)
                    }
                    "2" -> {
                        weekDay += itemView.context.getString(R.string.tuesday_day)
                    }
                    "3" -> {
                        weekDay += itemView.context.getString(R.string.wednesday_day)
                    }
                    "4" -> {
                        weekDay += itemView.context.getString(R.string.thursday_day)
                    }
                    "5" -> {
                        weekDay += itemView.context.getString(R.string.friday_day)
                    }
                    "6" -> {
                        weekDay += itemView.context.getString(R.string.saturday_day)
                    }
                    "7" -> {
                        weekDay += itemView.context.getString(R.string.sunday_day)
                    }
                }
            }
            return weekDay
        }
    }

    override fun setMyEmptyLayout(itemView: View) {}
    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // parent is forced non-null; attachToRoot false leaves attaching the row to the
        // RecyclerView.
        return MusicSleepViewHolder(
            LayoutInflater.from(parent!!.context)
                .inflate(R.layout.item_wifi_timing_adapter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is MusicSleepViewHolder) {
            holder.setLayout(position)
        }
    }

    fun refreshAdapter(sleepArray: ArrayList<MusicSleepResult.SleepTimeInfo>) {
        // The list is cleared and refilled in place, so passing that same list as sleepArray would
        // leave it empty.
        list!!.clear()
        list!!.addAll(sleepArray)
        notifyDataSetChanged()
    }
}
