package com.belnovio.smarthome.bean.wifi

/**
 * WiFi 插座配网回复 "wifiDeviceConfig" 的 data：设备的 mac
 */
class WiFiSocketInfo {
    var mac: String = ""
}
