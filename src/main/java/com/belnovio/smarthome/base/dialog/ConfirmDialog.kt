/*
 * Builds a centred confirmation dialog from the dialog_operation_confirm layout, with an optional
 * title and a callback. The dialog and its views exist as soon as the object is constructed. OK
 * runs commit with this instance and then dismisses. Cancel only dismisses. Callers show it
 * through the public dialog field.
 */
package com.belnovio.smarthome.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R

class ConfirmDialog(context: Context,
                    title: String = "",
                    var commit: (dialog: ConfirmDialog) -> Unit = {}) {


    val dialog: DialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_operation_confirm))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.drawable.dialog_operation_confirm_background)
            .create()


    val vTitle = dialog.holderView.findViewById<TextView>(R.id.vTitle)
    private val vOK = dialog.holderView.findViewById<TextView>(R.id.vOK)
    val vCancel = dialog.holderView.findViewById<TextView>(R.id.vCancel)


    init {
        // An empty title leaves the layout's own title text in place.
        if (title.isNotEmpty()) {
            vTitle.text = title
        }

        vOK.setOnClickListener {
            // commit gets this wrapper, so the callback can reach dialog and the views.
            commit(this)
            dialog.dismiss()
        }
        vCancel.setOnClickListener {
            dialog.dismiss()
        }
    }


}
