/*
 * Lists four air conditioner modes, each with a display title, an icon drawable and a two-digit
 * mode id. getAirMode copies these three values into a new AirMode object on every call.
 */
package com.belnovio.smarthome.module.device.infrared.aircondition

import androidx.annotation.DrawableRes
import com.belnovio.smarthome.R

enum class AirConditionEnum(val title: String, @DrawableRes val iconRes: Int, val modeId: String) {
    HEAT("制热", R.drawable.equipement_heating_logo, "05"),
    COOL("制冷", R.drawable.equipement_refrigeration_logo, "02"),
    DRY("除湿", R.drawable.equipment_dehumidify_logo, "03"),
    AUTO("自动", R.drawable.equipment_automated_logo, "01");

    fun getAirMode(): AirMode {
        return AirMode().also {
            it.iconRes = iconRes
            it.name = title
            it.mode = modeId
        }
    }

}
