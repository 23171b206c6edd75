package com.belnovio.smarthome.bean.gateway

// 添加sn消息通知
data class AddSnNotifyResult(val sn: String)
