package com.belnovio.smarthome.bean.camera

/**
 * 摄像头在设备列表里的 mac 是 "camera" + 设备ID（CameraApi.add 加的前缀），这里取回设备ID。
 */
object CameraMode {

    /**
     * "camera12345" 得到 "12345"；没有前缀的原样返回，null 得到 ""。
     */
    fun getCmeraMac(mac: String?): String {
        return mac.orEmpty().removePrefix("camera")
    }
}
