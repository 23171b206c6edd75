/*
 * Shows a bottom-aligned DialogPlus sheet with three repeat choices for a WiFi timing. The "once"
 * and "every day" choices pass their localized string to the commit callback and close the sheet.
 * The custom choice instead emits "1" through an emitter that is stored only when
 * setItemOnClickListener's Observable is subscribed. The views are looked up lazily from the
 * dialog's holder view. That lookup happens during init, which runs after the dialog property has
 * been built.
 */
package com.belnovio.smarthome.module.wifi

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import com.belnovio.smarthome.R

class WiFiTimingDialog(context: Context, commit: (data: String) -> Unit) : View.OnClickListener {
    private var itemClickDialog: ObservableEmitter<String>? = null
    val dialog: DialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_wifi_timing_repeat))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(LinearLayout.LayoutParams.MATCH_PARENT)
            .setContentHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()

    /**
     * These lazy lookups depend on dialog already being created, and that holds because dialog is
     * declared above the init block.
     */
    private val holder by lazy { dialog.holderView }
    private val vRepeatOne by lazy { holder.findViewById<TextView>(R.id.vRepeatOne) }
    private val vEveryDay by lazy { holder.findViewById<TextView>(R.id.vEveryDay) }
    private val vCustomize by lazy { holder.findViewById<TextView>(R.id.vCustomize) }

    private val mContext = context

    init {
        vRepeatOne.setOnClickListener {
            //执行一次
            commit(mContext.getString(R.string.execute_once_timing))
            dialog.dismiss()
        }
        vEveryDay.setOnClickListener {
            //每天
            commit(mContext.getString(R.string.execute_every_day_timing))
            dialog.dismiss()
        }
        vCustomize.setOnClickListener(this)
    }

    /**
     * Each new subscription replaces the stored emitter.
     */
    fun setItemOnClickListener() =
            Observable.create<String>({ itemClickDialog = it })!!

    override fun onClick(v: View?) {
        // In init, vCustomize is the only view given this listener.
        if (v!!.id == R.id.vCustomize) {
            //自定义
            itemClickDialog!!.onNext("1")
            dialog.dismiss()
        }
    }
}
