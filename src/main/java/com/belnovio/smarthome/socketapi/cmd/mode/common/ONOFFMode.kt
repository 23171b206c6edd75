/*
 * Models a switch-like device whose state is a short string held in the device's cmd map, such as
 * "00", "01", "02", "reverse" or "all". The companion builds command and state maps through the
 * CommonMode helpers cmd2map and state2map, and reads them back with stateMap2stateStr. isOpen is
 * read from device.cmd once, when the mode is constructed. The two describer objects instead
 * re-read device.cmd on every onDescribe call and turn it into Chinese display text chosen by
 * device type.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DevTriggerDescribe
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe

class ONOFFMode(val device: LocalDevInfo) : CommonMode() {
    /**
     * Evaluated once at construction, so later changes to device.cmd do not update this flag.
     */
    var isOpen: Boolean = isOpen(device?.cmd)

    /**
     * The default is the closed value "00", wrapped by the base class's getDefaultMap.
     */
    override fun getDefaultCmd(): HashMap<String, Any> {
        return getDefaultMap(cmd(false))
    }

    companion object {
        const val OPEN = "01"
        const val CLOSE = "00"
        const val STOP ="02"
        const val REVERSAL = "reverse"
        const val TRIGGER_ALL = "all"
        /**
         * Produces only "01" for true or "00" for false, so STOP and REVERSAL can never come out
         * of this helper.
         */
        fun cmd(isOpen: Boolean): HashMap<String, Any> {
            return cmd2map(if (isOpen) "01" else "00")
        }

        fun state(isOpen: Boolean): HashMap<String, Any> {
            return state2map(if (isOpen) "01" else "00")
        }

        /**
         * True only when the state string is exactly "01". A null map, "02", "reverse" or any
         * other value gives false.
         */
        fun isOpen(map: HashMap<String, Any>?): Boolean {
            return map?.let {
                return stateMap2stateStr(map) == "01"
            } ?: return false
        }
        /**
         * Treats both "01" and "02" as open, so a curtain in the STOP state counts as open. A null
         * map gives false.
         */
        fun isOpenCurtain(map: HashMap<String, Any>?):Boolean{
            return map?.let {
                return stateMap2stateStr(map) == "02"||stateMap2stateStr(map) == "01"
            } ?: return false
        }

        /**
         * Puts the raw string into a command map without checking it, which lets scene code send
         * values such as REVERSAL.
         */
        fun sceneCmd(state: String): HashMap<String, Any> {
            return cmd2map(state)
        }

        fun getCmdString(map: HashMap<String, Any>): String {
            return cmdMap2cmdStr(map)
        }

        /**
         * Trigger conditions are stored as state maps rather than command maps; for example,
         * TRIGGER_ALL becomes a state map holding "all".
         */
        fun trigger(triggerCmdStr: String): HashMap<String, Any> {
            return state2map(triggerCmdStr)
        }


        const val UNLOCK_MODE_FINGERPRINT :String = "01"//指纹
        const val UNLOCK_MODE_PASSWORD :String = "02"
        const val UNLOCK_MODE_SWIPE :String = "03"//刷卡
        const val UNLOCK_MODE_REMOTE :String = "05"//远程
    }

    /**
     * When getDeviceType2 returns "0202", "00" and "01" read as disarm and arm. Otherwise they
     * read as off and on, and "reverse" is recognised only in that second branch.
     */
    override var deviceDescribe: DeviceDescribe? = object : DeviceDescribe {
        override fun onDescribe(): String {
            val stateStr = stateMap2stateStr(device!!.cmd)
            return if(DeviceEnum.getDeviceType2(device!!.devListBean.dev_type)=="0202"){
                when (stateStr) {
                    "00" -> "撤防"
                    "01" -> "布防"
                    else -> "未知"
                }
            }else {
                when (stateStr) {
                    "00" -> "关"
                    "01" -> "开"
                    "reverse" -> "反转设备"
                    else -> "未知"
                }
            }
        }
    }


    /**
     * Type-1 "0D" devices get an unlock description. Every other type gets a trigger-condition
     * description, and type-1 "02" swaps the open/close wording for arm/disarm wording.
     */
    override var devTriggerDescribe: DevTriggerDescribe? = object : DevTriggerDescribe {
        override fun onDescribe(): String {
            val stateStr = stateMap2stateStr(device!!.cmd)
            val deviceType1 = DeviceEnum.getDeviceType1(device!!.devListBean.dev_type)
            // User numbers below 10 are shown with a leading zero
            fun userNo(hex: String): String {
                // The user number is hexadecimal: "0A" parses to 10 and prints as "10", while "05"
                // parses to 5 and is padded back to "05".
                val no = hex.toInt(16)
                return if (no < 10) "0$no" else "$no"
            }
            return if(deviceType1 == "0D"){
                stateStr!!.let {
                    // The lock state must be exactly six characters long. Characters 2–3 select
                    // the unlock mode and 4–5 hold the user number, so "xx0203" reads as a
                    // password unlock by user 03.
                    if (it.length != 6) {
                        "未知"
                    } else when(it.substring(2,4)){
                        UNLOCK_MODE_FINGERPRINT->{
                            "用户${userNo(it.substring(4,6))}指纹开锁"
                        }
                        UNLOCK_MODE_PASSWORD->{
                            "用户${userNo(it.substring(4,6))}密码开锁"
                        }
                        UNLOCK_MODE_SWIPE->{
                            "用户${userNo(it.substring(4,6))}刷卡开锁"
                        }
                        // Remote unlock ignores the user-number field.
                        UNLOCK_MODE_REMOTE->{
                            "远程开锁"
                        }
                        else->"未知"
                    }
                }

            }else {
                // For devices other than locks, "all" (TRIGGER_ALL) means the trigger fires on
                // both transitions.
                when (stateStr) {
                    "00" -> {
                        if(deviceType1 == "02"){
                            "撤防时触发"
                        }else{
                            "关闭时触发"
                        }
                    }
                    "01" -> {
                        if(deviceType1 == "02"){
                            "布防时触发"
                        }else{
                            "开启时触发"
                        }
                    }
                    "all" -> {
                        if(deviceType1 == "02"){
                            "布防和撤防时触发"
                        }else{
                            "开启和关闭时触发"
                        }
                    }
                    else -> "未知"
                }
            }
        }
    }


}
