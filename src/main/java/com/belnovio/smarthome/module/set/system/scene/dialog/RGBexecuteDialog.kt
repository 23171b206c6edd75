/*
 * Builds a bottom dialog for setting an RGB action in a scene, and fills it from the cmd map with
 * a start color, brightness and add/sub state. The user picks a color from seven preset swatches,
 * the saved recent color or a ColorPickerView. Each of these also repaints the vCurrentColor
 * preview. Confirming passes commit a hex string without '#', a brightness fraction from 0 to 1,
 * and "add", "sub" or "". The seek bar and the two check boxes reset each other, so the add/sub
 * choice and the brightness never both keep a set value.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import cn.talrarix.sourdough.cache.prefs.Preferences
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.dialog.getRoundRectDrawable
import com.belnovio.smarthome.base.view.ColorPickerView
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.RGBwMode
import java.util.HashMap

/**
 * 颜色选择器弹出框
 */
class RGBexecuteDialog(context: Context, cmd: HashMap<String, Any>,
                       commit: (colorStr: String, progress: Float, addOrSub: String) -> Unit) : View.OnClickListener {

    /**
     * Preset hex values carry a leading '#', so they go straight to Color.parseColor and
     * setColorStr. RGB_DEFAULT_COLOR has no '#' because its callers add one, the same way they do
     * for the stored recent color.
     */
    companion object {

        private const val RGB_FIRST_COLOR = "#FF0000"
        private const val RGB_SECOND_COLOR = "#9000FF"
        private const val RGB_THIRD_COLOR = "#00FFFF"
        private const val RGB_FOURTH_COLOR = "#17FF00"
        private const val RGB_FIFTH_COLOR = "#1F00FF"
        private const val RGB_SIXTH_COLOR = "#FF00DE"
        private const val RGB_SEVENTH_COLOR = "#FE7C3C"

        private const val RGB_DEFAULT_COLOR = "FFFFFF"
    }

    /**
     * Although this is lazy, it is built during construction, because the non-lazy view fields
     * below read dialog.holderView in their initializers.
     */
    val dialog: DialogPlus by lazy {
        DialogPlus
            .newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_scene_device_rgb))
            .setGravity(Gravity.BOTTOM)
            .setContentWidth(MATCH_PARENT)
            .setContentHeight(WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()!!
    }

    private val vTakeColor: ColorPickerView by lazy {
        dialog.holderView.findViewById<ColorPickerView>(R.id.vTakeColor)
    }

    private val vCommit: TextView by lazy {
        dialog.holderView.findViewById<TextView>(R.id.vCommit)
    }

    private val vCancel: TextView by lazy {
        dialog.holderView.findViewById<TextView>(R.id.vCancel)
    }

    private val vSeekBar: SeekBar by lazy {
        dialog.holderView.findViewById<SeekBar>(R.id.vSeekBar)
    }

    private val vProgressText: TextView by lazy {
        dialog.holderView.findViewById<TextView>(R.id.vProgressText)
    }

    private val vSub: CheckBox by lazy {
        dialog.holderView.findViewById<CheckBox>(R.id.vSub)
    }

    private val vAdd: CheckBox by lazy {
        dialog.holderView.findViewById<CheckBox>(R.id.vAdd)
    }

    // 预设颜色
    private val rgbFirst = dialog.holderView.findViewById<TextView>(R.id.rgbFirst)
    /**
     * These fields are found eagerly in declaration order, before the init block runs. That forces
     * the lazy dialog and its layout to exist at construction time.
     */
    private val rgbSecond = dialog.holderView.findViewById<TextView>(R.id.rgbSecond)
    private val rgbThird = dialog.holderView.findViewById<TextView>(R.id.rgbThird)
    private val rgbFourth = dialog.holderView.findViewById<TextView>(R.id.rgbFourth)
    private val rgbFifth = dialog.holderView.findViewById<TextView>(R.id.rgbFifth)
    private val rgbSixth = dialog.holderView.findViewById<TextView>(R.id.rgbSixth)
    private val rgbSeventh = dialog.holderView.findViewById<TextView>(R.id.rgbSeventh)

    private val rgbFirstLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbFirstLayout)
    private val rgbSecondLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbSecondLayout)
    private val rgbThirdLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbThirdLayout)
    private val rgbFourthLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbFourthLayout)
    private val rgbFifthLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbFifthLayout)
    private val rgbSixthLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbSixthLayout)
    private val rgbSeventhLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbSeventhLayout)

    // 当前颜色
    private val vCurrentColor =  dialog.holderView.findViewById<TextView>(R.id.vCurrentColor)
    // 记录颜色
    private val vRecentlyColor =  dialog.holderView.findViewById<TextView>(R.id.vRecentlyColor)
    private val vRecentlyColorLayout = dialog.holderView.findViewById<LinearLayout>(R.id.vRecentlyColorLayout)

    /**
     * Entries here are read back with "#" prepended, so the stored "color_user" value is expected
     * to be bare hex such as "FF8800".
     */
    private val preferences: Preferences by lazy {
        Preferences(context.applicationContext, "recently_used_colors")
    }

    /**
     * Order matters: the start state (swatches, preview, progress, add/sub) is applied before the
     * seek bar and check box listeners are attached. If the listeners came first, setAddSub would
     * trigger them and reset the progress loaded from cmd to 0.
     */
    init {

        rgbFirst.background = getRoundRectDrawable(10, Color.parseColor(RGB_FIRST_COLOR), true, 0)
        rgbSecond.background = getRoundRectDrawable(10, Color.parseColor(RGB_SECOND_COLOR), true, 0)
        rgbThird.background = getRoundRectDrawable(10, Color.parseColor(RGB_THIRD_COLOR), true, 0)
        rgbFourth.background = getRoundRectDrawable(10, Color.parseColor(RGB_FOURTH_COLOR), true, 0)
        rgbFifth.background = getRoundRectDrawable(10, Color.parseColor(RGB_FIFTH_COLOR), true, 0)
        rgbSixth.background = getRoundRectDrawable(10, Color.parseColor(RGB_SIXTH_COLOR), true, 0)
        rgbSeventh.background = getRoundRectDrawable(10, Color.parseColor(RGB_SEVENTH_COLOR), true, 0)
        // The recent swatch gets "color_user" from preferences, with RGB_DEFAULT_COLOR as the
        // second argument to get, and prefixes '#' so parseColor receives a form like "#FFFFFF".
        vRecentlyColor.background = getRoundRectDrawable(10, Color.parseColor("#${preferences.get("color_user", RGB_DEFAULT_COLOR)}"), true, 0)


        rgbFirstLayout.setOnClickListener(this)
        rgbSecondLayout.setOnClickListener(this)
        rgbThirdLayout.setOnClickListener(this)
        rgbFourthLayout.setOnClickListener(this)
        rgbFifthLayout.setOnClickListener(this)
        rgbSixthLayout.setOnClickListener(this)
        rgbSeventhLayout.setOnClickListener(this)

        rgbFirst.setOnClickListener(this)
        rgbSecond.setOnClickListener(this)
        rgbThird.setOnClickListener(this)
        rgbFourth.setOnClickListener(this)
        rgbFifth.setOnClickListener(this)
        rgbSixth.setOnClickListener(this)
        rgbSeventh.setOnClickListener(this)

        vRecentlyColor.setOnClickListener(this)
        vRecentlyColorLayout.setOnClickListener(this)

        // When the picker reports that the color has stopped changing, only the preview is
        // repainted. The value sent on commit is read from the picker later.
        vTakeColor.setOnColorStopListener(object : ColorPickerView.OnColorStopListener{
            override fun onColorBack() {
                commitFun()
            }
        })

        // The cmd map is flattened to a string for each lookup. bgColor is bare hex that is only
        // usable after '#' is added, and bgLight is a fraction scaled by 100 below.
        val bgColor = RGBwMode.getColor(CommonMode.cmdMap2cmdStr(cmd))
        val bgLight = RGBwMode.getLight(CommonMode.cmdMap2cmdStr(cmd))

        vCurrentColor.background = getRoundRectDrawable(10, Color.parseColor("#$bgColor"), true, 0)

        // Example: bgLight 0.567 becomes 56.7, which toInt truncates to 56. The label shows "56%"
        // and the bar is set to 56. The label is set by hand here because the seek bar listener is
        // not attached yet.
        vProgressText.text = "${(bgLight * 100).toInt()}%"
        vSeekBar.progress = (bgLight * 100).toInt()

        // This assigns the bare hex without '#'. Preset and recent clicks in onClick pass
        // '#'-prefixed strings to setColorStr.
        vTakeColor.colorStr = bgColor

        setAddSub(cmd)

        vSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                vProgressText.text = "${progress}%"
            }

            // Touching the bar clears add/sub, because a chosen brightness and a relative step are
            // alternatives. Unchecking a box that was checked fires its listener, which sets
            // progress to 0 when the drag starts.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                vSub.isChecked = false
                vAdd.isChecked = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        vCancel.setOnClickListener(this)

        vCommit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If both boxes were somehow checked, add wins over sub. With neither checked, the
                // step is the empty string, and the brightness is the only change.
                commit(getColorStr(), getProgress(),
                        if (vAdd.isChecked) "add"
                        else if (vSub.isChecked) "sub"
                        else ""
                )
                dialog.dismiss()
            }
        })

        // Checking add unchecks sub. Any change to add, checked or unchecked, sets the bar to 0,
        // which in turn sets the label to "0%" through onProgressChanged.
        vAdd.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) vSub.isChecked = !isChecked
                vSeekBar.progress = 0
            }

        })


        // This mirrors the add listener. Unchecking sub does not touch add, because the guard only
        // acts on a check.
        vSub.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) vAdd.isChecked = !isChecked
                vSeekBar.progress = 0
            }

        })
    }

    /**
     * The picker's colorStr is passed to parseColor unchanged, so the preview follows whatever
     * string form the picker currently holds.
     */
    private fun commitFun() {
        vCurrentColor.background = getRoundRectDrawable(10, Color.parseColor(vTakeColor.colorStr), true, 0)
    }

    /**
     * Only "add" or "sub" change the boxes, leaving exactly one checked. Any other result leaves
     * both as the layout set them. The state comes from cmd2dev_state, not the flattened string
     * used for color and light.
     */
    private fun setAddSub(cmd: HashMap<String, Any>) {
        when (RGBwMode.isAddOrSub(CommonMode.cmd2dev_state(cmd))) {
            "add" -> {
                vAdd.isChecked = true
                vSub.isChecked = !vAdd.isChecked
            }
            "sub" -> {
                vAdd.isChecked = false
                vSub.isChecked = !vAdd.isChecked
            }
        }
    }

    /**
     * The '#' is stripped to match the bare-hex form used elsewhere. For example, "#FF0000"
     * becomes "FF0000".
     */
    private fun getColorStr(): String {
        return vTakeColor.getColorStr().replace("#", "")
    }

    /**
     * This maps the bar's value to a fraction. For example, a progress of 75 gives 0.75, and 0
     * gives 0.0.
     */
    private fun getProgress(): Float {
        return vSeekBar.progress * 0.01f
    }

    /**
     * Each preset swatch and its surrounding layout share one branch, so a tap on either sets both
     * the picker and the preview. The v!! throws if the framework passes null.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.rgbFirst, R.id.rgbFirstLayout -> {
                vTakeColor.setColorStr(RGB_FIRST_COLOR)
                vCurrentColor.background = getRoundRectDrawable(10, Color.parseColor(RGB_FIRST_COLOR), true, 0)
            }
            R.id.rgbSecond, R.id.rgbSecondLayout -> {
                vTakeColor.setColorStr(RGB_SECOND_COLOR)
                vCurrentColor.background =getRoundRectDrawable(10,  Color.parseColor(RGB_SECOND_COLOR), true, 0)
            }
            R.id.rgbThird, R.id.rgbThirdLayout -> {
                vTakeColor.setColorStr(RGB_THIRD_COLOR)
                vCurrentColor.background = getRoundRectDrawable(10, Color.parseColor(RGB_THIRD_COLOR), true, 0)
            }
            R.id.rgbFourth, R.id.rgbFourthLayout -> {
                vTakeColor.setColorStr(RGB_FOURTH_COLOR)
                vCurrentColor.background = getRoundRectDrawable(10, Color.parseColor(RGB_FOURTH_COLOR), true, 0)
            }
            R.id.rgbFifth, R.id.rgbFifthLayout -> {
                vTakeColor.setColorStr(RGB_FIFTH_COLOR)
                vCurrentColor.background = getRoundRectDrawable(10, Color.parseColor(RGB_FIFTH_COLOR), true, 0)
            }
            R.id.rgbSixth, R.id.rgbSixthLayout -> {
                vTakeColor.setColorStr(RGB_SIXTH_COLOR)
                vCurrentColor.background = getRoundRectDrawable(10, Color.parseColor(RGB_SIXTH_COLOR), true, 0)
            }
            R.id.rgbSeventh, R.id.rgbSeventhLayout -> {
                vTakeColor.setColorStr(RGB_SEVENTH_COLOR)
                vCurrentColor.background = getRoundRectDrawable(10, Color.parseColor(RGB_SEVENTH_COLOR), true, 0)
            }
            // The recent color is read from preferences once for the picker and again for the
            // preview, each time with '#' prepended.
            R.id.vRecentlyColor, R.id.vRecentlyColorLayout -> {
                vTakeColor.setColorStr("#${preferences.get("color_user", RGB_DEFAULT_COLOR)}")
                vCurrentColor.background = getRoundRectDrawable(10, Color.parseColor("#${preferences.get("color_user", RGB_DEFAULT_COLOR)}"), true, 0)

            }
            // Cancel closes the dialog without calling commit, so nothing picked is passed on.
            R.id.vCancel->{
                dialog.dismiss()
            }
        }

    }
}
