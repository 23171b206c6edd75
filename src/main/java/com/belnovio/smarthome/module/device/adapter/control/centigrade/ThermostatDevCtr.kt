/*
 * Controls one thermostat row. A single ThermostatMode, built from the device at construction,
 * holds the on/off flag and set temperature that taps and setBaseInfo both use. A tap flips the
 * flag, updates the view holder and sends the serialized mode through the same DeviceCmdApi call
 * used for central air conditioners. A long press opens the thermostat dialog.
 */
package com.belnovio.smarthome.module.device.adapter.control.centigrade

import android.widget.TextView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.MyCentigradeViewHolder
import com.belnovio.smarthome.module.device.infrared.aircondition.ThermostatDialog
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.ThermostatMode

/**
 * Desc        :调温器
 */
class ThermostatDevCtr(val deviceInfo: LocalDevInfo, val viewHolder: MyCentigradeViewHolder) :
        CmdCtrInterface, SetBaseInfoInterface {

    var mode = ThermostatMode(deviceInfo)

    override fun onCmdClick() {
        with(viewHolder) {
            mode.isOpen = !mode.isOpen
            setOpenState(mode.isOpen, deviceInfo)

            // getCmdStr runs after the flip, so the sent string carries the new on/off state.
            val cmd = mode.getCmdStr()
            with(deviceInfo.devListBean) {
                DeviceCmdApi.cmdCenterAirThermostat(dev_id, dev_type, cmd).subscribe()
            }
        }
    }

    override fun onCmdLongClick() {
        ThermostatDialog(viewHolder.itemView.context, deviceInfo).show()
    }

    override fun setBaseInfo() {
        with(viewHolder) {
            val vCtr = itemView.findViewById<TextView>(R.id.vCentigrande)
            val value = mode.setTempValue
            // For example, a set temperature of 22 shows as "22℃".
            vCtr.text = "$value℃"

            setOpenState(mode.isOpen, deviceInfo)
        }
    }
}
