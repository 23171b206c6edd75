/*
 * Holds the view-type ids that BigDeviceAdapter returns and then matches when creating views.
 */
package com.belnovio.smarthome.module.device

enum class BigDeviceEnum(val id: Int) {
    AIR_CONDITIONER(1),
    CENTER_AIR_CONDITIONER(3),
    MUSIC(2)
}
