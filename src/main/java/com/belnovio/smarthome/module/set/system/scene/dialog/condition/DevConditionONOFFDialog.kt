/*
 * Shows a centred on/off chooser for a device condition. Tapping vClose or vOpen first dismisses
 * the dialog, then passes false or true to commit. The caller gets one answer per tap, and the
 * dialog is already closed when it arrives.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog.condition

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

class DevConditionONOFFDialog(context: Context, commit: (Boolean) -> Unit) {

    val dialog: DialogPlus = DialogPlus
            .newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_device_choose_state))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()

    /**
     * Views are looked up lazily from the holder view, which exists only after dialog has been
     * created above.
     */
    private val vClose by lazy { dialog.holderView.findViewById<TextView>(R.id.vClose) }
    private val vOpen by lazy { dialog.holderView.findViewById<TextView>(R.id.vOpen) }

    init {
        vClose.setOnClickListener {
            dialog.dismiss()
            commit(false)
        }
        vOpen.setOnClickListener {
            dialog.dismiss()
            commit(true)
        }
    }

}
