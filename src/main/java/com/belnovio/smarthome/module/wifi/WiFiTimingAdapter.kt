/*
 * Shows a list of WiFi socket timing entries in a RecyclerView, or a single placeholder row when
 * the list is empty. Each real row shows the date and time text, an on/off switch, a tap target
 * and a delete area. The toggle, tap and delete actions are sent out through three RxJava
 * emitters. Each emitter is stored only when its matching Observable is subscribed, so callers
 * must subscribe before rows are used. refreshView swaps the list contents in place and redraws
 * every row.
 */
package com.belnovio.smarthome.module.wifi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.wifi.WiFiSocketTimingResult
import com.belnovio.smarthome.utils.TimeDateUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.item_wifi_timing_adapter.view.*

class WiFiTimingAdapter(context: Context, timeList: ArrayList<WiFiSocketTimingResult.WiFiSocketTiming>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Layout used for the placeholder row. It is a public var so callers can change it before the
    // placeholder is created.
    var setNullDateLayout = R.layout.adapter_list_null
    // -1 keeps the placeholder type apart from the default type 0 that super.getItemViewType
    // returns.
    private val VIEW_TYPE_NULLLIST = -1
    private val timings = timeList
    private val mContext = context
    var editWiFi: ObservableEmitter<WiFiSocketTimingResult.WiFiSocketTiming>? = null
    var clickItem: ObservableEmitter<WiFiSocketTimingResult.WiFiSocketTiming>? = null
    var deleteItem: ObservableEmitter<WiFiSocketTimingResult.WiFiSocketTiming>? = null

    // Each subscription overwrites the stored emitter, so only the most recent subscriber gets
    // events. The same holds for the two functions below.
    fun editWiFiTime() = Observable.create<WiFiSocketTimingResult.WiFiSocketTiming> { editWiFi = it }
    fun clickItemEdit() = Observable.create<WiFiSocketTimingResult.WiFiSocketTiming> { clickItem = it }
    fun deleteItemClick() = Observable.create<WiFiSocketTimingResult.WiFiSocketTiming> { deleteItem = it }

    override fun getItemViewType(position: Int): Int {
        // When the list is empty, getItemCount still reports one row, and this returns -1 for it
        // so that onCreateViewHolder inflates the placeholder.
        if (timings.size > 0) return super.getItemViewType(position)
        return VIEW_TYPE_NULLLIST
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_NULLLIST) {
            val itemView = LayoutInflater.from(parent.context).inflate(setNullDateLayout, parent, false)
            return EmptyHolder(itemView)
        }
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wifi_timing_adapter, parent, false)
        return WiFiViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Example: 0 timings give 1 placeholder row, and 3 timings give 3 rows.
        return if (timings.size > 0) timings.size else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WiFiViewHolder) holder.setLayout(position)
        else if (holder is EmptyHolder) {
            //暂无数据
        }
    }

    fun refreshView(refreshList: ArrayList<WiFiSocketTimingResult.WiFiSocketTiming>) {
        // timings is the list passed to the constructor, so the caller's list is also rewritten here.
        timings.clear()
        timings.addAll(refreshList)
        notifyDataSetChanged()
    }

    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class WiFiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            val timing = timings[position]
            // Rows are recycled, so a swipe menu left open by an earlier binding is closed first.
            itemView.vSwipeMenu.smoothCloseMenu()
            // analyzeDate passes two texts built from timing.ts to the callback, which fills the
            // date and time views.
            TimeDateUtils.get().analyzeDate(mContext, timing.ts) { dateText, timeText ->
                itemView.vConditionWiFi.text = dateText
                itemView.vTimeWiFi.text = timeText
            }
            // The switch is on only when en is "1". Any other value shows it as off.
            itemView.vSwitchWiFi.isChecked = timing.en == "1"
            itemView.vSwitchWiFi.setOnClickListener {
                // By the time the click fires, the switch has already changed state. Its new state
                // is written into the shared timing object before that object is emitted.
                timing.en = if (itemView.vSwitchWiFi.isChecked) "1" else "0"
                editWiFi!!.onNext(timing)
            }
            itemView.setOnClickListener { clickItem!!.onNext(timing) }
            // Tapping vMoveLayout emits the timing for deletion. The adapter does not remove it
            // from the list itself.
            itemView.vMoveLayout.setOnClickListener { deleteItem!!.onNext(timing) }
        }
    }
}
