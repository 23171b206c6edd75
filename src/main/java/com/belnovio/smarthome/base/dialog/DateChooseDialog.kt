/*
 * Shows a centred, full-width date picker dialog and reports the chosen date through commit when
 * OK is pressed. The picker starts at today's date from a Calendar. Its change listener copies
 * each selection into the public year, month and day fields. OK passes those fields to commit and
 * then dismisses.
 */
package com.belnovio.smarthome.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import java.util.Calendar

//commit:(year:Int month :Int day:Int)
class DateChooseDialog(context: Context, commit: (year: Int, month: Int, day: Int) -> Unit) {


    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.dialog_date_choose))
                .setGravity(Gravity.CENTER)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
    }

    /**
     * Reading vDate in init forces the lazy dialog to be created during construction.
     */
    private val vDate: DatePicker by lazy { dialog.holderView.findViewById<DatePicker>(R.id.vDate) }
    private val vOk: TextView by lazy { dialog.holderView.findViewById<TextView>(R.id.vOk) }
    val vCancel: TextView by lazy { dialog.holderView.findViewById<TextView>(R.id.vCancel) }

    private val ca: Calendar = Calendar.getInstance()

    var year: Int
    var month: Int
    var day: Int

    init {
        /*
         *初始化时间日期
         */
        year = ca.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so March gives 2. DatePicker uses the same count, so
        // commit also receives zero-based months.
        month = ca.get(Calendar.MONTH)
        day = ca.get(Calendar.DATE)
        // If the user never moves the picker, these fields keep today's date, and OK commits that
        // date.
        vDate.init(year, month, day, object : DatePicker.OnDateChangedListener {
            override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                this@DateChooseDialog.year = year
                this@DateChooseDialog.month = monthOfYear
                this@DateChooseDialog.day = dayOfMonth
            }
        })

        vOk.setOnClickListener {
            commit(year, month, day)
            dialog.dismiss()
        }
        vCancel.setOnClickListener {
            dialog.dismiss()
        }
    }




}
