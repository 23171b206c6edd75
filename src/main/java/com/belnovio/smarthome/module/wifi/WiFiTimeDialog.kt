/*
 * Shows a bottom sheet with two scroll wheels for choosing an hour and a minute, then passes the
 * choice to the commit callback. The init block fills zero-padded lists from 00 to 23 and from 00
 * to 59 and loads them into the wheels, starting at 00. It then binds the confirm and cancel
 * buttons. The views are looked up lazily from the dialog's content view the first time init
 * touches them. Callers build the dialog and call show, and either button dismisses it.
 */
package com.belnovio.smarthome.module.wifi

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.weigan.loopview.LoopView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.set.system.scene.dialog.TimeCommitLayout

class WiFiTimeDialog(context: Context, commit: (String) -> Unit) {

    private val dialog: DialogPlus = DialogPlus
            .newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_wifi_time))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
    private val holder: View by lazy { dialog.holderView }
    private val hour: LoopView by lazy { holder.findViewById<LoopView>(R.id.vWiFiHour) }
    private val minute: LoopView by lazy { holder.findViewById<LoopView>(R.id.vWiFiMinute) }
    private val layoutCommit: TimeCommitLayout by lazy { holder.findViewById<TimeCommitLayout>(R.id.layoutCommit) }
    private val okBtn: TextView by lazy { layoutCommit.findViewById<TextView>(R.id.vCommit) }
    private val cancelBtn: TextView by lazy { layoutCommit.findViewById<TextView>(R.id.vCancel) }
    private val hourList = arrayListOf<String>()
    private val minuteList = arrayListOf<String>()

    init {
        // Single digits get a leading zero so every entry is two characters, for example 7 becomes
        // "07"; this keeps the strings built on confirm at a fixed width.
        for (i in 0..23) {
            if (i < 10) {
                hourList.add("0$i")
            } else {
                hourList.add("$i")
            }
        }
        for (j in 0..59) {
            if (j < 10) {
                minuteList.add("0$j")
            } else {
                minuteList.add("$j")
            }
        }
        hour.setItems(hourList)
        hour.setInitPosition(0)
        minute.setItems(minuteList)
        minute.setInitPosition(0)
        okBtn.setOnClickListener {
            // selectedItem indexes the same lists the wheels were loaded with, so the text matches
            // what is shown; choosing 7 and 5 gives title "0705" and time "07:05", and commit
            // receives "0705,07:05".
            val title = hourList[hour.selectedItem] + minuteList[minute.selectedItem]
            val time = hourList[hour.selectedItem] + ":" + minuteList[minute.selectedItem]
            commit("$title,$time")//确定按钮
            // The dialog closes only after the callback has run.
            dismiss()
        }
        cancelBtn.setOnClickListener {//取消按钮
            dismiss()
        }
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
