/*
 * Lists Wi-Fi scan results by SSID in a RecyclerView and reports row taps as positions through an
 * RxJava Observable. Each bound row's click handler pushes its position into the emitter captured
 * when clickListener() is subscribed, so a caller must subscribe before taps are delivered.
 */
package com.belnovio.smarthome.module.gateway.config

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

class WifiScanResultAdapter(list: ArrayList<ScanResult>) : RefreshAdapter<ScanResult>(list) {

    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    override fun setMyEmptyLayout(itemView: View) {

    }
    var clickObservableEmitter: ObservableEmitter<Int>? = null

    /**
     * Observable.create runs its lambda on each subscribe, so the latest subscriber replaces the
     * stored emitter and earlier subscribers stop receiving clicks.
     */
    fun clickListener(): Observable<Int> {
        return Observable.create {
            clickObservableEmitter = it
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return WifiScanResultViewHolder(
            LayoutInflater.from(parent?.context).inflate(R.layout.adapter_wifi_scan_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WifiScanResultViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class WifiScanResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            val vName = itemView.findViewById<TextView>(R.id.vName)
            val scanResult = list!![position]
            vName.text = scanResult.SSID
            itemView.setOnClickListener {
                // Sends the position captured at bind time; with no subscriber yet, the safe call
                // drops the tap.
                clickObservableEmitter?.onNext(position)
            }
        }
    }

}
