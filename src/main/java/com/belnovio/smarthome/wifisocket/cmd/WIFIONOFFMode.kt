/*
 * Builds and reads open/close command and state maps for one Wi-Fi device and turns its current
 * state into display text. The companion maps booleans or raw strings into maps through the
 * inherited cmd2map and state2map, and reads them back with stateMap2stateStr and cmdMap2cmdStr.
 * An instance wraps one WifiLocalDevInfo: isOpen is taken from device.cmd once at construction,
 * while both describers read device.cmd again on every onDescribe call. DeviceEnum type codes
 * choose the wording: alarm types get arm/disarm text, and "0D" locks decode a user number and
 * unlock method.
 */
package com.belnovio.smarthome.wifisocket.cmd

import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DevTriggerDescribe
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe
import com.belnovio.smarthome.wifisocket.bean.WifiLocalDevInfo

import java.util.HashMap

class WIFIONOFFMode(val device: WifiLocalDevInfo) : CommonMode() {
    companion object {
        /**
         * OPEN and CLOSE are the two-character codes that cmd, state and isOpen write and compare.
         */
        const val OPEN = "01"
        const val CLOSE = "00"
        /**
         * REVERSAL is only labelled by deviceDescribe for non-"0202" types; TRIGGER_ALL only by
         * devTriggerDescribe.
         */
        const val REVERSAL = "reverse"//反转定义
        const val TRIGGER_ALL = "all"//触发定义

        //智能锁开锁方式
        const val UNLOCK_MODE_FINGERPRINT = "01"
        /**
         * Matched against characters 2–4 of a six-character lock state; any other method code,
         * including "04", is labelled unknown.
         */
        const val UNLOCK_MODE_PASSWORD = "02"
        const val UNLOCK_MODE_SWIPE = "03"
        const val UNLOCK_MODE_REMOTE = "05"


        //通用：打开或关闭控制指令
        fun cmd(isOpen: Boolean): HashMap<String, Any> {
            return cmd2map(if (isOpen) OPEN else CLOSE)
        }

        //通用：打开或关闭状态
        fun state(isOpen: Boolean): HashMap<String, Any> {
            return state2map(if (isOpen) OPEN else CLOSE)
        }

        /**
         * A null map gives false; otherwise only an exact "01" counts as open, so REVERSAL or
         * "all" read as closed.
         */
        fun isOpen(map: HashMap<String, Any>?): Boolean {
            if (map == null)
                return false
            return stateMap2stateStr(map) == OPEN
        }

        //场景：直接通过CMDStr构造指令
        fun sceneCmd(state: String): HashMap<String, Any> {
            // Unlike cmd, any string is passed through unchanged.
            return cmd2map(state)
        }

        //场景：获取场景中的CMDStr字段
        fun getCmdString(map: HashMap<String, Any>): String {
            return cmdMap2cmdStr(map)
        }

        //触发属性：用来构造触发属性 state
        fun trigger(triggerCmdStr: String): HashMap<String, Any> {
            // Same path as state(), but it accepts any string, such as TRIGGER_ALL.
            return state2map(triggerCmdStr)
        }

    }

    /**
     * Set once from device.cmd; later changes to device.cmd do not update it.
     */
    var isOpen: Boolean = Companion.isOpen(device.cmd)//是否处于打开状态


    override fun getDefaultCmd(): HashMap<String, Any> {
        // The default is always the close command.
        return getDefaultMap(cmd(false))
    }

    override var deviceDescribe: DeviceDescribe? = object : DeviceDescribe {
        override fun onDescribe(): String {
            val controlState = stateMap2stateStr(device.cmd)

            // Only type "0202" uses arm/disarm labels; every other type uses on/off and also
            // labels REVERSAL.
            return when (DeviceEnum.getDeviceType2(device.devListBean.dev_type)) {
                "0202" ->
                    when (controlState) {
                        OPEN -> "布防"
                        CLOSE -> "撤防"
                        else -> "未知"
                    }
                else ->
                    when (controlState) {
                        OPEN -> "开"
                        CLOSE -> "关"
                        REVERSAL -> "反转设备"
                        else -> "未知"
                    }
            }
        }

    }

    override var devTriggerDescribe: DevTriggerDescribe? = object : DevTriggerDescribe {
        override fun onDescribe(): String {
            val controlState = stateMap2stateStr(device.cmd)
            // "0D" selects lock decoding below, and "02" selects alarm wording after it.
            val deviceType1 = DeviceEnum.getDeviceType1(device.devListBean.dev_type)
            //如果是智能锁，显示内容是 用户+用户编号+开锁方式(指纹、密码、刷卡)
            if (deviceType1 == "0D") {
                // Any other length returns unknown before substring could go out of range.
                if (controlState!!.length != 6)
                    return "未知"
                // For "030105", the command is "01" (fingerprint) and the value is "05".
                val controlCmd = controlState.substring(2, 4)//获取控制命令(去掉了第1、2位的长度标记)
                val controlValue = controlState.substring(4, 6)//获取控制的值
                return when (controlCmd) {
                    // The value is hex; results under 10 get a leading zero: "05" gives 用户05, and
                    // "0C" gives 用户12.
                    UNLOCK_MODE_FINGERPRINT ->//如果是指纹开锁
                        if (controlValue.toInt(16) < 10)
                            "用户0${controlValue.toInt(16)}指纹开锁"
                        else
                            "用户${controlValue.toInt(16)}指纹开锁"
                    UNLOCK_MODE_PASSWORD ->//如果是密码开锁
                        if (controlValue.toInt(16) < 10)
                            "用户0${controlValue.toInt(16)}密码开锁"
                        else
                            "用户${controlValue.toInt(16)}密码开锁"
                    UNLOCK_MODE_SWIPE ->//如果是刷卡开锁
                        if (controlValue.toInt(16) < 10)
                            "用户0${controlValue.toInt(16)}刷卡开锁"
                        else
                            "用户${controlValue.toInt(16)}刷卡开锁"
                    // Remote unlock ignores the user value.
                    UNLOCK_MODE_REMOTE ->//如果是远程开锁
                        "远程开锁"
                    else -> "未知"
                }
            }
            //如果是警报器，则显示 布防/撤防
            val isAlarm = deviceType1 == "02"
            // Non-lock devices land here, with wording switched for alarm type "02".
            return when (controlState) {
                OPEN -> if (isAlarm) "布防时触发" else "开启时触发"
                CLOSE -> if (isAlarm) "撤防时触发" else "关闭时触发"
                // TRIGGER_ALL means the trigger fires on both states.
                TRIGGER_ALL -> if (isAlarm) "布防和撤防时触发" else "开启和关闭时触发"
                else -> "未知"
            }
        }
    }
}
