/*
 * Models a thermostat's state as a 10-character hex string of five 2-char pairs: power, mode, fan
 * speed, set temperature and room temperature. The constructor writes the default map to a device
 * that has none, decodes the state through initData, and installs a describer that renders the
 * fields as Chinese text. Companion helpers read single pairs from a state map or format single
 * pair values. getCmdStr reassembles the current fields into a 10-character string with "00" in
 * the room-temperature pair.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import cn.talrarix.sourdough.etc.ALog

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe

class ThermostatMode(val device: LocalDevInfo) : CommonMode() {

    /**
     * Decodes as on, auto mode, low fan, set temperature 0x10 = 16 and room temperature 0, which
     * the getter reports as 16.
     */
    private val defaultCmd = "0100011000"

    var isOpen = false
    var modeValue = MODE_AUTO
    var setVolumeValue = VOLUME_AUTOMATION
    /**
     * Reads are clamped to 0..49, while the stored field keeps the raw value initData decoded,
     * which can be up to 255.
     */
    var setTempValue = 0
        get() {
            return when {
                field < 0 -> 0
                field > 49 -> 49
                else -> field
            }
        }

    /**
     * Reads are clamped to 16..30, while the stored field keeps the raw decoded value.
     */
    var roomTempValue = 16
        get() {
            return when {
                field < 16 -> 16
                field > 30 -> 30
                else -> field
            }
        }

    override var deviceDescribe: DeviceDescribe? = null

    init {

        // The default map is written back to the device, so later readers of device.cmd see it
        // too.
        if (device.cmd == null) {
            device.cmd = getDefaultCmd()
        }

        initData(device.cmd)

        // The describer reads the fields when called, so it reflects any later initData call.
        deviceDescribe = object : DeviceDescribe {
            override fun onDescribe(): String {
                return if (isOpen) {
                    "开 温度:$setTempValue 风速: ${when (setVolumeValue) {
                        VOLUME_AUTOMATION -> "自动"
                        VOLUME_LOW -> "低"
                        VOLUME_MIDDLE -> "中"
                        VOLUME_HIGH -> "高"
                        else -> "未知值:$setVolumeValue"
                    }} 模式${when (modeValue) {
                        MODE_AUTO -> "自动"
                        MODE_COOL -> "制冷"
                        MODE_HEAT -> "制热"
                        MODE_DRY -> "除湿"
                        MODE_AIR_SUPPLY -> "送风"
                        MODE_FLOOR_HEATING -> "地暖模式"
                        MODE_FLOOR_HEAT_AND_HEAT -> "地暖+暖风"
                        else -> "自动"
                    }}"
                } else {
                    "关"
                }
            }
        }
    }

    fun initData(map: HashMap<String, Any>?) {

        // Falls back to the default string when the map is null, yields no state string, or yields
        // one not exactly 10 characters long, so the substring calls below stay in range.
        val stateCmd = if (map == null || CommonMode.stateMap2stateStr(map) == null || CommonMode.stateMap2stateStr(map)!!.length != 10) {
            defaultCmd
        } else {
            CommonMode.stateMap2stateStr(map) ?: ""
        }
        isOpen = stateCmd.substring(0, 2) == ON_STATE
        modeValue = stateCmd.substring(2, 4)
        setVolumeValue = stateCmd.substring(4, 6)
        // The last two pairs are hex, so "1a" gives 26; a non-hex pair makes toInt throw.
        setTempValue = stateCmd.substring(6, 8).toInt(16)
        roomTempValue = stateCmd.substring(8, 10).toInt(16)
    }

    /**
     * These builders put a 2-digit function code before the value: 01 power, 02 mode, 03 fan, 04
     * set temperature.
     */
    fun getOpenCmd(isOpen: Boolean): String {
        return "01" + if (isOpen) ON_STATE else OFF_STATE
    }

    fun getModeCmd(mode: String): String {
        return "02" + mode
    }

    fun getVolumeCmd(volume: String): String {
        return "03" + volume
    }

    fun getSetTempCmd(temp: Int): String {
        var temp = temp
        if (temp < 0) {
            temp = 0
        } else if (temp > 49) {
            temp = 49
        }
        // Example: 25 gives "0419"; out-of-range input is clamped first, so -3 gives "0400".
        return "04" + String.format("%02x", temp)
    }

    override fun getDefaultCmd(): HashMap<String, Any>? {
        return CommonMode.getDefaultMap(cmd2map(defaultCmd))
    }

    fun getCmdStr(): String {
        // Calls the companion getModeCmd explicitly, because the instance method with the same
        // signature would add the "02" prefix. With the default fields this gives "0100011000".
        return getOpenStateCmd(isOpen) + Companion.getModeCmd(modeValue) + getAirVolumeCmd(setVolumeValue) + getTempCmd(setTempValue) + "00"
    }

    companion object {

        fun cmd2map(cmd: String): HashMap<String, Any> {
            return CommonMode.cmd2map(cmd)
        }

        /**
         * Reads 1-based pair 4 (chars 6..7) as hex. A null map, a null state or "ff" gives 0.
         */
        fun getTempValue(map: HashMap<String, Any>?): Int {

            if (map == null) {
                return 0
            }

            val index = 4
            val value = CommonMode.stateMap2stateStr(map)
            value?.let {
                // A state string too short for pair 4 makes takeIndexCmd return "00", so the
                // result is 0.
                val value = takeIndexCmd(index, it.toString())
                return if (value == FF) {
                    return 0
                } else {
                    return value.toInt(16)
                }
            }
            return 0
        }

        fun getTempCmd(tempValue: Int): String {
            return String.format("%02x", tempValue)
        }

        fun getAirVolumeValue(map: HashMap<String, Any>?): String {
            if (map == null) {
                return VOLUME_AUTOMATION
            }
            val value = CommonMode.stateMap2stateStr(map)
            value?.let {
                // Pair 3 holds the fan speed; a too-short state string yields the automatic value
                // through takeIndexCmd's fallback.
                return takeIndexCmd(3, it)
            }
            return VOLUME_AUTOMATION
        }

        fun getAirVolumeCmd(volume: String): String {
            return volume
        }

        fun getOpenState(map: HashMap<String, Any>?): Boolean {
            if (map == null) {
                return false
            }

            val value = CommonMode.stateMap2stateStr(map)
            value?.let {
                return takeIndexCmd(1, it) == ON_STATE
            }
            return false
        }

        fun getOpenStateCmd(openState: Boolean): String {
            return if (openState) ON_STATE else OFF_STATE
        }

        fun getModeValue(map: HashMap<String, Any>?): String {
            if (map == null) {
                return MODE_AUTO
            }
            // With no state string, the 2-char fallback has no pair 2, so takeIndexCmd also
            // returns "00", which equals MODE_AUTO.
            val value = CommonMode.stateMap2stateStr(map) ?: MODE_AUTO
            return takeIndexCmd(2, value)
        }

        fun getModeCmd(mode: String): String {
            return mode
        }

        /**
         * 生成指令串：目标位置为 cmd，其余位置为 ff
         */
        private fun impactCmd(index: Int, cmd: String): String {
            var cmdStr = ""
            for (i in 1..7) {
                cmdStr += if (i == index) cmd else FF
            }
            return cmdStr
        }

        /**
         * 截取目标指令
         */
        private fun takeIndexCmd(index: Int, cmdAll: String): String {
            // Pair i covers chars 2i-2 and 2i-1, so index 3 reads chars 4 and 5. An index outside
            // 1..5 gives an empty string, and a too-short string is logged and gives "00".
            var cmdStr = ""
            for (i in 1..5) {
                if (i == index) {
                    try {
                        cmdStr = cmdAll[i * 2 - 2].toString() + cmdAll[i * 2 - 1].toString()
                    } catch (e: Exception) {
                        ALog.e("AirConditionMode.Error===>$e")
                        return VOLUME_AUTOMATION
                    }
                }
            }
            return cmdStr
        }

        const val FF = "ff"

        const val OFF_STATE = "00"

        const val ON_STATE = "01"

        const val VOLUME_AUTOMATION = "00"

        const val VOLUME_LOW = "01"

        const val VOLUME_MIDDLE = "02"

        const val VOLUME_HIGH = "03"

        const val MODE_AUTO = "00"

        const val MODE_COOL = "01"

        const val MODE_HEAT = "02"

        const val MODE_DRY = "03"

        const val MODE_AIR_SUPPLY = "04"

        const val MODE_FLOOR_HEATING = "05"

        const val MODE_FLOOR_HEAT_AND_HEAT = "06"
    }
}
