/*
 * Base RecyclerView holder for device rows: it draws the device icon and name from the device's
 * picture key and on/off state, exposes item clicks as an observable, and forwards a chosen device
 * to a shared emitter. Wifi sockets get their own drawing path that also reflects the online flag,
 * while other types use the plain on/off picture.
 */
package com.belnovio.smarthome.module.device.adapter.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.DevAdapterItemClickObservable
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

open class DeviceBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set only once a subscriber attaches to itemViewClickNotice; each new subscription replaces
     * it.
     */
    var itemViewClick: ObservableEmitter<Int>? = null
    fun itemViewClickNotice(): Observable<Int> {
        return Observable.create<Int> { emitter ->
            itemViewClick = emitter
        }
    }

    /**
     * Wifi sockets take the online-aware path, and every other type only swaps between the on and
     * off pictures.
     */
    open fun setOpenState(isOK: Boolean, device: LocalDevInfo) {
        if (device.devListBean.dev_type == DeviceEnum.WIFI_SOCKET.id) {
            setWifiDeviceOpenState(isOK, device)
        } else {
            setOpenState(isOK, device.devListBean)
        }
    }

    /**
     * The picture name is the device's pic value with an _on or _off suffix, e.g. pic lamp with
     * isOK false loads lamp_off.png into vIcon.
     */
    fun setOpenState(isOK: Boolean, device: DevListResult.DevListBean) {
        val itemViewContext = itemView.context
        var url: String?
        if (isOK) {
            url =
                "http://auth.vendor.example/file/img/dev_pic/" + device.pic +"_on.png"
        } else {
            url = "http://auth.vendor.example/file/img/dev_pic/" + device.pic +"_off.png"
        }
        if (!TextUtils.isEmpty(url)) {
            Glide.with(itemViewContext).load(url).into(itemView.findViewById<ImageView>(R.id.vIcon))
        } else {
            itemView.findViewById<ImageView>(R.id.vIcon).setImageResource(R.drawable.icon_default_avatar)
        }

        itemView.findViewById<TextView>(R.id.vTitle).text = device?.dev_name
    }

    /**
     * The icon follows isOK only while online; alpha is set back to 1 because recycled holders may
     * still carry 0.5.
     */
    private fun setWifiDeviceOpenState(isOK: Boolean, device: LocalDevInfo) {
        val itemViewContext = itemView.context
        var url: String?
        if (isOK) {
            url = "http://auth.vendor.example/file/img/dev_pic/" +  device.devListBean.pic+"_on.png"
        } else {
            url = "http://auth.vendor.example/file/img/dev_pic/" + device.devListBean.pic +"_off.png"
        }
        // An offline device shows its "on" picture dimmed
        var onlineUrl = "http://auth.vendor.example/file/img/dev_pic/" + device.devListBean.pic +"_on.png"
        if (!TextUtils.isEmpty(url)) {
            // A null cmd map or any online value other than 1 counts as offline.
            if (device.cmd?.get("online") == "1") {
                Glide.with(itemViewContext).load(url).into(itemView.findViewById<ImageView>(R.id.vIcon))
                itemView.findViewById<ImageView>(R.id.vIcon).alpha = 1f
            } else {
                Glide.with(itemViewContext).load(onlineUrl).into(itemView.findViewById<ImageView>(R.id.vIcon))
                itemView.findViewById<ImageView>(R.id.vIcon).alpha = 0.5f

            }
        } else {
            itemView.findViewById<ImageView>(R.id.vIcon).setImageResource(R.drawable.icon_default_avatar)
        }

        itemView.findViewById<TextView>(R.id.vTitle).text = device?.devListBean?.dev_name
    }

     /**
      * Does nothing when no one has set the shared emitter.
      */
     fun chooseDevObservableOnNext(device: LocalDevInfo) {
        DevAdapterItemClickObservable.chooseDevObservableEmitter.let {
            it?.onNext(device)
        }
    }


}
