/*
 * Shows a centered DialogPlus for choosing a device trigger state of open, close or both, then
 * passes the resulting string to commit and dismisses. A text box and an image box stand for each
 * state. clickOpen and clickClose set the matching flag and check both boxes of a pair together,
 * and the commit button turns the two flags into OPEN, CLOSE or ALL.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog.trigger

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.utils.ToastUtils
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

class DevTriggerONOFFDialog(context: Context, commit: (value: String) -> Unit) {
    val dialog: DialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_device_trigger_onoff_state))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
    private val vOpenText by lazy { dialog.holderView.findViewById<CheckBox>(R.id.vOpenText) }
    private val vOpenImg by lazy { dialog.holderView.findViewById<CheckBox>(R.id.vOpenImg) }
    /**
     * Unlike the open boxes, these are public. Checking one from outside still runs clickClose
     * through its listener.
     */
    val vCloseText by lazy { dialog.holderView.findViewById<CheckBox>(R.id.vCloseText) }
    val vCloseImg by lazy { dialog.holderView.findViewById<CheckBox>(R.id.vCloseImg) }
    private val vCommit by lazy { dialog.holderView.findViewById<TextView>(R.id.vCommit) }
    //open
    var openIsCheck = false
    //close
    var closeIsCheck = false

    init {
        // Clears both pairs before the listeners are attached, so no state is preselected.
        clickOpen(false)
        clickClose(false)
        vOpenText.setOnCheckedChangeListener { _, isChecked -> clickOpen(isChecked) }
        vOpenImg.setOnCheckedChangeListener { _, isChecked -> clickOpen(isChecked) }
        vCloseText.setOnCheckedChangeListener { _, isChecked -> clickClose(isChecked) }
        vCloseImg.setOnCheckedChangeListener { _, isChecked -> clickClose(isChecked) }
        vCommit.setOnClickListener {
            // Example: only the close pair checked gives CLOSE, and both pairs checked give ALL.
            val value =
                    if (openIsCheck && closeIsCheck) ALL
                    else if (openIsCheck && !closeIsCheck) OPEN
                    else if (!openIsCheck && closeIsCheck) CLOSE
                    else ""
            // An empty value means nothing was picked, so a short toast is shown and the dialog
            // remains open.
            if (value.isEmpty()) {
                ToastUtils.showShortToast("请选择状态")
                return@setOnClickListener
            }
            commit(value)
            dialog.dismiss()
        }
    }

    /**
     * Setting isChecked on the partner box re-enters this method through its listener. The loop
     * stops there because a box ignores an unchanged state.
     */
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
