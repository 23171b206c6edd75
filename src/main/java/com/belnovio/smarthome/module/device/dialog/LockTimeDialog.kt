/*
 * A confirmation dialog for opening a lock, whose OK button works only while LockTimeService emits
 * values from 1 to 60. init subscribes to that observable on the io scheduler, handles each value
 * on the main thread and wires up both buttons. show sets the title, starts the service timer and
 * then shows the dialog. A tap on OK hands the dialog to the commit callback, which decides
 * whether to dismiss it.
 */
package com.belnovio.smarthome.module.device.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.LockTimeService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LockTimeDialog(val context: Context, commit: (DialogPlus) -> Unit) {

    private val dialog: DialogPlus by lazy {

        DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_device_lock_time))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.drawable.dialog_operation_confirm_background)
            .create()
    }

    private val holder: View by lazy {
        dialog.holderView
    }

    private val vOK: TextView by lazy {
        holder.findViewById<TextView>(R.id.ok)
    }
    private val vCancel: TextView by lazy {
        holder.findViewById<TextView>(R.id.cancel)
    }
    private val lockTimeService: LockTimeService by lazy {
        LockTimeService()
    }

    private val title: TextView by lazy {
        holder.findViewById<TextView>(R.id.title)
    }

    init {
        // Reading vOK here builds the lazy dialog and its views before the subscription can use
        // them.
        setOkClickable(false)
        lockTimeService.getAuthTimeObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // A value outside 1..60, such as 0, disables OK, resets its label and closes the
                // dialog. A value such as 15 enables OK and shows "确定(15 s)".
                if (1 > it || 60 < it) {
                    setOkClickable(false)
                    vOK.text = "确定"
                    dialog.dismiss()
                } else {
                    setOkClickable(true)
                    vOK.text = "确定($it s)"
                }
            }.subscribe()
        vCancel.setOnClickListener {
            dialog.dismiss()
        }
        vOK.setOnClickListener {
            // OK does not dismiss the dialog itself; the caller can use the DialogPlus it is given
            // or call dismiss().
            commit(dialog)
        }
        setOkClickable(false)
    }

    fun show(lockName: String) {
        // lockName fills the lock_request_open format string.
        title.text = context.getString(R.string.lock_request_open,lockName)
        lockTimeService.timer.start()
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Clickability and text color change together: primary when enabled, textTitle when disabled.
     */
    private fun setOkClickable(isClick: Boolean) {
        vOK.isClickable = isClick
        vOK.setTextColor(
            ActivityCompat.getColor(
                context,
                if (isClick) com.belnovio.smarthome.R.color.primary else com.belnovio.smarthome.R.color.textTitle
            )
        )
    }
}
