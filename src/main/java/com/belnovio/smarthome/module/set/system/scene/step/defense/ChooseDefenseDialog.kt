/*
 * Offers the same three mode choices as a centred, full-width DialogPlus and reports the pick
 * through the commit callback instead of an activity result. The dialog and its views are declared
 * lazy, but init reads the views straight away, so the dialog is built during construction. A
 * click maps the clicked view's id to its code, calls commit and then dismisses. The dialog
 * property is public, so showing it is left to whoever holds this object.
 */
package com.belnovio.smarthome.module.set.system.scene.step.defense

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.defense.DefenseModeView

/**
 * @file :  [ChooseDefenseDialog]
 * @brief : 系统模式 Dialog
 * @details : Choose a SystemMode Dialog
 */
class ChooseDefenseDialog(context: Context, commit: (mode: String) -> Unit) {
    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_choose_defense))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()!!
    }

    private val vAtHome: DefenseModeView by lazy {
        dialog.holderView.findViewById<DefenseModeView>(R.id.vAtHome)
    }
    private val vLeaveHome: DefenseModeView by lazy {
        dialog.holderView.findViewById<DefenseModeView>(R.id.vLeaveHome)
    }
    private val vCancelDefense: DefenseModeView by lazy {
        dialog.holderView.findViewById<DefenseModeView>(R.id.vCancelDefense)
    }

    init {
        val listener = View.OnClickListener {
            // Uses the same codes as ChooseDefenseActivity; any other id would send an empty
            // string to commit.
            val mode = when (it.id) {
                R.id.vAtHome -> "0101"
                R.id.vLeaveHome -> "0102"
                R.id.vCancelDefense -> "0103"
                else -> ""
            }
            commit(mode)
            dialog.dismiss()
        }
        vAtHome.setOnClickListener(listener)
        vLeaveHome.setOnClickListener(listener)
        vCancelDefense.setOnClickListener(listener)
    }
}
