/*
 * Shows a bottom-anchored dialog with a socket device's energy readings (today, this month, total
 * and current power) and keeps them current while it is on screen. show() fills the text views
 * through setMode and then opens the dialog. Attaching the content view starts a subscription to
 * command-state results, and detaching it disposes that subscription. Results for the shown device
 * update its cmd and run setMode again, which may also request a status refresh.
 */
package com.belnovio.smarthome.module.device.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.cmd.DeviceCmdResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.cmd.DevStatusApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.Socket86Mode
import com.belnovio.smarthome.utils.DateUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class Socket86Dialog(val context: Context) {
    /**
     * The attach listener is registered only once, when the dialog is first built, so every later
     * show and dismiss reuses the same subscribe and dispose pair.
     */
    val dialog by lazy {
        DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.dialog_device_socket_86))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
                .also { d ->
                    d.holderView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            // Any earlier subscription is disposed first, so at most one stays
                            // active even if attach fires twice without a detach in between.
                            disposable?.dispose()
                            disposable = subscribeState()
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                            disposable?.dispose()
                            disposable = null
                        }
                    })
                }
    }

    private val holder by lazy { dialog.holderView }
    private val vToday by lazy { holder.findViewById<TextView>(R.id.vToday) }
    private val vMonth by lazy { holder.findViewById<TextView>(R.id.vMonth) }
    private val vTotal by lazy { holder.findViewById<TextView>(R.id.vTotal) }
    private val vNow by lazy { holder.findViewById<TextView>(R.id.vNow) }
    /**
     * Set by setMode. While it is null, incoming results are ignored.
     */
    var devInfo: LocalDevInfo? = null
    private var disposable: Disposable? = null

    private fun subscribeState(): Disposable {
        // The dialog subscribes while its view is attached, and updates arrive on the main thread because the
        // handler writes to the TextViews. Results with errors are dropped.
        return DevStateResApi.getCmdState()
                .observeOn(AndroidSchedulers.mainThread())
                .filter { !it.hasError() }
                .doOnNext(fun(it: IPair<DeviceCmdResult>) {
                    val data = it.data ?: return
                    val devInfo = this.devInfo ?: return
                    // Results for any other dev_id are skipped, so one shared stream can serve
                    // several devices.
                    if (data.dev_id != devInfo.devListBean.dev_id) return

                    // The new state is written onto the same LocalDevInfo object that was passed
                    // to show, before the view is rebuilt from it.
                    devInfo.cmd = data.state
                    setMode(devInfo)
                })
                .subscribe()
    }


    fun setMode(device: LocalDevInfo) {
        devInfo = device
        val s86 = Socket86Mode(device)
        vToday.text = s86.dayData
        vMonth.text = s86.monthData
        vTotal.text = s86.all
        vNow.text = s86.powerW

        // Ask the device for fresh status when the reported day doesn't match
        val day = s86.day
        if (DateUtils.getCurrentTime() != DateUtils.getDateMillis(day)) {
            DevStatusApi.getOneDevStatus(device.devListBean.dev_id, device.devListBean.dev_type).subscribe()
        }
    }

    fun show(device: LocalDevInfo) {
        // setMode runs before show, so the texts are filled and devInfo is set before attaching
        // starts the subscription.
        setMode(device)
        dialog.show()
    }
}
