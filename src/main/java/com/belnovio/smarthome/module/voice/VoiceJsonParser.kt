package com.belnovio.smarthome.module.voice

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * 讯飞听写结果解析
 */
object VoiceJsonParser {

    /**
     * One dictation piece such as {"sn":1,"ws":[{"cw":[{"w":"打开"}]},{"cw":[{"w":"台灯"}]}]}
     * gives "打开台灯": the first candidate word of every segment, in order. Text that is not
     * such JSON gives what could be read of it, at worst "".
     */
    fun parseIatResult(json: String): String {
        val ret = StringBuffer()
        try {
            val joResult = JSONObject(JSONTokener(json))
            val words = joResult.optJSONArray("ws") ?: return ""
            for (i in 0 until words.length()) {
                // 转写结果词，默认使用第一个结果
                val items = words.getJSONObject(i).optJSONArray("cw") ?: continue
                if (items.length() > 0) {
                    ret.append(items.getJSONObject(0).optString("w"))
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ret.toString()
    }
}
