package com.belnovio.smarthome.bean.device

/**
 * 设备信号响应结果
 */
data class DevSignalResResult(
        val mac: String,
        val signal: String
)
