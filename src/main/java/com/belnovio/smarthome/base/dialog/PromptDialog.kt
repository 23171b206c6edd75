/*
 * Shows a centered message dialog with an optional title and button label, and closes it when the
 * button is tapped. The dialog is created eagerly, and its views are looked up right after, so all
 * the text can be set in init before the caller shows the dialog.
 */
package com.belnovio.smarthome.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

class PromptDialog(context: Context, content: String, title: String = "", butText: String = "") {

    /**
     * Created eagerly, so the view lookups below can read holderView at construction.
     */
    val dialog: DialogPlus = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_prompt_confirm))
        .setGravity(Gravity.CENTER)
        .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentBackgroundResource(R.drawable.dialog_operation_confirm_background)
        .create()

    private val layout: LinearLayout = dialog.holderView.findViewById(R.id.vPromptLayout)
    private val vTitle: TextView = dialog.holderView.findViewById(R.id.vTitle)
    private val vContent: TextView = dialog.holderView.findViewById(R.id.vContent)
    private val vOK: TextView = dialog.holderView.findViewById(R.id.vOK)

    init {
        // The title row is made visible only when a title is given; otherwise it keeps the
        // layout's own visibility.
        if (title.length > 0) {
            vTitle.text = title
            layout.visibility = View.VISIBLE
        }
        // An empty content or button label leaves the layout's default text.
        if (content.length > 0) {
            vContent.text = content
        }
        if (butText.length > 0) {
            vOK.text = butText
        }
        // The button only dismisses, so the caller gets no result from it.
        vOK.setOnClickListener {
            dialog.dismiss()
        }
    }
}
