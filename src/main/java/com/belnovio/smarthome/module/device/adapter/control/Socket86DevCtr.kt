/*
 * Binds a socket device row: a tap flips its on/off state through DeviceCmdApi, a long press opens
 * a settings dialog, and setBaseInfo sets which row indicators show. All three paths share the
 * same view holder and device.
 */
package com.belnovio.smarthome.module.device.adapter.control

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder
import com.belnovio.smarthome.module.device.dialog.Socket86Dialog
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.Socket86Mode

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class Socket86DevCtr(val viewHolder: MyONOfViewHolder,
                      val device: LocalDevInfo): CmdCtrInterface,SetBaseInfoInterface {

    /**
     * Built on the first long press and reused afterwards, so each controller holds at most one
     * dialog.
     */
    private val socket86Dialog: Socket86Dialog by lazy {
        Socket86Dialog(viewHolder.itemView.context)
    }

    override fun onCmdClick() {
        // The current state is read from the device data through Socket86Mode, and the command
        // sends its inverse, so an open socket gets a close command.
        var mode= Socket86Mode(device)
        // The row shows the new state before the command is sent, and goes back if the request fails.
        var toOpen= !mode.isOpen
        viewHolder.setOpenState(toOpen,device)
        viewHolder.setTextColor(toOpen,viewHolder.itemView)
        // The request runs on the io scheduler and reports back on the main thread, because the
        // error handler changes views.
        DeviceCmdApi.cmdOn_off(device.devListBean.dev_id.toString(),device.devListBean.dev_type,toOpen)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({  }, {
                viewHolder.setOpenState(!toOpen,device)
                viewHolder.setTextColor(!toOpen,viewHolder.itemView)
            })
    }

    override fun onCmdLongClick() {
        socket86Dialog.show(device)
    }

    override fun setBaseInfo() {
        // The long-click dot is shown because a long press opens the dialog, while the lock and
        // timing indicators stay hidden.
        viewHolder.setClickLongDot(true)
        viewHolder.setLockDevLog(false)
        viewHolder.setTimingSocket(false)
    }

}
