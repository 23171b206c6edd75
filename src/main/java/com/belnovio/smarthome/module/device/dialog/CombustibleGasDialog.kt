/*
 * Shows a bottom sheet with two image buttons that each send a command for one device. The dialog,
 * its view and the buttons are lazy, but init reads the buttons, so building this object also
 * builds the dialog. Each tap calls DeviceCmdApi.cmdRequest with the device's id and type and the
 * code "01" or "02". showDialog shows the dialog only when it is not already showing.
 */
package com.belnovio.smarthome.module.device.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi

class CombustibleGasDialog(context: Context, localDevInfo: LocalDevInfo) {

    private val dialog: DialogPlus by lazy {

        DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_combustible_gas_layout))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .setOnDismissListener {
            }
            .create()
    }

    private val holder: View by lazy {
        dialog.holderView
    }

    private val testFlammable: ImageView  by lazy{
        holder.findViewById<ImageView>(R.id.test_flammable)
    }

    private val policeFlammable: ImageView  by lazy{
        holder.findViewById<ImageView>(R.id.police_flammable)
    }



    init {
        testFlammable.setOnClickListener {
            // The dialog stays open after sending, and the id and type are read from localDevInfo
            // each time the button is tapped.
            DeviceCmdApi.cmdRequest(
                localDevInfo.devListBean.dev_id,
                localDevInfo.devListBean.dev_type,
                "01"
            )
        }
        policeFlammable.setOnClickListener {
            DeviceCmdApi.cmdRequest(
                localDevInfo.devListBean.dev_id,
                localDevInfo.devListBean.dev_type,
                "02"
            )
        }
    }

    fun showDialog(){
        // This guard keeps repeated calls from showing the same dialog twice.
        if(dialog.isShowing.not()){
            dialog.show()
        }
    }

}
