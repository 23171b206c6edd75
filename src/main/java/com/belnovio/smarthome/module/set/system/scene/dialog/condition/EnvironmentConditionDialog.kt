/*
 * Builds a centred five-level picker for an environment condition. When it is created, each radio
 * button gets the label that EnvironmentMode gives for the device's dev_type and the levels "1" to
 * "5". Every change of the radio group's checked button is then sent to commit along with the
 * dialog, so the caller decides when to dismiss it.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog.condition

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.environment.EnvironmentMode

class EnvironmentConditionDialog(context: Context, device: LocalDevInfo, commit: (String, DialogPlus) -> Unit) {

    val dialog: DialogPlus = DialogPlus
            .newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_environment_condition))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()

    private val vGroup by lazy { dialog.holderView.findViewById<RadioGroup>(R.id.vGroup) }
    private val vOne by lazy { dialog.holderView.findViewById<RadioButton>(R.id.vOne) }
    private val vTwo by lazy { dialog.holderView.findViewById<RadioButton>(R.id.vTwo) }
    private val vThree by lazy { dialog.holderView.findViewById<RadioButton>(R.id.vThree) }
    private val vFour by lazy { dialog.holderView.findViewById<RadioButton>(R.id.vFour) }
    private val vFive by lazy { dialog.holderView.findViewById<RadioButton>(R.id.vFive) }

    init {
        // One EnvironmentMode built from this device supplies all five labels, each looked up by
        // dev_type and the level string.
        val mode = EnvironmentMode(device)
        vOne.text = mode.getLevelText(device.devListBean.dev_type, "1")
        vTwo.text = mode.getLevelText(device.devListBean.dev_type, "2")
        vThree.text = mode.getLevelText(device.devListBean.dev_type, "3")
        vFour.text = mode.getLevelText(device.devListBean.dev_type, "4")
        vFive.text = mode.getLevelText(device.devListBean.dev_type, "5")
        // This fires on each change of the checked button, not on a confirm. Picking the third
        // button and then the fifth calls commit twice, first with "3" and then with "5". An id
        // outside the five buttons still calls commit.
        vGroup.setOnCheckedChangeListener { _, checkedId ->
            val level = when (checkedId) {
                R.id.vOne -> "1"
                R.id.vTwo -> "2"
                R.id.vThree -> "3"
                R.id.vFour -> "4"
                R.id.vFive -> "5"
                else -> ""
            }
            commit(level, dialog)
        }
    }
}
