/*
 * Encodes and describes a colour light whose value is one eight-character hex string: six colour
 * digits, then two brightness digits from 00 to ff. Companion helpers build that string from a
 * colour and a 0–1 brightness. They also parse colour and brightness back out of a device map,
 * falling back to "000000" and 0 when the value is missing or too short. An instance reads colour
 * and brightness once at construction, rebuilds the string through cmdStr and describes itself as
 * an add/sub step or as on/off with a percentage.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DevTriggerDescribe
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe
import kotlin.math.roundToInt

class RGBwMode(val devInfo:LocalDevInfo) : CommonMode(), DeviceDescribe {

    /**
     * The instance is its own describer, so describing the device runs the onDescribe below.
     */
    override var deviceDescribe: DeviceDescribe? = this

    /**
     * The "all" value gets the both-ways text; any other value picks the open or close text by its
     * brightness digits; a null value gives an empty string.
     */
    override var devTriggerDescribe: DevTriggerDescribe? = object : DevTriggerDescribe {
        override fun onDescribe(): String {
            val cmd = stateMap2stateStr(devInfo.cmd)
            return if (cmd != null) {
                when(cmd){
                    TRIGGER_ALL -> "开启和关闭时触发"
                    else -> if(isOpen(devInfo.cmd)) "开启时触发" else "关闭时触发"
                }
            } else {
                ""
            }
        }

    }

    /**
     * Both are read once from devInfo.cmd, so later changes to that map do not reach them;
     * onDescribe and cmdStr use these fields.
     */
    var color:String = getColor(devInfo.cmd)
    var light:Float = getLight(devInfo.cmd)

    override fun getDefaultCmd(): HashMap<String, Any> {
        // Colour FFFFFF with brightness 0 encodes as "FFFFFF00", which isOpen treats as off.
        return getDefaultMap(cmd(DEFAULT_COLOR,0f))
    }

    val cmdStr:String
    get() {
        return color + getLightStr(light)
    }

    /**
     * An add or sub value takes priority over the on/off text built from the light field.
     */
    override fun onDescribe(): String {
        val open = if(light!=0f) "开" else "关"
        // A light of 0.5 shows as 50%.
        val lightText = if(light!=0f) "亮度为" + (light * 100).roundToInt() + "%" else ""
        val addOrSubStr:String = isAddOrSub(devInfo.cmd)
        return if(addOrSubStr.isNotEmpty()){
            when(addOrSubStr){
                ADD -> "增加10%"
                SUB -> "减少10%"
                else -> ""
            }

        } else {
            "$open $lightText"
        }

    }

    companion object {
        const val OPEN = "FF"
        const val CLOSE = "00"
        const val TRIGGER_ALL = "all"
        const val ADD = "add"
        const val SUB = "sub"
        const val DEFAULT_COLOR = "FFFFFF"


        /**
         * Returns ADD or SUB only when the whole value equals one of them, else an empty string.
         */
        fun isAddOrSub(cmd:HashMap<String,Any>?):String{
            if(cmd == null || cmd.size == 0) return ""
            val cmdStr:String = stateMap2stateStr(cmd)?:""
            return when(cmdStr){
                ADD -> ADD
                SUB -> SUB
                else -> ""
            }
        }

        /**
         * 生成的值为8位: 前6位为color色值，后2位为亮度,亮度范围0x00-0xff(十进制0-255)
         */
        fun cmd(color: String,process:Float,key:String = "cmd") : HashMap<String,Any>{
            // A process of 0 to 1 maps to 00–ff, truncated and in lowercase, e.g. 0.5 gives 127,
            // then "7f".
            val lightStr = String.format("%02x",(process*255).toInt())
            return if(key == "cmd"){
                cmd2map(color + lightStr)
            } else {
                state2map(color + lightStr)
            }
        }

        fun state(color: String,process: Float) : HashMap<String,Any>{
            return cmd(color,process,"dev_state")
        }

        /**
         * A non-empty isAddStr replaces the colour and brightness value entirely, e.g. ADD gives
         * the value "add".
         */
        fun sceneCmd(color: String,process: Float,isAddStr:String):HashMap<String,Any>{
            return if(isAddStr.isNotEmpty()){
                cmd2map(isAddStr)
            } else{
                cmd(color,process)
            }
        }

        fun isOpen(map:HashMap<String,Any>?):Boolean{
            if(map!=null){
                val statusStr = stateMap2stateStr(map)
                // Only eight-character values are parsed; "add", "sub" or a short value count as
                // off.
                if(statusStr!= null && statusStr.length == 8){
                    val lightStr = statusStr.substring(statusStr.length-2,statusStr.length)
                    val lightInt = Integer.parseInt(lightStr,16)
                    return lightInt>0
                }
            }
            return false
        }

        fun getColor(map:HashMap<String,Any>?):String{
            if(map == null || map.size==0) return  "000000"
            val stringCmd = stateMap2stateStr(map)
            if(stringCmd == null || stringCmd.isEmpty()) return  "000000"
            // Values shorter than six characters, such as "add", fall into the catch and give
            // "000000".
            return try {
                stringCmd.substring(0,6)
            } catch (e:java.lang.StringIndexOutOfBoundsException){
                "000000"
            }
        }

        fun getColor(cmdValue:String?):String{
            if(cmdValue == null || cmdValue.isEmpty()) return  "000000"
            return try {
                cmdValue.substring(0,6)
            } catch (e:java.lang.StringIndexOutOfBoundsException){
                "000000"
            }
        }

        fun getLight(map:HashMap<String,Any>?):Float{
            if(map == null || map.size==0) return 0f
            val cmdValue = stateMap2stateStr(map)
            return getLight(cmdValue)
        }

        fun getLight(cmdValue:String?):Float{
            if(cmdValue == null || cmdValue.isEmpty()) return 0f
            return try {
                // "FFFFFF7f" gives "7f", so 127/255 = 0.498, rounded to 0.5; a six-character value
                // gives an empty substring, which the NumberFormatException branch turns into 0.
                val lightStr = cmdValue.substring(6,cmdValue.length)
                val lightInt = Integer.parseInt(lightStr,16)
                val lightFloat = lightInt/255f
                // Keeps two decimals so a value written by cmd reads back as a round percentage.
                val lightOff100 = (lightFloat * 100).roundToInt()
                (lightOff100 / 100f)
            } catch (e:java.lang.StringIndexOutOfBoundsException){
                0f
            } catch (e:java.lang.NumberFormatException){
                0f
            }
        }

        fun getLightStr(light:Float):String{
            // Uses the same truncating conversion as cmd, so light 0.5 becomes "7f".
            return String.format("%02x",(light*255).toInt())
        }

        fun trigger(triggerCmdStr:String):HashMap<String,Any>{
            return state2map(triggerCmdStr)
        }
    }
}
