package com.belnovio.smarthome.bean.gateway

// 共享码
data class ShareResult(val rand_code: String)
