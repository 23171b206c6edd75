/*
 * Holds a device's signal details. Only mac, the picture (read from JSON key "pic") and wuli_name
 * are constructor properties, so only they take part in data-class equality. The other nullable
 * fields are assigned afterwards.
 */
package com.belnovio.smarthome.bean.device

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * 设备信号信息
 */
data class DevSignalInfo(
        val mac: String,
        @SerializedName("pic")
        val mac_pic: String?,
        val wuli_name: String
) {
        /**
         * 设备ID
         */
        var dev_id: String? = null

        /**
         * 设备名称
         */
        var dev_name: String? = null

        /**
         * 区域id
         */
        var room_id: String? = null

        /**
         * 区域名称
         */
        var room_name: String? = null

        /**
         * 设备图片
         */
        var dev_pic: String? = null
        var signal: String? = null
        var devList: ArrayList<LocalDevInfo>? = null
}
