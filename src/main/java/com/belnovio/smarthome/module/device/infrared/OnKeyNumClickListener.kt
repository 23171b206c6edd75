/*
 * Callback contract that passes a key command string and an optional clicked view.
 */
package com.belnovio.smarthome.module.device.infrared

import android.view.View

interface OnKeyNumClickListener {
    fun onClick(cmd:String,view: View?)
}
