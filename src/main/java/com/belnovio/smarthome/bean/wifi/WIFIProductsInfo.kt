package com.belnovio.smarthome.bean.wifi

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * WiFi 产品列表项
 */
class WIFIProductsInfo {
    @StringRes
    var resString: Int = 0
    @DrawableRes
    var resImage: Int = 0
    /**
     * DeviceEnum id of the product, e.g. "0E0101" for the WiFi socket.
     */
    var wifiDeviceType: String = ""
}
