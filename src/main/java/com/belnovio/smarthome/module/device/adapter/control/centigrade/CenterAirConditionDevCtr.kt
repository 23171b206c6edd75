/*
 * Controls one central air conditioner row through a single CenterAirConditionMode built from the
 * device when the controller is made, whose open flag is the row's on/off state. A tap flips that
 * flag, updates the view holder, then serializes the whole mode and sends it by device id and
 * type. setBaseInfo shows the mode's set temperature and on/off look, and a long press opens the
 * detailed dialog.
 */
package com.belnovio.smarthome.module.device.adapter.control.centigrade

import android.widget.TextView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.MyCentigradeViewHolder
import com.belnovio.smarthome.module.device.infrared.aircondition.CenterAirConditionDialog
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.CenterAirConditionMode

class CenterAirConditionDevCtr(val deviceInfo: LocalDevInfo, val viewHolder: MyCentigradeViewHolder) :
        CmdCtrInterface, SetBaseInfoInterface {

    var mode = CenterAirConditionMode(deviceInfo)


    override fun onCmdClick() {
        with(viewHolder) {
            // Flipping first means both the view update and getCmdStr see the new state.
            mode.isOpen = !mode.isOpen
            setOpenState(mode.isOpen, deviceInfo)

            val cmd = mode.getCmdStr()
            with(deviceInfo.devListBean) {
                DeviceCmdApi.cmdCenterAirThermostat(dev_id, dev_type, cmd).subscribe()
            }
        }
    }

    override fun onCmdLongClick() {
        CenterAirConditionDialog(viewHolder.itemView.context, deviceInfo).show()
    }

    override fun setBaseInfo() {
        with(viewHolder) {
            val vCtr = itemView.findViewById<TextView>(R.id.vCentigrande)
            val value = mode.setTempValue
            vCtr.text = "$value℃"

            setOpenState(mode.isOpen, deviceInfo)
        }

    }
}
