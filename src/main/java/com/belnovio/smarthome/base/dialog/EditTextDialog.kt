/*
 * Shows a centered single-line input dialog, filled in with text, and passes the edited string to
 * clickAfter when confirm is tapped. The constructor's init block reads the lazy views, which
 * builds the dialog and wires the buttons. show() then focuses the field and forces the soft
 * keyboard open, and the dismiss listener hides the keyboard again.
 */
package com.belnovio.smarthome.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

/**
 * 单行输入编辑框
 */
class EditTextDialog(
    context: Context,
    text: String? = "",
    title: String = "",
    clickAfter: (String) -> Unit
) {

    /**
     * Shared by show(), which opens the keyboard, and the dismiss listener, which closes it.
     */
    private val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    //init对话框
    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_room_manager_tower_update))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)

            .setOnDismissListener {
                // HIDE_NOT_ALWAYS hides the keyboard opened by SHOW_FORCED in show(), so it does
                // not stay up once the dialog is gone.
                if (inputManager.isActive)
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            .create()
    }
    val vTitle by lazy { dialog.holderView.findViewById<TextView>(R.id.vTowerTitle) }

    /**
     * 输入框
     */
    val vName by lazy { dialog.holderView.findViewById<EditText>(R.id.vEditText) }

    /**
     * 确认按钮
     */
    val vConfirm by lazy { dialog.holderView.findViewById<TextView>(R.id.vConfirm) }

    /**
     * 关闭按钮
     */
    val vClose by lazy { dialog.holderView.findViewById<ImageView>(R.id.vClose) }


    init {
        // An empty title keeps whatever title text the layout already has.
        if (title.isNotEmpty()) vTitle.text = title
        // A null text is shown as an empty field.
        vName.setText(text ?: "")
        vClose.setOnClickListener { dialog.dismiss() }
        vConfirm.setOnClickListener {
            // The raw field text is passed on, so an empty field gives "".
            clickAfter.invoke(vName.text.toString())
            dialog.dismiss()
        }
    }

    fun show() {
        dialog.show()
        // Puts the cursor after the filled-in text; for example, "Room" gives selection 4.
        vName.setSelection(vName.text.length)
        vName.setFocusable(true)
        vName.setFocusableInTouchMode(true)
        vName.requestFocus()
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED)
    }
}
