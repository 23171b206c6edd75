/*
 * Shows a list of devices, each with a Glide-loaded icon, a name and a reduce button, and reports
 * button taps to a subscriber. A caller subscribes to clickItem, which stores the emitter in a
 * shared field. Each row's click listener then pushes its device into that emitter and removes the
 * device from the backing list.
 */
package com.belnovio.smarthome.module.set.system.member.permission.device

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.module.device.view.DevBaseOnOffView

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.ArrayList

/**
 * Lists the devices already shielded for a member; tapping the remove button
 * emits the device through [clickItem] and drops it from the list.
 */
class AddedShielDevAdapter(list: ArrayList<DevListResult.DevListBean>) : RefreshAdapter<DevListResult.DevListBean>(list) {

    /**
     * Holds only the emitter of the latest subscription and is null until clickItem is subscribed,
     * so earlier taps still remove the row but emit nothing.
     */
    var clickObservableEmitter: ObservableEmitter<DevListResult.DevListBean>? = null

    override var setNullDateLayout: Int? = R.layout.adapter_shiel_dev_added_null

    fun clickItem(): Observable<DevListResult.DevListBean> {
        return Observable.create {
            // Each new subscription replaces the stored emitter, so an earlier subscriber stops
            // getting items.
            clickObservableEmitter = it
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return QuickDevViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_quick_dev_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound here.
        if (holder is QuickDevViewHolder)
            holder.setLayout(position)
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    inner class QuickDevViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            // The bean is captured at bind time, so the listener acts on this object rather than
            // on the position.
            val bean = list!![position]
            itemView.findViewById<ImageView>(R.id.vOperate).setImageResource(R.drawable.shortcut_reduce_logo)

            Glide.with(itemView.context)
                    .load("http://auth.vendor.example/file/img/dev_pic/" + bean.pic + "_on.png")
                    .into(itemView.findViewById<DevBaseOnOffView>(R.id.vBaseDevice).findViewById<ImageView>(R.id.vIcon))
            itemView.findViewById<TextView>(R.id.vTitle).text = bean.dev_name

            itemView.findViewById<ImageView>(R.id.vOperate).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    clickObservableEmitter?.onNext(bean)
                    // The device is removed by object and the whole list is redrawn, so later rows
                    // shift up and are rebound with their new positions.
                    list!!.remove(bean)
                    notifyDataSetChanged()
                }
            })
        }
    }
}
