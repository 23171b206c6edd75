/*
 * Shows a centred, content-sized DialogPlus with two text fields, puts brand in the first one, and
 * passes both texts to clickAfter when the user confirms. The dialog and its views are lazy, but
 * init reads them, so the dialog is built as soon as the object is constructed. The class only
 * wires the dialog up; showing it is left to whoever reads dialog. Close dismisses it without
 * calling back.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.content.Context
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

class BrandTypeInputDialog(context: Context, brand: String, clickAfter: (brand: String, type: String) -> Unit) {

    val dialog by lazy {
        DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.dialog_infrared_brand_type_input))
                .setGravity(Gravity.CENTER)
                .setContentWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
                .setContentHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
    }
    private val vNameOne by lazy {
        dialog.holderView.findViewById<EditText>(R.id.vNameOne)
    }
    private val vNameTwo by lazy {
        dialog.holderView.findViewById<EditText>(R.id.vNameTwo)
    }
    private val vConfirm by lazy {
        dialog.holderView.findViewById<TextView>(R.id.vConfirm)
    }
    private val vClose by lazy {
        dialog.holderView.findViewById<ImageView>(R.id.vClose)
    }

    init {
        vNameOne.setText(brand)

        vClose.setOnClickListener {
            dialog.dismiss()
        }
        vConfirm.setOnClickListener {
            // The callback runs before dismissal and gets the raw field text, so empty strings
            // pass through unchanged.
            clickAfter(vNameOne.text.toString(), vNameTwo.text.toString())
            dialog.dismiss()
        }
    }

}
