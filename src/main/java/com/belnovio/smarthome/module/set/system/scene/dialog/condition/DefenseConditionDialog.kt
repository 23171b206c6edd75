/*
 * Shows a centred two-choice dialog for a defense condition. Tapping vClose passes false to commit
 * and tapping vOpen passes true. Neither handler dismisses the dialog, so the caller closes it
 * through the public dialog field.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog.condition

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

class DefenseConditionDialog(context: Context, commit: (Boolean) -> Unit) {

    val dialog: DialogPlus = DialogPlus
            .newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_defense_device_choose_state))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()

    private val vClose by lazy { dialog.holderView.findViewById<TextView>(R.id.vClose) }
    private val vOpen by lazy { dialog.holderView.findViewById<TextView>(R.id.vOpen) }

    /**
     * The lazy views resolve here after dialog is built, because Kotlin initialises properties and
     * init blocks in declaration order.
     */
    init {
        vClose.setOnClickListener { commit(false) }
        vOpen.setOnClickListener { commit(true) }
    }
}
