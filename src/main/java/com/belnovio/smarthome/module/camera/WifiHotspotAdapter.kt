/*
 * Shows Wi-Fi scan results as RecyclerView rows labelled by SSID and reports row taps as positions
 * through an RxJava Observable. Taps reach the caller only after it subscribes to
 * clickItemLitener, because each row's click handler forwards to the emitter stored at
 * subscription time.
 */
package com.belnovio.smarthome.module.camera

import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.ArrayList

class WifiHotspotAdapter(list: ArrayList<ScanResult>): RefreshAdapter<ScanResult>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_null
    override fun setMyEmptyLayout(itemView: View) {}

    /**
     * Holds the emitter of the latest subscription; a new subscribe replaces it, and while it is
     * null taps are dropped.
     */
    var clickItemObservableEmitter: ObservableEmitter<Int>? = null

    fun clickItemLitener(): Observable<Int>  {
        return Observable.create<Int> {
            clickItemObservableEmitter = it
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_wifi_hotspot, parent, false)
        return WifiHotspotViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WifiHotspotViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class WifiHotspotViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            val result = list!![position]
            itemView.run {
                findViewById<TextView>(R.id.wifiHotspotTv).text = result.SSID
                setOnClickListener {
                    // Sends the position captured at bind time, that is, the index into list when
                    // this row was last bound.
                    clickItemObservableEmitter?.onNext(position)
                }
            }
        }
    }
}
