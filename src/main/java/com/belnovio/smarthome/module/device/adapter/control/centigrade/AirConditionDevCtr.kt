/*
 * Controls one air conditioner row. An on/off flag is read from the device's stored command,
 * flipped on each tap, shown on the view holder and sent as a command string through DeviceCmdApi.
 * A long press opens the detailed dialog. setBaseInfo takes the temperature from the stored
 * command but the on/off look from the flag, so both paths share that field.
 */
package com.belnovio.smarthome.module.device.adapter.control.centigrade

import android.widget.TextView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.MyCentigradeViewHolder
import com.belnovio.smarthome.module.device.infrared.aircondition.AirConditionDialog
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.AirConditionMode

class AirConditionDevCtr(val deviceInfo: LocalDevInfo, val viewHolder: MyCentigradeViewHolder) :
        CmdCtrInterface, SetBaseInfoInterface {
    /**
     * Within this class it is set only at construction and on each tap, so later changes to
     * deviceInfo.cmd do not reach it.
     */
    var openState = false

    init {
        openState = AirConditionMode.getOpenState(deviceInfo.cmd)
    }

    override fun onCmdClick() {
        with(viewHolder) {
            openState = !openState
            setOpenState(openState, deviceInfo)

            // A fresh mode is built from deviceInfo on every tap, and only its open flag is
            // overridden with the toggled value.
            val acMode = AirConditionMode(deviceInfo)
            acMode.isOpen = openState
            val cmd = acMode.getCmdStr("01")
            with(deviceInfo.devListBean) {
                DeviceCmdApi.cmdAirCondition(mac, lid, dev_id, dev_type, cmd).subscribe()
            }
        }
    }

    override fun onCmdLongClick() {
        AirConditionDialog(viewHolder.itemView.context, deviceInfo).show()
    }

    override fun setBaseInfo() {
        with(viewHolder) {
            val vCtr = itemView.findViewById<TextView>(R.id.vCentigrande)
            val tempValue = AirConditionMode.getTempValue(deviceInfo.cmd)
            // For example, a stored temperature of 26 shows as "26℃".
            vCtr.text = "$tempValue℃"

            setOpenState(openState, deviceInfo)
        }
    }
}
