package com.belnovio.smarthome.bean.device

/**
 * 设备入网响应结果
 */
data class IntoNetResResult(
        val res: String
)
