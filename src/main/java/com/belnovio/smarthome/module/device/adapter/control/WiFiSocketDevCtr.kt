/*
 * Controls a Wi-Fi socket row whose behaviour depends on the device's online flag and model. A tap
 * sends an on/off command through WifiDeviceCmdApi only when cmd["online"] is "1", showing the new
 * state first; otherwise it just shows a toast. A long press either asks to delete the device
 * (model "2") or opens the timing screen. setBaseInfo greys the title of offline devices.
 */
package com.belnovio.smarthome.module.device.adapter.control

import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder
import com.belnovio.smarthome.module.wifi.WiFiTimingActivity
import com.belnovio.smarthome.socketapi.cmd.mode.common.WiFiSocketMode
import com.belnovio.smarthome.wifisocket.wifidevstate.WifiDeviceCmdApi
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WiFiSocketDevCtr(val viewHolder: MyONOfViewHolder, val device: LocalDevInfo):CmdCtrInterface,SetBaseInfoInterface {

    /**
     * Holds the most recently built confirm dialog so the delete success callback can dismiss it.
     * It is replaced on every long press of a model "2" device.
     */
    private var deleteNotifyDialog: ConfirmDialog? = null

    override fun onCmdClick() {
        // A null cmd map makes this comparison false, so the device is treated as offline.
        if (device.cmd?.get("online")=="1"){
            var mode= WiFiSocketMode(device)
            // The command asks for the opposite of the state that WiFiSocketMode reads.
            var toOpen= !mode.isOpen
            viewHolder.setOpenState(toOpen,device)
            viewHolder.setTextColor(toOpen,viewHolder.itemView)
            WifiDeviceCmdApi.cmdOn_off(device.devListBean.dev_id,device.devListBean.dev_type,toOpen)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, {
                    // the command failed: the row goes back to the state the socket is in
                    viewHolder.setOpenState(!toOpen, device)
                    viewHolder.setTextColor(!toOpen, viewHolder.itemView)
                })
        }else{
            Toast.makeText(viewHolder.itemView.context, R.string.wifi_device_not_online
                ,Toast.LENGTH_SHORT).show()
        }

    }

    override fun onCmdLongClick() {
        // Only a model of exactly "2" gets the delete prompt; empty, null or other models open
        // WiFiTimingActivity.
        if (!TextUtils.isEmpty(device.devListBean.model) && device.devListBean.model == "2"){
            showDeleteNotifyDialog()
        }else{
            WiFiTimingActivity.startActivity(viewHolder.itemView.context, device)
        }
    }

    private fun showDeleteNotifyDialog() {
        // The lambda runs when the user confirms, and the delete call runs on io and reports back
        // on the main thread.
        deleteNotifyDialog = ConfirmDialog(viewHolder.itemView.context, viewHolder.itemView.context.getString(R.string.delete_wifi_device)) {
            WIfiDevListApi.deleteDevice(device.devListBean.dev_id, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only the success path dismisses the dialog here; on failure the error
                    // message is shown as a toast.
                    deleteNotifyDialog?.dialog?.dismiss()
                }, { e ->
                    Toast.makeText(viewHolder.itemView.context, e.message, Toast.LENGTH_SHORT).show()
                })
        }
        // The field was assigned just above, so the non-null assertion holds.
        deleteNotifyDialog!!.dialog.show()
    }

    override fun setBaseInfo() {
        viewHolder.setClickLongDot(true)
        viewHolder.setLockDevLog(false)
        viewHolder.setTimingSocket(false)
        // Uses the same online test as onCmdClick: the title gets the normal colour when online
        // and the hint colour otherwise, which includes a null cmd.
        if (device.cmd?.get("online") =="1"){
            viewHolder.itemView.findViewById<TextView>(R.id.vTitle)
                .setTextColor(ActivityCompat.getColor(viewHolder.itemView.context, R.color.textDeviceTitle))
        }else{
            viewHolder.itemView.findViewById<TextView>(R.id.vTitle).setTextColor(ActivityCompat.getColor(viewHolder.itemView.context,R.color.hint))
        }
    }
}
