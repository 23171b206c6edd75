/*
 * Shows a centred DialogPlus with a title, a text field, a close icon and a confirm button, and
 * hands the entered text to clickAfter. Init reads the lazy views, so the dialog is built during
 * construction. Init then fills in the title and the starting text. Close only dismisses, while
 * confirm reports the text first and then dismisses.
 */
package com.belnovio.smarthome.module.set.system.scene.step.defense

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
 * @file :  [EditMsgDialog]
 * @brief : 编辑内容 Dialog
 * @details : Edit Msg Dialog
 */
class EditMsgDialog(
    context: Context,
    text: String? = "",
    title: String = "",
    clickAfter: (msg: String) -> Unit
) {

    /**
     * Both sizes are WRAP_CONTENT, so the dialog takes the layout's own size.
     */
    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_room_manager_tower_update))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()!!
    }

    private val vTitle by lazy { dialog.holderView.findViewById<TextView>(R.id.vTowerTitle) }
    val vName by lazy { dialog.holderView.findViewById<EditText>(R.id.vEditText) }
    private val vConfirm by lazy { dialog.holderView.findViewById<TextView>(R.id.vConfirm) }
    private val vClose by lazy { dialog.holderView.findViewById<ImageView>(R.id.vClose) }

    init {
        // An empty title leaves the text that the layout already shows.
        if (title.isNotEmpty()) vTitle.text = title
        // A null text is treated as no text.
        vName.setText(text ?: "")
        vClose.setOnClickListener {
            dialog.dismiss()
        }
        vConfirm.setOnClickListener {
            clickAfter(vName.text.toString())
            dialog.dismiss()
        }
    }

    /**
     * Replaces the field's text after construction, and confirm reports whatever the field holds
     * at the moment of the click.
     */
    fun setContentText(content: String) = vName.setText(content)
}
