/*
 * A bottom sheet for setting a curtain percent in a scene, with a seek bar and two check boxes for
 * "add" and "sub". The constructor seeds the widgets from the passed command map through
 * setLayout, and only then attaches listeners. Checking one box unchecks the other, and toggling
 * either box resets the slider to 0. Dragging the slider clears both boxes. Commit hands the
 * slider fraction and the chosen type to the caller's block, then dismisses the sheet.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.ProgressMode

class CurtainPercentExecuteDialog(context: Context, cmd: HashMap<String, Any>, block:(Float, String) -> Unit) {

    val dialog = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_scene_device_curtain_percent_progress))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)  // or any custom width ie: 300
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)  // or any custom height ie: 300
            .setContentBackgroundResource(R.color.transparent)
            .create()

    private val vSeekBar = dialog.holderView.findViewById<SeekBar>(R.id.vSeekBar)
    private val vProgressText = dialog.holderView.findViewById<TextView>(R.id.vProgressText)
    private val vSub = dialog.holderView.findViewById<CheckBox>(R.id.vSub)
    private val vAdd = dialog.holderView.findViewById<CheckBox>(R.id.vAdd)
    private val vCommit = dialog.holderView.findViewById<TextView>(R.id.vCommit)
    private val vCancel = dialog.holderView.findViewById<TextView>(R.id.vCancel)

    /**
     * Converts a 0..1 fraction to the slider's integer percent by truncating, not rounding, so
     * 0.37 gives 37 and 0.999 gives 99. A box is checked only when the command string is exactly
     * "add" or "sub". If a box changes state here after init has attached listeners, its listener
     * resets the slider to 0.
     */
    fun setLayout(process: Float, cmd: HashMap<String, Any>){
        vSeekBar.progress = (process * 100).toInt()
        vProgressText.text = "${vSeekBar.progress}%"

        val cmdStr = CommonMode.cmdMap2cmdStr(cmd)
        vAdd.isChecked = cmdStr == "add"
        vSub.isChecked = cmdStr == "sub"
    }

    init {
        // Runs before any listener is attached, so seeding the boxes here does not reset the
        // slider.
        setLayout(ProgressMode.progerss(CommonMode.cmd2dev_state(cmd)), cmd)

        vAdd.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Unchecking the other box fires that box's listener with false, which only zeroes
                // the slider, so the listeners do not loop.
                if (isChecked) vSub.isChecked = !isChecked
                vSeekBar.progress = 0
            }
        })

        vSub.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) vAdd.isChecked = !isChecked
                vSeekBar.progress = 0
            }
        })

        vSeekBar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                vProgressText.text = "$progress%"
            }

            // Touching the slider drops any add or sub choice, so a dragged value is committed
            // with an empty type.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                vAdd.isChecked = false
                vSub.isChecked = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        vCancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

        vCommit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The type stays empty when neither box is checked, and the boxes are kept
                // exclusive, so at most one of the ifs applies.
                var type = ""
                if (vAdd.isChecked) type = "add"
                if (vSub.isChecked) type = "sub"
                val process = vSeekBar.progress
                // Progress goes back as a fraction, for example 45 becomes 0.45f.
                block((process * 0.01).toFloat(), type)

                dialog.dismiss()
            }
        })
    }

}
