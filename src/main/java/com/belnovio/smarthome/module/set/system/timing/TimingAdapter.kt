/*
 * Binds a list of TimingResult rows into swipeable timer items and reports row taps as positions
 * through three RxJava observables. Each listener method creates an Observable whose subscribe
 * block stores its emitter in a field. Row click handlers then push the bound position into
 * whichever emitter is stored, and the event is dropped while none is. Binding runs setLayout,
 * which reads the row from the base adapter's list, fills the name, time, week and enabled state,
 * and reattaches the handlers.
 */
package com.belnovio.smarthome.module.set.system.timing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.timing.TimingResult

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.ArrayList

class TimingAdapter(list: ArrayList<TimingResult>):RefreshAdapter<TimingResult>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    /**
     * Each emitter is set only when something subscribes to the matching listener method. A later
     * subscription overwrites it, so events reach only the most recent subscriber.
     */
    var itemCLickObservableEmitter: ObservableEmitter<Int>? = null
    var enableClickObservableEmitter: ObservableEmitter<Int>? = null
    var deleteClickObservableEmitter: ObservableEmitter<Int>? = null

    /**
     * Observable.create runs this block once per subscription, so the emitter exists only after
     * subscribe is called. Clicks before that hit the null-safe calls and are lost.
     */
    fun itemClickListener(): Observable<Int> = Observable.create {
        itemCLickObservableEmitter = it
    }

    fun enableClickListener(): Observable<Int> = Observable.create {
        enableClickObservableEmitter = it
    }

    fun deleteClickListener(): Observable<Int> = Observable.create {
        deleteClickObservableEmitter = it
    }

    /**
     * Inflates with attachToRoot false because RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.adapter_timing_item, parent, false)
        return TimingViewHolder(itemView)
    }

    /**
     * Any holder that is not a TimingViewHolder is left as it was created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TimingViewHolder){
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    inner class TimingViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        /**
         * Runs once per holder. PullOut mode slides vBottomLayout in when the row is dragged from
         * the right edge.
         */
        init {
            val swipe = itemView.findViewById<SwipeLayout>(R.id.vSwipe)
            swipe.showMode = SwipeLayout.ShowMode.PullOut
            swipe.addDrag(SwipeLayout.DragEdge.Right, swipe.findViewById<LinearLayout>(R.id.vBottomLayout))
        }

        /**
         * Runs on every bind, so each click listener is replaced with one that captures this
         * bind's position. The position is emitted instead of the row data, and the subscriber
         * resolves it against its own list.
         */
        fun setLayout(position: Int) {
            // The list is the base adapter's data, asserted non-null. TimingMode receives only
            // timer_date, and the hour, minute and week strings are read back from it.
            val result = list!![position]
            val timingMode = TimingMode()
            timingMode.timer_date = result.timer_date
            itemView.findViewById<TextView>(R.id.vTimeName).text = result.timer_name
            itemView.findViewById<TextView>(R.id.vTimeData).text = "${timingMode.hourStr}:${timingMode.minuteStr}"
            // drop the listener of a recycled row so setting the state doesn't report it as a toggle
            itemView.findViewById<CheckBox>(R.id.vIsEnable).setOnCheckedChangeListener(null)
            // Only the string "1" counts as enabled. Any other value leaves the box unchecked, and
            // the next line shows the _0 clock image.
            itemView.findViewById<CheckBox>(R.id.vIsEnable).isChecked = result.is_enable == "1"
            itemView.findViewById<ImageView>(R.id.vClockImg).setImageResource(if (result.is_enable == "1"){R.drawable.alarm_alarm_clock_logo_1}else{R.drawable.alarm_alarm_clock_logo_0})
            val weekStr = timingMode.weekStr
            itemView.findViewById<TextView>(R.id.vWeek).text = weekStr


            //删除闹钟
            itemView.findViewById<ImageView>(R.id.vDelete).setOnClickListener { deleteClickObservableEmitter?.onNext(position) }
            //修改闹钟
            itemView.findViewById<LinearLayout>(R.id.layoutTime).setOnClickListener { itemCLickObservableEmitter?.onNext(position) }
            //开关闹钟
            itemView.findViewById<CheckBox>(R.id.vIsEnable).setOnCheckedChangeListener { _, _ ->
                enableClickObservableEmitter?.onNext(position)

            }
        }
    }
}
