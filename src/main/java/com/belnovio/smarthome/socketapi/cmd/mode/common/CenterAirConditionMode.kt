/*
 * Models a central air conditioner as a 20-character hex string made of ten two-character slots:
 * slot 2 is power, 4 is mode, 6 is fan volume, 8 is set temperature and 10 is room temperature.
 * The constructor fills device.cmd with a default map when it is null, then parses it through
 * initData into the mutable fields. getCmdStr writes those fields back in the same layout. The
 * companion helpers read single slots from any state map through takeIndexCmd and build the
 * per-field command strings.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import cn.talrarix.sourdough.etc.ALog
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe

class CenterAirConditionMode(val device: LocalDevInfo) : CommonMode() {

    var isOpen = false

    /**
     * When parsed, this gives power on, mode "01", volume "01", set temperature 0x10 = 16 and a
     * room slot of "00", which the getter lifts to 16.
     */
    private val defaultCmd = "00010001000100100000"

    var modeValue = MODE_AUTO
    var setVolumeValue = VOLUME_AUTOMATION
    /**
     * The clamp runs in the getter at read time, so the backing field keeps whatever was assigned;
     * a parsed 0x28 = 40 reads back as 30.
     */
    var setTempValue = 16//温度最小为16摄氏度，最大为30摄氏度
        get() {
            if (field < 16) return 16
            if (field > 30) return 30
            return field
        }
    /**
     * The same read-time clamp applies here, so a room slot of "00" reads as 16.
     */
    var roomTempValue = 16
        get() {
            if (field < 16) return 16
            if (field > 30) return 30
            return field
        }

    /**
     * A missing cmd is replaced on the device object itself before parsing, so the device
     * afterwards carries the default map.
     */
    init {
        if (device.cmd == null) {
            device.cmd = getDefaultCmd()
        }
        initData(device.cmd)
    }

    fun initData(map: HashMap<String, Any>?) {
        var cmdStr = defaultCmd
        // The map's string is used only when it has exactly the default's 20 characters; a null
        // map, a null string or any other length silently falls back to defaultCmd.
        if ((map != null && map.stateMap2stateStr() != null) && (map.stateMap2stateStr()!!.length == defaultCmd.length)) {
            cmdStr = map.stateMap2stateStr().orEmpty()
        }
        // These substring ranges are the same slots the companion reads with takeIndexCmd indexes
        // 2, 4, 6 and 8.
        isOpen = cmdStr.substring(2, 4) == ON_STATE
        modeValue = cmdStr.substring(6, 8)
        setVolumeValue = cmdStr.substring(10, 12)
        // Slots are parsed as hex, so "1e" gives 30; a slot that is not valid hex makes toInt
        // throw NumberFormatException out of the constructor.
        setTempValue = cmdStr.substring(14, 16).toInt(16)
        roomTempValue = cmdStr.substring(18, 20).toInt(16)
    }

    fun getOpenCmd(isOpen: Boolean) = "00" + if (isOpen) ON_STATE else OFF_STATE

    fun getModeCmd(mode: String) = "00" + mode

    fun getVolumeCmd(volume: String) = "00" + volume

    /**
     * Clamps to 16..30 and then formats as two lowercase hex digits, so 25 gives "0019" and 40
     * gives "001e".
     */
    fun getSetTempCmd(temp: Int): String {
        var tempValue = temp
        if (tempValue < 16) {
            tempValue = 16
        } else if (tempValue > 30) {
            tempValue = 30
        }
        val format = String.format("%02x", tempValue)
        return "00$format"
    }

    companion object {
        fun cmd2map(cmd: String) = cmd.cmd2map()

        const val FF = "ff"

        /**
         * A null map, a null string or the "ff" placeholder all give 0; any other non-hex slot
         * throws.
         */
        fun getTempValue(map: HashMap<String, Any>?): Int {
            if (map == null) return 0
            var str = map.stateMap2stateStr()
            return if (str != null) {
                val temp = takeIndexCmd(8, str)
                if (temp == FF) 0 else temp.toInt(16)
            } else {
                0
            }
        }

        /**
         * Unlike getSetTempCmd, this does not clamp, so a value above 255 would produce three hex
         * digits.
         */
        fun getTempCmd(tempValue: Int): String {
            val format = String.format("%02x", tempValue)
            return "00$format"
        }

        fun getAirVolumeValue(map: HashMap<String, Any>?): String {
            if (map == null) return VOLUME_AUTOMATION
            var str = map.stateMap2stateStr()
            return if (str != null) {
                takeIndexCmd(6, str)
            } else {
                VOLUME_AUTOMATION
            }
        }

        fun getAirVolumeCmd(volume: String) = "00" + volume

        fun getOpenState(map: HashMap<String, Any>?): Boolean {
            if (map == null) return false
            var str = map.stateMap2stateStr()
            return if (str != null) {
                takeIndexCmd(2, str) == ON_STATE
            } else {
                false
            }
        }

        fun getModeValue(map: HashMap<String, Any>?): String {
            if (map == null) return MODE_AUTO
            var str = map.stateMap2stateStr()
            // With no state string, "00" is used instead; takeIndexCmd cannot reach slot 4 in two
            // characters, so it logs the error and returns "00", which equals MODE_AUTO.
            str = str ?: MODE_AUTO
            return takeIndexCmd(4, str)
        }

        fun getModeCmd(mode: String) = "00" + mode

        fun getOpenStateCmd(openState: Boolean) = if (openState) "0001" else "0000"

        /**
         * 构造对应位（index）的数据
         * @param index 数据在返回值中的位置（1-7）
         * @param cmd 命令值
         */
        private fun impactCmd(index: Int, cmd: String): String {
            var cmdStr: String = ""

            for (i in 1..7) {
                cmdStr += if (i == index) {
                    cmd
                } else {
                    FF
                }
            }

            return cmdStr
        }

        private fun takeIndexCmd(index: Int, cmdAll: String): String {
            // Returns the 1-based two-char slot at chars 2i-2 and 2i-1, so index 2 of "00011a"
            // gives "01". An index outside 1..10 returns an empty string. A string too short for
            // the slot is logged and yields "00".
            var cmdStr: String = ""
            for (i in 1..10) {
                if (i == index) {
                    try {
                        cmdStr = cmdAll[2 * i - 2].toString() + cmdAll[2 * i - 1].toString()
                    } catch (e: Exception) {
                        ALog.e("AirConditionMode.Error===>$e")
                        return "00"
                    }
                }
            }
            return cmdStr
        }

        /**
         *
         00	自动
         01	制冷
         02	制热
         03	除湿
         04	送风
         */
        const val MODE_AUTO = "00"
        const val MODE_COOL = "01"
        const val MODE_HEAT = "02"
        const val MODE_DRY = "03"
        const val MODE_AIR_SUPPLY = "04"


        const val VOLUME_AUTOMATION = "00"
        const val VOLUME_LOW = "01"
        const val VOLUME_MIDDLE = "02"
        const val VOLUME_HIGH = "03"

        const val ON_STATE = "01"
        const val OFF_STATE = "00"
    }

    override fun getDefaultCmd() = getDefaultMap(cmd2map(defaultCmd))

    /**
     * An unknown mode is described as automatic, but an unknown volume is shown with its raw code;
     * the text also repeats the raw volume code before its label.
     */
    override var deviceDescribe: DeviceDescribe? = object : DeviceDescribe {
        override fun onDescribe(): String {
            return if (isOpen) {
                val sMode = when (modeValue) {
                    MODE_AUTO ->
                        "自动"
                    MODE_COOL ->
                        "制冷"
                    MODE_HEAT ->
                        "制热"
                    MODE_DRY ->
                        "除湿"
                    MODE_AIR_SUPPLY ->
                        "送风"
                    else ->
                        "自动"
                }

                val sVolume = when (setVolumeValue) {
                    VOLUME_AUTOMATION ->
                        "自动"
                    VOLUME_LOW ->
                        "低"
                    VOLUME_MIDDLE ->
                        "中"
                    VOLUME_HIGH ->
                        "高"
                    else ->
                        "未知值:" + setVolumeValue
                }
                "开 温度:$setTempValue 风量:$setVolumeValue $sVolume 模式$sMode"
            } else {
                "关"
            }
        }

    }



    /**
     * Joins five four-character groups into 20 characters: power, mode, volume, set temperature
     * (clamped by the getter) and a fixed "0000" in the room slot. With the default fields (on,
     * cool, low, 16) the result equals defaultCmd exactly.
     */
    fun getCmdStr(): String {
        return getOpenStateCmd(this.isOpen) + Companion.getModeCmd(modeValue) + getAirVolumeCmd(setVolumeValue) + getTempCmd(setTempValue) + "0000"
    }
}
