/*
 * Shows a centered dialog with two text fields and hands both entered strings to clickAfter when
 * confirm is tapped. The dialog is built lazily, but init reads vClose and vConfirm, so it is
 * created during construction. The close button and the confirm button both dismiss the dialog,
 * and only confirm calls the callback.
 */
package com.belnovio.smarthome.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

/**
 * 两行输入编辑框
 */
class InputTwoLineDialog(context: Context, clickAfter: (String, String) -> Unit) {

    //init对话框
    val dialog: DialogPlus by lazy {
        // The lazy views below call dialog.holderView, so this builder runs the first time any of
        // them is read.
        DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_input_tow_line))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
    }

    /**
     * 标题1
     */
    val vTitleOne by lazy { dialog.holderView.findViewById<TextView>(R.id.vTitleOne) }

    /**
     * 标题2
     */
    val vTitleTwo by lazy { dialog.holderView.findViewById<TextView>(R.id.vTitleTwo) }

    /**
     * 输入框1
     */
    val vNameOne by lazy { dialog.holderView.findViewById<EditText>(R.id.vNameOne) }

    /**
     * 输入框2
     */
    private val vNameTwo by lazy { dialog.holderView.findViewById<EditText>(R.id.vNameTwo) }

    /**
     * 确认按钮
     */
    val vConfirm by lazy { dialog.holderView.findViewById<TextView>(R.id.vConfirm) }

    /**
     * 关闭按钮
     */
    val vClose by lazy { dialog.holderView.findViewById<ImageView>(R.id.vClose) }


    /**
     * Listeners are attached here, at construction. Callers still have to call dialog.show()
     * themselves.
     */
    init {
        vClose.setOnClickListener { dialog.dismiss() }
        vConfirm.setOnClickListener {
            // Values are passed in field order, first then second. An empty field gives "", and
            // the text is not trimmed or checked.
            clickAfter.invoke(vNameOne.text.toString(), vNameTwo.text.toString())
            dialog.dismiss()
        }
    }

}
