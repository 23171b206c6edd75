/*
 * Shows a bottom-sheet picker for a time range, with four wheels for start hour, start minute, end
 * hour and end minute. The constructor fills two-digit string lists and binds them to the wheels.
 * Commit passes the dialog and the four selected strings to the commit callback without
 * dismissing, so the callback decides when to close. Delete runs an optional callback that the
 * caller assigns after construction.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.weigan.loopview.LoopView
import com.belnovio.smarthome.R
import java.util.ArrayList

class TimeBlockViewDialog(context: Context, commit: (dialog: DialogPlus, startHours: String, startMinutes: String, endHours: String, endMinutes: String) -> Unit) {
    /**
     * This is optional. If it is never assigned, the delete button does nothing because of the
     * isInitialized check.
     */
    lateinit var delete: () -> Unit

    val dialog = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_timer_choose))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()!!

    /**
     * The wheel and button views are looked up lazily, on first use, which happens in the init
     * block below.
     */
    private val vLoop1 by lazy {
        dialog.holderView.findViewById<LoopView>(R.id.vLoop1)
    }
    private val vLoop2 by lazy {
        dialog.holderView.findViewById<LoopView>(R.id.vLoop2)
    }
    private val vLoop3 by lazy {
        dialog.holderView.findViewById<LoopView>(R.id.vLoop3)
    }
    private val vLoop4 by lazy {
        dialog.holderView.findViewById<LoopView>(R.id.vLoop4)
    }

    private val layoutCommit by lazy {
        dialog.holderView.findViewById<TimeCommitLayout>(R.id.layoutCommit)
    }

    private val vDelete by lazy {
        dialog.holderView.findViewById<TextView>(R.id.vDelete)
    }

    fun show() {
        dialog.show()
    }

    /**
     * These lists must be declared above the init block. Kotlin runs property initializers and
     * init blocks in textual order, so init would otherwise add items to lists that don't exist
     * yet.
     */
    private val startHours = ArrayList<String>()
    private val endHours = ArrayList<String>()
    private val startMinutes = ArrayList<String>()
    private val endMinutes = ArrayList<String>()

    private fun getCurrentStartHours(): String {
        // The wheel's selected index maps straight into the list, for example 7 gives "07".
        return startHours[vLoop1.selectedItem]
    }

    private fun getCurrentStartMinutes(): String {
        return startMinutes[vLoop2.selectedItem]
    }

    private fun getCurrentEndHours(): String {
        return endHours[vLoop3.selectedItem]
    }

    private fun getCurrentEndMinutes() : String {
        return endMinutes[vLoop4.selectedItem]
    }

    private fun checkHours(num: Int) : Int {
        return if (num in 0..23) num else 0
    }

    init {

        // A single pass fills both ranges: hours only while i is below 24, minutes for every i up
        // to 59. For example, 5 adds "05" to all four lists, while 30 adds "30" only to the minute
        // lists.
        for (i in 0 until 60) {
            if (i < 24) {
                var temp = i.toString()
                if (i < 10) temp = "0$temp"
                startHours.add(temp)
                endHours.add(temp)
            }
            var temp = i.toString()
            if (i < 10) temp = "0$temp"
            startMinutes.add(temp)
            endMinutes.add(temp)
        }

        vLoop1.setItems(startHours)
        vLoop2.setItems(startMinutes)
        vLoop3.setItems(endHours)
        vLoop4.setItems(endMinutes)

        layoutCommit.findViewById<TextView>(R.id.vCancel).setOnClickListener {
            dialog.dismiss()
        }

        // The dialog is passed along so the callback can dismiss it, for example only after the
        // range it receives passes its checks.
        layoutCommit.findViewById<TextView>(R.id.vCommit).setOnClickListener {
            commit.invoke(dialog, getCurrentStartHours(), getCurrentStartMinutes(), getCurrentEndHours(), getCurrentEndMinutes())
        }

        vDelete.setOnClickListener {
            if (this::delete.isInitialized) {
                delete.invoke()
            }
        }
    }
}
