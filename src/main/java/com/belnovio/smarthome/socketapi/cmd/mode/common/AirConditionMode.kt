/*
 * Models an air conditioner's state as seven hex bytes packed into a 14-character string under
 * dev_state. The constructor fills a missing device.cmd with a default map. initData then parses
 * each byte into a property through the companion getters, each of which reads its byte via
 * takeIndexCmd. getCmdStr does the reverse: it joins each property's two-character form with a key
 * byte passed in by the caller. The description reads the same properties to build display text.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import cn.talrarix.sourdough.etc.ALog
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe

/**
 * Des:
 * 空调模式，状态字符串每个字节占两个字符，依次为：
 *        byte1: 温度 (16-30度)，ff 代表无效
 *        byte2: 风速
 *             01 ==> 自动
 *             02 ==> 低
 *             03 ==> 中
 *             04 ==> 高
 *        byte3: 上下摆风 ==> 01 代表定住， 其他值代表摆风
 *        byte4: 左右摆风 ==> 00 代表定住、01 代表摆风
 *        byte5: 开关 ==> 01 代表开   00 代表关
 *        byte6: 按键
 *        byte7: 模式控制
 *                 01：auto         自动
 *                 02: cool         制冷
 *                 03: dry          除湿
 *                 04: air-supply   送风
 *                 05: heat         制热
 */
class AirConditionMode(val device: LocalDevInfo) : CommonMode() {

    var isOpen = false
    /**
     * The value is stored raw but read clamped to 16..30. A parsed 0 (from a null map, a missing
     * state or ff) reads as 16, and 0x20 (32) reads as 30.
     */
    var tempValue = 16
        get() {
            if (field < 16) return 16
            if (field > 30) return 30
            return field
        }

    var volumeValue = VOLUME_AUTOMATION

    var upDownDirectionValue = false

    var leftRightDirectionValue = false

    var keyValue = KEY_POWER

    var modeValue = MODE_AUTO

    companion object {
        const val FF: String = "ff"

        const val VOLUME_AUTOMATION: String = "01"
        const val VOLUME_HIGH: String = "04"
        const val VOLUME_MIDDLE: String = "03"
        const val VOLUME_LOW: String = "02"

        const val DIRECTION_UPDOWN_OPEN_02: String = "02"   //< 上下摆风的开
        const val DIRECTION_UPDOWN_OPEN_03: String = "03"
        const val DIRECTION_UPDOWN_CLOSE: String = "01"
        const val DIRECTION_LEFTRIGHT_OPEN: String = "01"
        const val DIRECTION_LEFTRIGHT_CLOSE: String = "00"

        const val KEY_POWER: String = "01"
        const val KEY_MODE: String = "02"
        const val KEY_AIR_VOLUME: String = "03"
        const val KEY_UPDOWN_DIRECTION: String = "04"
        const val KEY_LEFTRIGHT_DIRECTION: String = "05"
        const val KEY_TEMP_ADD: String = "06"
        const val KEY_TEMP_SUB: String = "07"


        const val MODE_AUTO: String = "01"
        const val MODE_COOL: String = "02"
        const val MODE_DRY: String = "03"
        const val MODE_AIR_SUPPLY: String = "04"
        const val MODE_HEAT: String = "05"

        fun cmd2map(cmd: String) = CommonMode.cmd2map(cmd)

        /**
         * byte1 (一个字节 ==> 两个字符 ==> 1，2位)
         */
        fun getTempValue(map: HashMap<String, Any>?): Int {
            // A null map, a missing dev_state or ff all give 0. Otherwise the two characters are
            // parsed as hex, for example "1a" gives 26.
            if (map == null) return 0
            return stateMap2stateStr(map)?.let {
                val value = takeIndexCmd(1, it)
                if (value == FF) return 0
                else value.toInt(16)
            } ?: 0
        }

        /**
         * Produces two lowercase hex digits, zero-padded: 26 gives "1a" and 16 gives "10".
         */
        fun getTempCmd(tempValue: Int) = String.format("%02x", tempValue)

        /**
         * byte2 (一个字节 ==> 两个字符 ==> 3，4位)
         */

        fun getAirVolumeValue(map: HashMap<String, Any>?): String {
            // Returns the raw two-character code, so an unlisted value passes through, and the
            // description then shows it as an unknown value.
            if (map == null) return VOLUME_AUTOMATION
            return stateMap2stateStr(map)?.let {
                takeIndexCmd(2, it)
            } ?: VOLUME_AUTOMATION
        }

        fun getAirVolumeCmd(volume: String) = volume

        /**
         * byte3 (一个字节 ==> 两个字符 ==> 5，6位)
         */

        fun getUpDownDirectionValue(map: HashMap<String, Any>?): Boolean {
            if (map == null) return false
            return stateMap2stateStr(map)?.let {
                // Any byte other than 01 reads as swinging, including the "00" that takeIndexCmd
                // returns on a short string.
                takeIndexCmd(3, it) != DIRECTION_UPDOWN_CLOSE
            } ?: false
        }

        /**
         * Writing always uses 02 for on, even if 03 was read.
         */
        fun getUpDownDirectionCmd(openState: Boolean) =
            if (openState) DIRECTION_UPDOWN_OPEN_02 else DIRECTION_UPDOWN_CLOSE

        /**
         * byte4 (一个字节 ==> 两个字符 ==> 7，8位)
         */
        fun getLeftRightDirectionValue(map: HashMap<String, Any>?): Boolean {
            if (map == null) return false
            return stateMap2stateStr(map)?.let {
                // Only 01 counts as swinging, and every other value reads as fixed.
                takeIndexCmd(4, it) == DIRECTION_LEFTRIGHT_OPEN
            } ?: false
        }

        fun getLeftRightDirectionCmd(openState: Boolean) =
            if (openState) DIRECTION_LEFTRIGHT_OPEN else DIRECTION_LEFTRIGHT_CLOSE

        /**
         * byte5 (一个字节 ==> 两个字符 ==> 9，10位)
         */
        fun getOpenState(map: HashMap<String, Any>?): Boolean {
            if (map == null) return false
            return stateMap2stateStr(map)?.let {
                // Only 01 means on, so 00 or any unexpected value reads as off.
                takeIndexCmd(5, it) == "01"
            } ?: false
        }

        fun getOpenStateCmd(openState: Boolean) = if (openState) "01" else "00"

        /**
         * byte6 (一个字节 ==> 两个字符 ==> 11，12位)
         */
        fun getKeyValue(map: HashMap<String, Any>?): String {
            if (map == null) return KEY_POWER
            return stateMap2stateStr(map)?.let {
                takeIndexCmd(6, it)
            } ?: KEY_POWER
        }

        fun getKeyCmd(key: String) = key

        /**
         * byte7 (一个字节 ==> 两个字符 ==> 13，14位)
         */
        fun getModeValue(map: HashMap<String, Any>?): String {
            if (map == null) return MODE_AUTO
            return stateMap2stateStr(map)?.let {
                takeIndexCmd(7, it)
            } ?: MODE_AUTO
        }

        fun getModeCmd(mode: String) = mode

        /**
         * Returns the characters at positions index*2-2 and index*2-1, which is the index-th byte
         * counting from 1. For example, index 3 of "1a010001000101" gives "00". An index outside
         * 1..7 gives "". A string too short for that byte gives "00" from the caught exception.
         */
        private fun takeIndexCmd(index: Int, cmdAll: String): String {
            var dd = ""
            for (ii in 1..7) {
                if (ii == index) {
                    try {
                        val m = ii * 2
                        val zs = cmdAll[m - 1].toString()
                        val zg = cmdAll[m - 2].toString()
                        dd = zg + zs
                    } catch (e: Exception) {
                        ALog.e("AirConditionMode.Error===>$e")
                        return "00"
                    }

                }
            }
            return dd
        }

    }

