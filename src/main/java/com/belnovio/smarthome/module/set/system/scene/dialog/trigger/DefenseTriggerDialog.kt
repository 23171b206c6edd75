/*
 * Shows a centered DialogPlus where the user picks open, close or both as a defense trigger state,
 * and passes the chosen string to commit. Each state has a text box and an image box, which
 * clickOpen and clickClose keep in step while storing the choice in openIsCheck and closeIsCheck.
 * The commit button maps those two flags to OPEN, CLOSE or ALL. When isSafety is true, the cancel
 * area is dimmed and layoutNotClick is shown.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog.trigger

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.utils.ToastUtils
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

class DefenseTriggerDialog(context: Context, isSafety: Boolean, commit: (value: String) -> Unit) {
    val dialog: DialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_defense_trigger_onoff_state))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
    /**
     * Views are looked up lazily from the holder view, so dialog must already be built; declaring
     * it above these fields keeps that order.
     */
    private val vOpenText by lazy { dialog.holderView.findViewById<CheckBox>(R.id.vOpenText) }
    private val vOpenImg by lazy { dialog.holderView.findViewById<CheckBox>(R.id.vOpenImg) }
    private val vCloseText by lazy { dialog.holderView.findViewById<CheckBox>(R.id.vCloseText) }
    private val vCloseImg by lazy { dialog.holderView.findViewById<CheckBox>(R.id.vCloseImg) }
    private val layoutCancel by lazy { dialog.holderView.findViewById<RelativeLayout>(R.id.layoutCancel) }
    private val layoutNotClick by lazy { dialog.holderView.findViewById<RelativeLayout>(R.id.layoutNotClick) }
    private val vCommit by lazy { dialog.holderView.findViewById<TextView>(R.id.vCommit) }
    //open
    var openIsCheck = false
    //close
    var closeIsCheck = false

    init {
        // Starts with nothing selected, so committing at once shows the toast instead of calling
        // commit.
        clickOpen(false)
        clickClose(false)
        if (isSafety) layoutCancel.alpha = 0.5f
        layoutNotClick.visibility = if (isSafety) View.VISIBLE else View.GONE
        // Both boxes of a pair call the same helper. Its echo onto the partner box fires that
        // box's listener only if the box's state changes, so the pair settles after one round.
        vOpenText.setOnCheckedChangeListener { _, isChecked -> clickOpen(isChecked) }
        vOpenImg.setOnCheckedChangeListener { _, isChecked -> clickOpen(isChecked) }
        vCloseText.setOnCheckedChangeListener { _, isChecked -> clickClose(isChecked) }
        vCloseImg.setOnCheckedChangeListener { _, isChecked -> clickClose(isChecked) }
        vCommit.setOnClickListener {
            // Both flags give ALL, one flag gives OPEN or CLOSE, and neither gives an empty
            // string.
            val value =
                    if (openIsCheck && closeIsCheck) ALL
                    else if (openIsCheck && !closeIsCheck) OPEN
                    else if (!openIsCheck && closeIsCheck) CLOSE
                    else ""
            // With no state chosen, the dialog stays open and commit is not called.
            if (value.isEmpty()) {
                ToastUtils.showShortToast("请选择状态")
                return@setOnClickListener
            }
            commit(value)
            dialog.dismiss()
        }
    }

    private fun clickOpen(isCheck: Boolean) {
        openIsCheck = isCheck
        vOpenText.isChecked = isCheck
        vOpenImg.isChecked = isCheck
    }

    private fun clickClose(isCheck: Boolean) {
        closeIsCheck = isCheck
        vCloseText.isChecked = isCheck
        vCloseImg.isChecked = isCheck
    }

    companion object {
        const val OPEN = "open"
        const val CLOSE = "close"
        const val ALL = "all"
    }
}
