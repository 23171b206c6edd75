/*
 * Shows a translucent tip dialog with a success or error icon and a message set when it is shown.
 * The constructor sets the layout and picks the icon. Each show overload sets the text and then
 * displays the dialog.
 */
package com.belnovio.smarthome.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.belnovio.smarthome.R

class SuccessTipsDialog(context: Context, isSuccess: Boolean = true) {
    private val mDialog by lazy { Dialog(context, R.style.dialog_translucent) }
    //成功失败图标
    private val vSuccess by lazy { mDialog.findViewById<ImageView>(R.id.vSuccess) }

    //提示标题
    private val vTitle by lazy { mDialog.findViewById<TextView>(R.id.vTitle) }

    //关闭按钮
    val vClose by lazy { mDialog.findViewById<ImageView>(R.id.vClose) }

    //确定按钮
    val vConfirm by lazy { mDialog.findViewById<TextView>(R.id.vConfirm) }

    init {
        // Android requires window features to be requested before content is added, so this comes
        // before setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_success_tips)
        // Runs after setContentView, because the lazy findViewById lookups return views only once
        // the layout is set.
        isSuccess(isSuccess)
    }

    private fun isSuccess(success: Boolean) = apply {
        vSuccess.setImageResource(if (success) R.drawable.icon_opration_succeed else R.drawable.icon_opration_error)
    }

    fun show(hint: String) {
        vTitle.text = hint
        mDialog.show()
    }

    /**
     * Takes a string resource id rather than literal text.
     */
    fun show(hint: Int) {
        vTitle.setText(hint)
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }

    fun cancel() {
        mDialog.cancel()
    }

    fun isShowing(): Boolean{
        return mDialog.isShowing
    }
}
