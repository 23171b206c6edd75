/*
 * Holds one air-conditioner mode's icon resource, display name and mode code.
 */
package com.belnovio.smarthome.module.device.infrared.aircondition

import androidx.annotation.DrawableRes

/**
 * 空调模式：图标、名称和模式码（"01".."05"），由 AirConditionEnum 生成，AirExpandAdapter 显示
 */
class AirMode {
    @DrawableRes
    var iconRes: Int = 0
    var name: String = ""
    var mode: String = ""
}
