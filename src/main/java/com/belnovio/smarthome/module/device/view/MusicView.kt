/*
 * Music device view whose on/off button flips isOpen on each tap and then swaps the button image
 * to match the new value.
 */
package com.belnovio.smarthome.module.device.view

import android.content.Context
import android.widget.RelativeLayout

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout

import kotlinx.android.synthetic.main.view_device_music.view.*

class MusicView : RelativeLayout {


    var isOpen = false

    init {
        inflateLayout(R.layout.view_device_music)
        vOnOff.setOnClickListener {
            isOpen = !isOpen
            setOpenState(isOpen)
        }
    }

    constructor(context: Context) : super(context)

    // While open the button shows the suspend image, and while closed it shows the start image.
    private fun setOpenState(isOpen: Boolean) {
        vOnOff.setImageResource(if (isOpen) R.drawable.equipment_suspend_logo else R.drawable.equipment_start_logo)
    }

}
