/*
 * Lists DeviceInfo entries as RecyclerView rows showing name with MAC and reports row taps as
 * positions through an RxJava Observable. The click handler set on each bind forwards to whichever
 * emitter the latest clickItemLitener subscription stored, so taps made before any subscription go
 * nowhere.
 */
package com.belnovio.smarthome.module.camera

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.macrovideo.sdk.objects.DeviceInfo
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.ArrayList

class WifiOkCameraAdapter(list: ArrayList<DeviceInfo>): RefreshAdapter<DeviceInfo>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_null
    override fun setMyEmptyLayout(itemView: View) {}
    /**
     * Set when clickItemLitener is subscribed and replaced by each later subscription; null until
     * then.
     */
    var clickItemObservableEmitter: ObservableEmitter<Int>? = null

    fun clickItemLitener(): Observable<Int>  {
        return Observable.create<Int> {
            clickItemObservableEmitter = it
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent?.context).inflate(R.layout.adapter_wifi_ok_camera_item, parent, false)
        return WifiOkCameraViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WifiOkCameraViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class WifiOkCameraViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {
            list!![position].let { info ->
                itemView.run {
                    // For strName "Cam1" and strMac "00AA" the row reads "Cam1(00AA)".
                    findViewById<TextView>(R.id.vName).text = "${info.strName}(${info.strMac})"
                    setOnClickListener {
                        // The position is the one captured at bind, matching the index into list
                        // at that time.
                        clickItemObservableEmitter?.onNext(position)
                    }
                }
            }
        }
    }
}
