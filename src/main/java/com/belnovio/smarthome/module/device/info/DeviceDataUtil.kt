/*
 * Turns a device type id into its two icon drawables via DeviceEnum, using the NULL entry's icons
 * when no entry matches.
 */
package com.belnovio.smarthome.module.device.info

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.app.ActivityCompat

object DeviceDataUtil {

    fun getDeviceImag(type_id: String, context: Context): ArrayList<Drawable> {
        val deviceEnum = DeviceEnum.getDeviceEnum(type_id)
        var drawableA : Drawable? = null
        var drawableB : Drawable? = null
        if(deviceEnum == null) {
            drawableA = ActivityCompat.getDrawable(context, DeviceEnum.NULL.iconRes_0)
            drawableB = ActivityCompat.getDrawable(context, DeviceEnum.NULL.iconRes_1)
        } else{
            drawableA = ActivityCompat.getDrawable(context, deviceEnum.iconRes_0)
            drawableB = ActivityCompat.getDrawable(context, deviceEnum.iconRes_1)
        }
        // Index 0 holds iconRes_0 and index 1 holds iconRes_1; !! throws if either lookup yields
        // null.
        return arrayListOf(drawableA!!,drawableB!!)
    }


}
