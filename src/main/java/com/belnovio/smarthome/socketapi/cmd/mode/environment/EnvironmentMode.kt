/*
 * Turns one environment-sensor device's stored command into a trigger condition that can be shown
 * on screen and sent back. The init block reads the device's cmd into data and level. It then
 * picks a setter by device type, and the setter fills levelText and dataText. The two describer
 * objects read those fields only when called, to build display text. getDefaultCmd and state turn
 * data and level back into a map keyed by state_data and state_level.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.environment

import cn.talrarix.sourdough.http.fromJson
import cn.talrarix.sourdough.http.toJson
import com.blankj.utilcode.utils.ToastUtils
import com.google.gson.JsonSyntaxException
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.environment.EnvironmentResult
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DevTriggerDescribe
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe
import java.io.IOException

class EnvironmentMode(val devInfo:LocalDevInfo) : CommonMode() {

    override var deviceDescribe: DeviceDescribe? = object : DeviceDescribe {
        // Temperature devices describe by threshold. For example, data "+25" gives "大于25℃", and
        // data "-5" gives "小于5℃". Any first character other than SECTION_BIG is read as "less
        // than". Data of one character or less gives an error-format message. Every other device
        // type returns levelText, which init has already set.
        override fun onDescribe(): String =
            if (devInfo.devListBean.dev_type == DeviceEnum.TEMPERATURE.id) {
                // data is a section sign ("+" or "-") followed by the temperature
                if(data.length>1)
                    data.substring(0,1).let {
                        val s: String = if (it == SECTION_BIG) "大于" else "小于"
                        s+data.substring(1,data.length)+UNIT_TEMP
                    } else  {"错误触发源格式：$data"}
            } else {
                levelText
            }
    }

    override var devTriggerDescribe: DevTriggerDescribe? = object : DevTriggerDescribe {
        override fun onDescribe(): String {
            // Adds "触发" to the device description. If deviceDescribe has been set to null, "未知"
            // takes its place.
            return "${deviceDescribe?.onDescribe()?:"未知"}触发"
        }

    }

    /**
     * Holds the raw state_data value from the cmd, for example "+25". It stays "0" when there is
     * no cmd or the cmd can't be parsed.
     */
    var data: String="0"
    var dataText: String="0"

    /**
     * The display label for the level. init overwrites it, and a device type with no matching
     * table gets "未定义".
     */
    var levelText: String="未获取"

    var level: String="未获取"

    /**
     * Always sends both keys, using whatever data and level hold now, including their defaults.
     */
    override fun getDefaultCmd(): HashMap<String, Any> {
        return hashMapOf<String, Any>().apply {
            this[KEY_DATA] = data
            this[KEY_LEVEL] = level
        }
    }

    companion object {
        const val KEY_DATA = "state_data"
        const val KEY_LEVEL = "state_level"

        const val K_LEVEL_1 = "1"
        const val K_LEVEL_2 = "2"
        const val K_LEVEL_3 = "3"
        const val K_LEVEL_4 = "4"
        const val K_LEVEL_5 = "5"

        const val SECTION_BIG = "+"
        const val SECTION_SMALL = "-"

        const val UNIT_PM = "."
        const val UNIT_TEMP = "℃"
        const val UNIT_LIGHT = "."
        const val UNIT_HUMIDITY = "."
        const val UNIT_METHANAL = "."

        /**
         * Puts in only the arguments that are not null. For example, state(null, "+30") returns a
         * map holding only state_data = "+30".
         */
        fun state(level: String?, data: String?): HashMap<String, Any> {
            val cmd = HashMap<String, Any>()
            level?.let { cmd[KEY_LEVEL]=level }
            data?.let { cmd[KEY_DATA]=data }
            return cmd
        }
    }

    /**
     * Does the same type-to-table lookup as init, but reads and changes no fields. This lets
     * callers label any level for any type.
     */
    fun getLevelText(dev_type:String, level:String):String{
       return  if (dev_type == DeviceEnum.AIR_QUALITY_INSPECTION.id) {
           getPMLevelText(level)
       } else if (dev_type == DeviceEnum.LUMINANCE_TRANSDUCER.id) {
           getLightLevelText(level)
       } else if (dev_type == DeviceEnum.TEMPERATURE.id) {
           getTempLevelText(level)
       } else if (dev_type == DeviceEnum.HUMIDITY.id) {
           getHumidityLevelText(level)
       } else if (dev_type == DeviceEnum.METHANAL.id) {
           getMethanalLevelText(level)
       } else if(dev_type == DeviceEnum.TVOC_AIR_QUALITY.id) {
           getTVOCLevelText(level)
       }else{
           "未定义"
       }
    }

    /**
     * Runs after the field initializers above, so data, level and levelText already hold their
     * defaults here. The cmd is turned to JSON and then parsed into EnvironmentResult.
     */
    init {
        try {
            var result: EnvironmentResult? = null
            if (devInfo.cmd != null) {
                result = EnvironmentResult::class.fromJson(devInfo.cmd!!.toJson())
            }
            data = result?.state_data ?: data
            // If state_level is missing, level falls back to levelText, which is still "未获取" at
            // this point. That value matches no level key, so the label becomes "未定义".
            level = result?.state_level ?: levelText
        } catch (e: JsonSyntaxException) {
            // After a parse failure, data and level keep their defaults, and the type dispatch
            // below still runs. An IOException is ignored in the same way, but no toast is shown.
            ToastUtils.showShortToast("${devInfo.devListBean.dev_name}指令异常")
        } catch (e: IOException) {
        }
        // Only a matching type sets dataText. For an unknown type, dataText stays "0".
        val dev_type=devInfo.devListBean.dev_type
        if (dev_type == DeviceEnum.AIR_QUALITY_INSPECTION.id) {
            setPMLevel(level)
        } else if (dev_type == DeviceEnum.LUMINANCE_TRANSDUCER.id) {
            setLightLevel(level)
        } else if (dev_type == DeviceEnum.TEMPERATURE.id) {
            setTempLevel(level)
        } else if (dev_type == DeviceEnum.HUMIDITY.id) {
            setHumidityLevel(level)
        } else if (dev_type == DeviceEnum.METHANAL.id) {
            setMethanalLevel(level)
        } else if(dev_type == DeviceEnum.TVOC_AIR_QUALITY.id) {
            setTVOCLevel(level)
        } else {
            levelText = "未定义"
        }
    }

    /**
     * Keys "1" to "5" map to five grades, and any other key maps to "未定义". The other tables follow
     * the same rule.
     */
    private fun getPMLevelText(level:String):String{
        return when(level){
             K_LEVEL_1 -> "优"
             K_LEVEL_2 -> "良"
             K_LEVEL_3 -> "轻度"
             K_LEVEL_4 -> "中度"
             K_LEVEL_5 ->"重度"
            else -> "未定义"
        }
    }

    private fun setPMLevel(level: String){
        levelText = getPMLevelText(level)
        dataText = data+UNIT_PM
    }

    private fun getTempLevelText(level:String):String{
        return when(level){
            K_LEVEL_1 ->"寒冷"
            K_LEVEL_2->"冷"
            K_LEVEL_3->"适宜"
            K_LEVEL_4->"热"
            K_LEVEL_5->"炎热"
            else -> "未定义"

        }
    }

    private fun setTempLevel(level: String){
        levelText =  getTempLevelText(level)
        // The sign is kept in dataText, so data "+25" becomes "+25℃".
        dataText = data+UNIT_TEMP
    }

    private fun getLightLevelText(level:String):String{
        return when(level){
            K_LEVEL_1 ->"暗"
            K_LEVEL_2->"昏暗"
            K_LEVEL_3->"正常"
            K_LEVEL_4->"亮"
            K_LEVEL_5->"高亮"
            else -> "未定义"

        }
    }

    private fun setLightLevel(level: String){
        levelText =  getLightLevelText(level)
        dataText = data+UNIT_LIGHT
    }

    private fun getHumidityLevelText(level: String):String{
        return when(level) {
            K_LEVEL_1->"干燥"
            K_LEVEL_2->"偏干"
            K_LEVEL_3->"适宜"
            K_LEVEL_4->"偏湿"
            K_LEVEL_5->"潮湿"
            else -> "未定义"
        }
    }

    private fun setHumidityLevel(level: String){
        levelText =  getHumidityLevelText(level)
        dataText = data+UNIT_HUMIDITY
    }

    private fun getMethanalLevelText(level:String):String{
        return when(level) {
            K_LEVEL_1->"正常"
            K_LEVEL_2->"轻微"
            K_LEVEL_3->"偏低"
            K_LEVEL_4->"偏高"
            K_LEVEL_5->"严重"
            else -> "未定义"
        }
    }

    /**
     * Uses the same five labels as the PM table.
     */
    private fun getTVOCLevelText(level:String): String{
        return when(level) {
            K_LEVEL_1->"优"
            K_LEVEL_2->"良"
            K_LEVEL_3->"轻度"
            K_LEVEL_4->"中度"
            K_LEVEL_5->"重度"
            else -> "未定义"
        }
    }

    private fun setMethanalLevel(level: String){
        levelText =  getMethanalLevelText(level)
        dataText = data+UNIT_METHANAL
    }

    private fun setTVOCLevel(level: String){
        levelText = getTVOCLevelText(level)
        // dataText gets the same suffix constant that setMethanalLevel uses.
        dataText = data+UNIT_METHANAL
    }
}
