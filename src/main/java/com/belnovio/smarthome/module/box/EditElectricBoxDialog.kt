/*
 * Builds a bottom-anchored DialogPlus sheet that holds a row of digit wheels, one per decimal
 * digit of a limit computed from an ElectricBoxInfo. The init block wires the buttons, derives the
 * digit count from lineType and specification, and adds that many 0–9 wheels. OK joins the
 * selected digits into a string, passes it to clickAfter and dismisses the dialog. The views are
 * lazy, so the first button lookup in init creates the dialog.
 */
package com.belnovio.smarthome.module.box

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.weigan.loopview.LoopView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.box.ElectricBoxInfo

class EditElectricBoxDialog(val context: Context, val type: String, electricBoxInfo: ElectricBoxInfo, clickAfter: (String) -> Unit) {

    /**
     * Entry i is the largest value with i + 1 decimal digits, so the first entry that is not below
     * a number gives its digit count.
     */
    private val sizeTable = intArrayOf(9, 99, 999, 9999, 99999, 999999, 9999999,
            99999999, 999999999, Integer.MAX_VALUE)

    /**
     * Reading holder forces dialog to be created, so every view lookup below depends on the dialog
     * being built first.
     */
    private val holder by lazy {
        dialog.holderView
    }
    private val addViewGroup by lazy {
        holder.findViewById<LinearLayout>(R.id.addLayout)
    }
    private val okBtn by lazy {
        holder.findViewById<TextView>(R.id.okBtn)
    }
    private val cancelBtn by lazy {
        holder.findViewById<TextView>(R.id.cancelBtn)
    }
    val dialog by lazy {
        DialogPlus
                .newDialog(context)
                .setContentHolder(ViewHolder(R.layout.dialog_edit_electric_box))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
    }

    /**
     * Reading okBtn here is what first inflates the dialog layout, before any wheels are added to
     * addLayout.
     */
    init {
        okBtn.setOnClickListener {
            clickAfter(settingsValue())
            dialog.dismiss()
        }
        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }
        val lineType = electricBoxInfo.lineType
        val specification = electricBoxInfo.specification
        // For "power", specification 32 gives 32 × 220 = 7040, which is four wheels on a "220"
        // line, and 32 × 660 = 21120, which is five wheels otherwise; a non-numeric specification
        // makes toInt throw here.
        if (type == "power") {
            var count = if (lineType == "220") {
                sizeOfInt(specification.toInt() * 220)
            } else {
                sizeOfInt(specification.toInt() * 220 * 3)
            }
            addView(count)
        } else {
            // Any other type scales by 1.5 and truncates, so "10" gives 15, which is two wheels.
            addView(sizeOfInt((specification.toFloat() * 1.5f).toInt()))
        }

    }

    //计算给定整型占多少个字
    private fun sizeOfInt(parameter: Int): Int {
        // For 7040 the loop passes 9, 99 and 999 and stops at 9999, returning 4; a negative value
        // stops at the first entry and returns 1.
        for (i in sizeTable.indices) {
            if (parameter <= sizeTable[i]) return i + 1
        }
        return 0
    }

    private fun addView(count: Int) {
        if (count > 0) {
            val loopList = ArrayList<String>()
            for (i in 0..9) {
                loopList.add("$i")
            }
            // Each wheel gets layout weight 1 with zero width, so the wheels share the row width
            // equally whatever the count.
            for (i in 1..count) {
                val v = LayoutInflater.from(context).inflate(R.layout.dialog_edit_electric_box_item, null)
                val loopView = v.findViewById<LoopView>(R.id.dialogLoop)
                val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.weight = 1f
                v.layoutParams = layoutParams
                loopView.setItems(loopList)
                // Every wheel starts on "0", so confirming without scrolling yields all zeros,
                // such as "0000".
                loopView.setInitPosition(0)
                addViewGroup.addView(v)
            }
        }
    }

    /**
     * Concatenates wheel selections left to right and keeps leading zeros, so wheels 0,7,0,4 give
     * "0704"; with no wheels it returns "0".
     */
    private fun settingsValue(): String {
        var value = ""
        if (addViewGroup.childCount > 0) {
            for (i in 0 until addViewGroup.childCount) {
                // Assumes each item layout's root is a ViewGroup whose first child is the
                // LoopView; another layout shape would fail this cast.
                val childAt = addViewGroup.getChildAt(i) as ViewGroup
                val loopView = childAt.getChildAt(0) as LoopView
                value += "${loopView.selectedItem}"
            }
        } else {
            return "0"
        }
        return value
    }
}
