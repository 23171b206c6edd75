/*
 * Holds shared string constants for share, upgrade, WiFi timer and infrared remote types, plus two
 * mutable counters.
 */
package com.belnovio.smarthome.utils

/**
 * 常量
 */
object ConstantUtils {
    /**
     * 长连接无数据的计次，收到任何数据清零
     */
    var unConnectToServerTimes = 0
    /**
     * A second mutable counter, shared app-wide because the object is a singleton.
     */
    var unWifiConnectToServerTimes = 0

    // 分享类型
    const val ZIGBEE_SHARE = "zigbee_share"
    const val WIFI_SHARE = "wifi_share"

    // 升级的设备类型
    const val DEVICE_WIFI = "device_wifi"
    const val DEVICE_ZIGBEE = "device_zigbee"

    // WiFi 定时类型：插座定时、灯光定时
    const val WIFI_TIME_TYPE_0 = "0"
    const val WIFI_TIME_TYPE_1 = "1"

    // 红外遥控类型
    const val REMOTE_TV = "remote_tv"
    const val REMOTE_COMMON = "remote_common"
}
