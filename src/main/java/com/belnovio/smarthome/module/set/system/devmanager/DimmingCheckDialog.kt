/*
 * Guides dimming calibration for one device: the left button sends RESET and unlocks the seek bar,
 * dragging streams the bar's percent to the device every 200 ms, and the right button sends
 * CALIBRATION and closes the dialog. The reset flag gates both the slider and the confirm button,
 * while dialogProgress is shared by the slider listener and the send timer.
 */
package com.belnovio.smarthome.module.set.system.devmanager

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Description：调光校准的Dialog
 */

class DimmingCheckDialog(val context: Context, var device: LocalDevInfo) {

    /**
     * Fixed payloads handed to cmdDimmingLight in place of a brightness value.
     */
    companion object {
        const val RESET = "eeee"
        const val CALIBRATION = "ffff"
    }

    var dialogTimeDisposable: Disposable? = null
    private var dialogProgress = 0
    /**
     * Only ever set true, by the left button, so it stays set if the same instance is shown again.
     */
    private var reset = false //是否复位

    /**
     * init reads seekBr, which forces this lazy chain, so the dialog is built along with the
     * object; dismissing puts the bar back to 0.
     */
    private val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_dimming_check_layout))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .setOnDismissListener { seekBr.progress = 0 }
            .create()
    }
    private val holder: View by lazy { dialog.holderView }
    private val titleTV: TextView by lazy {
        holder.findViewById<TextView>(
            R.id.dialog_title
        )
    }
    private val brightnessTv: TextView by lazy {
        holder.findViewById<TextView>(
            R.id.dimming_brightness
        )
    }
    internal val seekBr: SeekBar by lazy { holder.findViewById<SeekBar>(R.id.vSeekBar) }
    private val leftBtn: TextView by lazy {
        holder.findViewById<TextView>(
            R.id.left_btn
        )
    }
    private val rightBtn: TextView by lazy {
        holder.findViewById<TextView>(
            R.id.right_btn
        )
    }

    init {
        seekBr.progress = 0
        titleTV.text=context.getString(R.string.dimming_calibration_string,device.devListBean.dev_name)
        seekBr.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                brightnessTv.text = "$progress%"
                dialogProgress=progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (!reset) {
                    Toast.makeText(
                        context,
                        R.string.reset_seek_string,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // The first tick is posted to the main thread, so it runs after dialogProgress is
                // seeded below.
                starDialogTime()
                dialogProgress=seekBar!!.progress
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                stopDialogTime()
                // Cap is 50: releasing at 70 sets the bar to 0 and sends nothing; the range toast
                // shows only after reset.
                if (seekBar!!.progress > 50){
                    seekBar.progress=0
                    if (reset){
                        Toast.makeText(
                            context,
                            R.string.parameter_range,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return
                }
                if (reset){
                    // Sends the released value once more, e.g. 30 becomes 0.3f, so the device ends
                    // on the final position.
                    sendDeviceCmd(seekBar.progress)
                }else{
                    // Before reset a drag moves the bar but sends nothing, so the bar is snapped
                    // back.
                    seekBar.progress=0
                    dialogProgress=0
                }
            }

        })
        leftBtn.setOnClickListener {
            reset = true
            DeviceCmdApi.cmdDimmingLight(
                device.devListBean.dev_id.toString(),
                device.devListBean.dev_type,
                RESET
            ).subscribe()
            Toast.makeText(
                context,
                R.string.reset_string_success,
                Toast.LENGTH_SHORT
            ).show()
        }
        rightBtn.setOnClickListener {
            // Needs a prior reset and a nonzero bar; otherwise only the hint toast shows and the
            // dialog stays open.
            if (seekBr.progress > 0 && reset) {
                DeviceCmdApi.cmdDimmingLight(
                    device.devListBean.dev_id.toString(),
                    device.devListBean.dev_type,
                    CALIBRATION
                ).subscribe()
                Toast.makeText(
                    context,
                    R.string.calibration_string_success,
                    Toast.LENGTH_SHORT
                ).show()
                dialog.dismiss()
            } else {
                Toast.makeText(
                    context,
                    R.string.seek_parameter_range,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun showDialog(){
        dialog.show()
    }

    private fun sendDeviceCmd(progress: Int){
        // Percent to a 0..1 fraction; with the cap of 50 this stays within 0.0 to 0.5.
        val light = (progress * 0.01).toFloat()
        DeviceCmdApi.cmdDimmingLight(
            device.devListBean.dev_id.toString(),
            device.devListBean.dev_type,
            light
        ).subscribe()
    }
    private fun starDialogTime() {
        // Sends at once, then every 200 ms; observeOn runs each tick on the main thread, where the
        // slider listener also writes dialogProgress.
        dialogTimeDisposable = Flowable.interval(0, 200, TimeUnit.MILLISECONDS).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Rechecked here because onProgressChanged keeps updating dialogProgress while the bar
            // is dragged past 50.
            if (dialogProgress <= 50) sendDeviceCmd(dialogProgress)
        }
    }

    private fun stopDialogTime() {
        // Does nothing when no timer is running, so dialogProgress is zeroed only after a drag
        // that started one.
        dialogTimeDisposable?.apply {
            dispose()
            dialogTimeDisposable = null
            dialogProgress = 0
        }
    }
}
