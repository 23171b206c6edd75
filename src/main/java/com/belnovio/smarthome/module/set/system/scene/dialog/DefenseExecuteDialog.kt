/*
 * A centered dialog whose layout has open and close labels. It exposes those labels and the dialog
 * itself, so the caller attaches the click handlers and shows or dismisses it.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

class DefenseExecuteDialog(context: Context) {

    private val dialog = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_defense_execute_state))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)  // or any custom width ie: 300
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)  // or any custom height ie: 300
            .setContentBackgroundResource(R.color.transparent)
            .create()

    /**
     * Looked up lazily from the holder view on first access, then cached.
     */
    val vOpen by lazy { dialog.holderView.findViewById<TextView>(R.id.vOpen) }
    val vClose by lazy { dialog.holderView.findViewById<TextView>(R.id.vClose) }

    fun getDialog() = dialog
}
