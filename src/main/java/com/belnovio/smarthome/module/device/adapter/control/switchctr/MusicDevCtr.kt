/*
 * Binds a music device row to the status map in YaMusic. The row's open state and text color
 * follow whether the device id is marked true there. A long press opens the music list only for
 * such a device; otherwise a toast reports it offline.
 */
package com.belnovio.smarthome.module.device.adapter.control.switchctr

import android.widget.Toast
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder
import com.belnovio.smarthome.module.device.music.MusicListActivity
import com.belnovio.smarthome.socketapi.music.YaMusic

open class MusicDevCtr(
    val viewHolder: MyONOfViewHolder,
    val device: LocalDevInfo
) : CmdCtrInterface, SetBaseInfoInterface {
    override fun setBaseInfo() {
        viewHolder.setLockDevLog(false)
        viewHolder.setTimingSocket(false)
        // A missing id counts as not open, since only an explicit true makes isOpen true.
        val isOpen = YaMusic.statusMap[device.devListBean.dev_id] == true
        viewHolder.setOpenState(isOpen, device)
        viewHolder.setTextColor(isOpen, viewHolder.itemView)
    }

    override fun onCmdClick() {
        //一般点击没作用
    }

    override fun onCmdLongClick() {
        // The status is read again at press time, so a change since the row was bound is taken
        // into account.
        if (YaMusic.statusMap[device.devListBean.dev_id] == true)
            MusicListActivity.start(viewHolder.itemView.context, device.devListBean.dev_id)
        else {
            Toast.makeText(viewHolder.itemView.context, "${device.devListBean.dev_name}处于离线状态", Toast.LENGTH_LONG)
                .show()
        }
    }

}
