/*
 * Holds a curtain's state code, read once from device.cmd at construction, and describes it as
 * open, closed or stopped.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe

class CurtainOpenMode(val device: LocalDevInfo) : CommonMode() {

    /**
     * Assigned only in init, so a later change to device.cmd is not reflected in the description
     * unless state is reassigned.
     */
    var state :String

    init {
        state = state(device.cmd)
    }

    companion object {
        const val OPEN = "01"
        const val CLOSE = "00"
        const val STOP = "02"

        /**
         * A null map and a null state string both yield CLOSE, so a missing state reads as closed.
         */
        fun state(map: HashMap<String, Any>?): String {
            if (map != null) {
                return map.stateMap2stateStr() ?: CLOSE
            }
            return CLOSE
        }

        fun cmd(state:String):HashMap<String, Any>{
            return state.cmd2map()
        }
    }

    override fun getDefaultCmd(): HashMap<String, Any> {
        return getDefaultMap(CurtainOpenMode.cmd(CLOSE))
    }

    override var deviceDescribe: DeviceDescribe? = object : DeviceDescribe {
        override fun onDescribe(): String {
            // Any code other than the three constants is described as closed.
            return when (state) {
                CLOSE ->
                    "关"
                OPEN ->
                    "开"
                STOP ->
                    "停"
                else ->
                    "关"
            }
        }
    }




}
