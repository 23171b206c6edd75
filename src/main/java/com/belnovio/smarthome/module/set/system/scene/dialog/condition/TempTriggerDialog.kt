/*
 * Bottom-anchored temperature-trigger dialog with two wheel pickers: a two-entry comparison
 * section and a value from 0 to 40. Cancel dismisses the dialog. Commit passes the dialog and the
 * string from data to the callback without dismissing it. Calling commit(listener) afterwards
 * replaces that wiring.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog.condition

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

class TempTriggerDialog(context: Context, commit: (DialogPlus, String) -> Unit) {

    val dialog: DialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_temp_trigger))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()

    private val vSection by lazy { dialog.holderView.findViewById<LoopView>(R.id.vSection) }
    private val vTemp by lazy { dialog.holderView.findViewById<LoopView>(R.id.vTemp) }
    private val layoutCommit by lazy { dialog.holderView.findViewById<TimeCommitLayout>(R.id.layoutCommit) }

    private val sectionList = ArrayList<String>()
    private val tempList = ArrayList<String>()

    init {
        sectionList.add("大于")
        sectionList.add("小于")
        // The range 0..40 is inclusive, so there are 41 entries and each index equals the
        // temperature it shows.
        for (i in 0..40) {
            tempList.add("$i")
        }
        // Only the section wheel stops wrapping; the temperature wheel keeps looping.
        vSection.setNotLoop()
        vSection.setItems(sectionList)
        vTemp.setItems(tempList)

        layoutCommit.findViewById<TextView>(R.id.vCancel).setOnClickListener { dialog.dismiss() }
        layoutCommit.findViewById<TextView>(R.id.vCommit).setOnClickListener { commit(dialog, data) }
    }

    // First section entry maps to "+", the second to "-", followed by the chosen temperature
    private val data: String
        get() {
            // For example, section index 1 with temperature index 25 gives "-25". Any section
            // index other than 0 is treated as the second entry.
            val section = if (vSection.selectedItem == 0) "+" else "-"
            val temp = tempList[vTemp.selectedItem]
            return "$section$temp"
        }

    /**
     * This replaces the vCommit listener set in init, so the constructor's commit callback no
     * longer runs when vCommit is tapped.
     */
    fun commit(listener: View.OnClickListener) {
        layoutCommit.findViewById<TextView>(R.id.vCommit).setOnClickListener(listener)
    }
}
