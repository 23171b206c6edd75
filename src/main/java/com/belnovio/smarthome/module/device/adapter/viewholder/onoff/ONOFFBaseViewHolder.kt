/*
 * Extends the device holder's open-state drawing with an on/off line pair, so exactly one of
 * vLineON and vLineOFF shows after the base class runs.
 */
package com.belnovio.smarthome.module.device.adapter.viewholder.onoff

import android.view.View
import android.widget.ImageView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.viewholder.DeviceBaseViewHolder

open class ONOFFBaseViewHolder : DeviceBaseViewHolder {

    constructor(itemView: View) : super(itemView)

    override fun setOpenState(isOK: Boolean, device: LocalDevInfo) {
        super.setOpenState(isOK, device)

        // INVISIBLE rather than GONE keeps the hidden line's space, so the row layout does not
        // shift.
        itemView.findViewById<ImageView>(R.id.vLineOFF).visibility = if (!isOK) View.VISIBLE else View.INVISIBLE
        itemView.findViewById<ImageView>(R.id.vLineON).visibility = if (!isOK) View.INVISIBLE else View.VISIBLE

    }

}
