/*
 * Shows a bottom-sheet dialog for setting a light's level in a scene step, with a seek bar and two
 * check boxes, "add" and "sub", that are never both checked. The constructor loads the starting
 * level and mode from cmd through setLayout, then installs the listeners that keep the controls
 * consistent. Commit hands the chosen level, as a 0 to 1 fraction, and the mode string to block,
 * then closes the dialog. Cancel closes it without calling block.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.LightMode

class LightExecuteDialog(context: Context, cmd: HashMap<String, Any>, block: (data: Float, dev_adj_model: String) -> Unit) {

    val dialog = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_scene_device_heat_progress))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()!!

    private val vSeekBar = dialog.holderView.findViewById<SeekBar>(R.id.vSeekBar)
    private val vProgressText = dialog.holderView.findViewById<TextView>(R.id.vProgressText)
    private val vSub = dialog.holderView.findViewById<CheckBox>(R.id.vSub)
    private val vAdd = dialog.holderView.findViewById<CheckBox>(R.id.vAdd)
    private val vCommit = dialog.holderView.findViewById<TextView>(R.id.vCommit)
    private val vCancel = dialog.holderView.findViewById<TextView>(R.id.vCancel)

    init {
        // This must run before the listeners below are installed: setLayout checks a box after
        // setting progress, and a check-change listener would then reset that progress to 0.
        setLayout(LightMode.progerss(CommonMode.cmd2dev_state(cmd)), cmd)

        // Checking one box unchecks the other. Any change, including unchecking, resets the bar to
        // 0, so a relative step starts from zero.
        vAdd.setOnCheckedChangeListener { _, checked ->
            if (checked) vSub.isChecked = !checked
            vSeekBar.progress = 0
        }

        vSub.setOnCheckedChangeListener { _, checked ->
            if (checked) vAdd.isChecked = !checked
            vSeekBar.progress = 0
        }

        vSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                vProgressText.text = "${progress}%"
            }

            // Dragging the bar clears both boxes, so a later commit sends an empty mode string.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                vAdd.isChecked = false
                vSub.isChecked = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })

        vCancel.setOnClickListener { dialog.dismiss() }

        vCommit.setOnClickListener {

            // This stays empty when neither box is checked. If both were somehow checked, "sub"
            // would win because it is tested last.
            var dev_adj_model = ""

            if (vAdd.isChecked) {
                dev_adj_model = "add"
            }

            if (vSub.isChecked) {
                dev_adj_model = "sub"
            }

            // Progress becomes a fraction, for example 45 becomes 0.45f.
            block(((vSeekBar.progress.toDouble() * 0.01).toFloat()), dev_adj_model)

            dialog.dismiss()
        }
    }

    fun setLayout(process: Float, cmd: HashMap<String, Any>) {
        // For example, 0.3f becomes 30. toInt truncates toward zero.
        vSeekBar.progress = (process * 100).toInt()
        vProgressText.text = "${vSeekBar.progress}%"
        // The mode read from cmd selects at most one box. Any value other than "add" or "sub"
        // leaves both unchecked.
        val dev_adj_model = CommonMode.cmdMap2cmdStr(cmd)
        vAdd.isChecked = dev_adj_model == "add"
        vSub.isChecked = dev_adj_model == "sub"
    }
}
