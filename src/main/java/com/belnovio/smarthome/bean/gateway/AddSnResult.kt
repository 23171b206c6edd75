package com.belnovio.smarthome.bean.gateway

// 添加sn码
data class AddSnResult(val sn: String)