    init {
        // The default map is written back into device.cmd, so the shared device object changes
        // too, not only this mode.
        if (device.cmd == null) device.cmd = getDefaultCmd()
        initData(device.cmd)
    }

    /**
     * Decodes as 26 ℃, automatic speed, up-down byte 00 (read as swinging), left-right 01
     * (swinging), off, power key and auto mode. getDefaultMap copies it into dev_state, since
     * every getter reads dev_state.
     */
    override fun getDefaultCmd() = getDefaultMap(cmd2map("1a010001000101"))


    override var deviceDescribe: DeviceDescribe? = object : DeviceDescribe {
        override fun onDescribe(): String {
            // When the unit is off, only 关 is returned. tempValue here is the clamped value. An
            // unmatched mode falls back to the 自动 text, while an unmatched speed shows its raw
            // code.
            if (!isOpen) return "关"
            return "开 温度:${tempValue} ℃ 风速:${when (volumeValue) {
                VOLUME_AUTOMATION  -> "自动"
                VOLUME_LOW         -> "低"
                VOLUME_MIDDLE      -> "中"
                VOLUME_HIGH        -> "高"
                else               -> "未知值:$volumeValue"
            }} 上下摆风:" +
                "${(if (upDownDirectionValue) "开" else "关")} " +
                "左右摆风:${(if (leftRightDirectionValue) "开" else "关")} " +
                "模式:${when (modeValue) {
                    MODE_AUTO          -> "自动"
                    MODE_COOL          -> "制冷"
                    MODE_DRY           -> "除湿"
                    MODE_AIR_SUPPLY    -> "送风"
                    MODE_HEAT          -> "制热"
                    else               -> "自动"
                }}"
        }
    }

    /**
     * Reads every field from the map's dev_state, not from cmd. A null map resets the fields to
     * the getters' defaults: off, temperature 0 (read as 16), auto speed, no swing, power key and
     * auto mode.
     */
    fun initData(cmd: HashMap<String, Any>?)  {
        isOpen = getOpenState(cmd)
        tempValue = getTempValue(cmd)
        volumeValue = getAirVolumeValue(cmd)
        upDownDirectionValue = getUpDownDirectionValue(cmd)
        leftRightDirectionValue = getLeftRightDirectionValue(cmd)
        keyValue = getKeyValue(cmd)
        modeValue = getModeValue(cmd)
    }

    /**
     * Builds the command in byte order. For example, on, 26 ℃, high speed, both swings fixed, auto
     * mode and key_type KEY_TEMP_ADD give "1a040100010601". The temperature part is always two
     * digits because tempValue reads clamped. key_type is inserted as given, so it must be two
     * characters to keep the mode byte in place.
     */
    fun getCmdStr(key_type: String): String {
        //温度+风速+上下摆风+左右摆风+开关+按键+模式
        return getTempCmd(tempValue) + getAirVolumeCmd(volumeValue) + getUpDownDirectionCmd(
            upDownDirectionValue) + getLeftRightDirectionCmd(leftRightDirectionValue) + getOpenStateCmd(
            isOpen) + key_type + getModeCmd(modeValue)
    }

}
