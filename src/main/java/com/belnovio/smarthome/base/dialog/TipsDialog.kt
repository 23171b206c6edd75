/*
 * Shows a centered, non-cancelable tip dialog with a message, a confirm button and a close icon,
 * and routes both buttons to the caller's callback or to a dismiss. The dialog and its views are
 * lazy, and the init block reads the title view first, which forces the dialog to be built before
 * any view lookup.
 */
package com.belnovio.smarthome.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.device.infrared.RemoteActivity

class TipsDialog(context: Context, tips: String, buttonStr :String ="", click: (DialogPlus) -> Unit) {

    /**
     * Built on first access, which is the title lookup in init, so every later view lookup finds
     * an existing holder view.
     */
    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.dialog_tips))
                .setGravity(Gravity.CENTER)
                .setContentWidth(WRAP_CONTENT)
                .setContentHeight(WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .setCancelable(false)
                .create()
    }

    private val vTowerTitle: TextView by lazy {
        dialog.holderView.findViewById<TextView>(R.id.vTowerTitle)
    }

    val vConfirm: TextView by lazy {
        dialog.holderView.findViewById<TextView>(R.id.vConfirm)
    }

    val vClose: ImageView by lazy {
        dialog.holderView.findViewById<ImageView>(R.id.vClose)
    }

    init {
        vTowerTitle.text = tips
        // With the default empty string, the button keeps the text set in the layout.
        if(buttonStr.isNotEmpty()){
            vConfirm.text = buttonStr
        }
        // Confirming does not dismiss by itself; the callback receives the dialog so it can
        // dismiss it.
        vConfirm.setOnClickListener {
            click(dialog)
        }
        vClose.setOnClickListener {
            // On the remote screen closing is handled by the same callback as confirming
            if(context is RemoteActivity){
                click(dialog)
            }else{
                dialog.dismiss()
            }

        }
    }

    /**
     * The views are already resolved by init, so the texts can be changed after construction.
     */
    fun setTipsText(tips: String){
        vTowerTitle.text = tips
    }

    fun setButtonText(buttonStr: String){
        vConfirm.text = buttonStr
    }
}
