/*
 * Lists time strings in a RecyclerView, each row showing a delete icon and the time with the
 * suffix 可执行. An empty list shows adapter_list_null through setNullDateLayout. Tapping delete
 * pushes the row position through the emitter captured when the Observable from deleteListener is
 * subscribed. The click only emits the position, and removing the entry is up to the subscriber.
 */
package com.belnovio.smarthome.module.set.system.scene.step

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 *@Function 时间Adapter
 */
class TimeAdapter(list: ArrayList<String>) : RefreshAdapter<String>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    /**
     * Stays null until deleteListener is subscribed, so taps made before then are dropped, and
     * each new subscription replaces it.
     */
    var deleteObservableEmitter: ObservableEmitter<Int>? = null

    fun deleteListener(): Observable<Int> {
        return Observable.create<Int> {
            deleteObservableEmitter = it
        }
    }

    inner class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The delete listener emits the position captured at bind time, so that index is current
         * only until the list changes and the rows are rebound.
         */
        fun setLayout(position: Int) {
            val time = list!![position]
            val timeText = itemView.findViewById<TextView>(R.id.vTimeText)
            // For example, the entry "08:00" is shown as "08:00可执行".
            timeText.text = "${time}可执行"
            itemView.run {
                findViewById<ImageView>(R.id.vDelete).setOnClickListener {
                    deleteObservableEmitter?.onNext(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // Inflating with attachToRoot set to false leaves attaching the row to RecyclerView.
        val itemView = LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_step_time, parent, false)
        return TimeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TimeViewHolder) {
            holder.setLayout(position)
        }
    }

    /**
     * The empty body leaves the null-data layout exactly as inflated.
     */
    override fun setMyEmptyLayout(itemView: View) {
    }
}
