/*
 * Models an infrared-style remote whose commands are single button names stored under the "cmd"
 * key, with "key" used by the default command map. The describer turns the stored button name into
 * a "execute … key" text, first replacing a missing map or missing "cmd" entry with the KEY_NO
 * placeholder so the description comes out as a blank. Companion helpers read either key as a
 * string and build a one-entry button map.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceMode

class RemoteMode(device: LocalDevInfo) : DeviceMode() {

    /**
     * Writes the placeholder map back into device.cmd, so describing a device without a button
     * also changes its stored command.
     */
    override var deviceDescribe: DeviceDescribe? = object : DeviceDescribe {
        override fun onDescribe(): String {
            if (device.cmd == null) {
                device.cmd = getDefaultScenCmd()
            } else if (device.cmd!!.get(REQUEST_CMD) == null) {
                device.cmd = getDefaultScenCmd()
            }
            val keyStr = getSceneCmdKey(device.cmd)
            return getDescribeText(keyStr ?: "")
        }

    }

    companion object {

        /**
         * Two map keys: REQUEST is read by getCmdKey, while REQUEST_CMD holds the button for
         * scenes and descriptions.
         */
        const val REQUEST = "key"
        const val REQUEST_CMD = "cmd"

        //开关
        const val KEY_POWER = "on_off"
        //首页
        const val KEY_HOME = "home"
        //菜单
        const val KEY_MENU = "menu"
        //返回
        const val KEY_RETURN = "return"
        //OK
        const val KEY_OK = "ok"
        //方向 上、下、左、右
        const val KEY_DIRECT_UP = "direct_up"
        const val KEY_DIRECT_DOWN = "direct_down"
        const val KEY_DIRECT_LEFT = "direct_left"
        const val KEY_DIRECT_RIGHT = "direct_right"
        //音量
        const val KEY_VOICE_ADD = "voice_add"
        const val KEY_VOICE_SUB = "voice_sub"
        const val KEY_VOICE_NO = "voice_no"
        //频道
        const val KEY_CH_ADD = "ch_add"
        const val KEY_CH_SUB = "ch_sub"
        //删除
        const val KEY_DELETE = "delete"
        //暂停
        const val KEY_STOP = "stop"

        const val KEY_1 = "1"
        const val KEY_2 = "2"
        const val KEY_3 = "3"
        const val KEY_4 = "4"
        const val KEY_5 = "5"
        const val KEY_6 = "6"
        const val KEY_7 = "7"
        const val KEY_8 = "8"
        const val KEY_9 = "9"
        const val KEY_0 = "0"

        /**
         * Placeholder meaning no button is chosen; getDescribeText turns it into a single space.
         */
        const val KEY_NO = "key_no"

        /**
         * Any stored value is turned into text with toString; a null map or absent entry gives
         * null.
         */
        fun getCmdKey(map: HashMap<String, Any>?): String? {
            return if (map != null) {
                val key = map.get(REQUEST)
                key?.run { key.toString() }
            } else {
                null
            }
        }

        fun getSceneCmdKey(map: HashMap<String, Any>?): String? {
            return if (map != null) {
                val key = map.get(REQUEST_CMD)
                key?.run { key.toString() }
            } else {
                null
            }
        }

        /**
         * Only REQUEST_CMD is set, so getCmdKey returns null for this map.
         */
        fun getKeyMap(key: String): HashMap<String, Any> {
            val map = HashMap<String, Any>()
            map.put(REQUEST_CMD, key)
            return map
        }
    }

    /**
     * Fills both keys with the power button, unlike the scene default, which holds only KEY_NO.
     */
    override fun getDefaultCmd(): HashMap<String, Any> {
        var map = HashMap<String, Any>()
        map.put(REQUEST, KEY_POWER)
        map.put(REQUEST_CMD, KEY_POWER)
        return map
    }

    private fun getDefaultScenCmd(): HashMap<String, Any> {
        var map = HashMap<String, Any>()
        map.put(REQUEST_CMD, KEY_NO)
        return map
    }

    fun getDescribeText(key: String): String {
        // Returns a blank space instead of text so the placeholder shows no button name.
        if (key == KEY_NO) return " "
        val text = StringBuilder()
        text.append("执行 ").apply {
            val keyText = when (key) {
                KEY_POWER -> "开关"
                KEY_HOME -> "首页"
                KEY_MENU -> "菜单"
                KEY_RETURN -> "返回"
                KEY_OK -> "OK"
                KEY_DIRECT_UP -> "方向上"
                KEY_DIRECT_DOWN -> "方向下"
                KEY_DIRECT_LEFT -> "方向左"
                KEY_DIRECT_RIGHT -> "方向右"
                KEY_VOICE_ADD -> "音量+"
                KEY_VOICE_SUB -> "音量-"
                KEY_VOICE_NO -> "静音"
                KEY_CH_ADD -> "CH+"
                KEY_CH_SUB -> "CH-"
                KEY_DELETE -> "删除"
                KEY_STOP -> "暂停"
                KEY_1 -> "1"
                KEY_2 -> "2"
                KEY_3 -> "3"
                KEY_4 -> "4"
                KEY_5 -> "5"
                KEY_6 -> "6"
                KEY_7 -> "7"
                KEY_8 -> "8"
                KEY_9 -> "9"
                KEY_0 -> "0"
                else -> "未知指令"
            }
            append(keyText).append(" 按键")
        }
        return text.toString()
    }
}
