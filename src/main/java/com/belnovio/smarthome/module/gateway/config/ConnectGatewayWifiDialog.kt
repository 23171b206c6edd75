/*
 * Builds a centered, non-cancelable DialogPlus from the gateway Wi-Fi tips layout. On construction
 * it fills in the second tip line and makes both the confirm text and the close icon dismiss the
 * dialog; callers show it through the dialog property.
 */
package com.belnovio.smarthome.module.gateway.config

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

class ConnectGatewayWifiDialog(context: Context) {

    /**
     * Although lazy, this is created inside the constructor, because init reads vTipsTwo, which
     * reads holder, which in turn reads this property.
     */
    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.dialog_connect_gateway_wifi_tips))
                .setGravity(Gravity.CENTER)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .setCancelable(false)
                .create()
    }
    private val holder by lazy { dialog.holderView }
    private val vTipsTwo by lazy { holder.findViewById<TextView>(R.id.vTipsTwo) }
    private val vConfirm by lazy { holder.findViewById<TextView>(R.id.vConfirm) }
    private val vClose by lazy { holder.findViewById<ImageView>(R.id.vClose) }

    init {
        val strBefore = context.resources.getString(R.string.gateway_config_internet_config_dialog_tips_content_2_before)
        val wifiName = context.resources.getString(R.string.gateway_config_internet_config_wifi_name)
        val strAfter = context.resources.getString(R.string.gateway_config_internet_config_dialog_tips_content_2_after)
        // With before = A, wifi name = B and after = C, the text becomes A"B"C, with the name
        // wrapped in literal double quotes.
        vTipsTwo.text = "${strBefore}\"${wifiName}\"${strAfter}"

        vConfirm.setOnClickListener { dialog.dismiss() }
        vClose.setOnClickListener { dialog.dismiss() }
    }
}
