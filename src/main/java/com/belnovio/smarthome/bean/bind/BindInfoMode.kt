package com.belnovio.smarthome.bean.bind

import com.belnovio.smarthome.bean.device.DevListResult
import java.io.Serializable

/**
 * 多联绑定：一组联动的设备
 */
data class BindInfoMode(
        var bind_id: String = "",
        var bind_name: String = "",
        var dev_id_list: ArrayList<String> = arrayListOf(),
        var devList: ArrayList<DevListResult.DevListBean>? = null
) : Serializable
