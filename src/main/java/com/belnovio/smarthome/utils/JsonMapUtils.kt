/*
 * Converts the top-level members of a JSON object string into a HashMap, one entry per key.
 */
package com.belnovio.smarthome.utils

import org.json.JSONException
import org.json.JSONObject

object JsonMapUtils {
    /**
     * JSON字符串转HashMap
     * @param json
     * @return
     */
    @Throws(JSONException::class)
    fun toHashMap(json: String): HashMap<String, Any> {
        val data: HashMap<String, Any> = HashMap()
        //将json字符串转换成jsonObject
        val jsonObject = JSONObject(json)
        val it = jsonObject.keys()
        //遍历jsonObject数据，添加到Map对象
        while (it.hasNext()) {
            val key = it.next().toString()
            // Values are stored unconverted: nested objects stay JSONObject, arrays JSONArray, and
            // JSON null JSONObject.NULL.
            val value = jsonObject.get(key)
            data.put(key, value)
        }
        return data
    }

}
