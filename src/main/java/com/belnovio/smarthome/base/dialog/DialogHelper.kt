/*
 * Builds and shows DialogPlus dialogs for device control: a result message, percentage seek-bar
 * dialogs, an RGB color dialog with preset swatches, a curtain open/pause/close panel and
 * text-entry dialogs. Each function inflates a layout, looks up its views by id, seeds them from
 * the arguments, wires listeners that pass results back through the caller's lambda, and then
 * shows the dialog. Seek bars work in whole percent, and callbacks receive a fraction, so 0..100
 * becomes 0.0..1.0. The timing and RGB dialogs share top-level state: their listeners write
 * dialogProgress, and 200 ms RxJava interval timers read it. A timer is started on touch-down and
 * disposed on release, so each start is paired with the stop that follows it.
 */
package com.belnovio.smarthome.base.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.ColorPickerView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Subscription of the timing dialog's repeating reporter. starDialogTime sets it, and
 * stopDialogTime disposes it and sets it back to null, so null means no timer is running.
 */
var dialogTimeDisposable: Disposable? = null
/**
 * Subscription of the RGB dialog's repeating committer, managed by starRgbDialogTime and
 * stopRgbDialogTime in the same way as dialogTimeDisposable.
 */
var rgbDialogTimeDisposable: Disposable? = null
@SuppressLint("ClickableViewAccessibility")
fun openOperationDialog(
    context: Context,
    text: String,
    isOk: Boolean,
    listener: com.orhanobut.dialogplus.OnClickListener
) {
    // Centered, self-sizing message dialog. Clicks inside it go to the caller's listener, and isOk
    // picks between the success icon and the error icon.
    val dialog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_operation))
        .setGravity(Gravity.CENTER)
        .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentBackgroundResource(R.drawable.dialgo_shadow)
        .setOnClickListener(listener)
        .create()
    val textView = dialog.holderView.findViewById<TextView>(R.id.vDialogText)
    val imageView = dialog.holderView.findViewById<ImageView>(R.id.vButton)
    textView.text = text
    imageView.setImageResource(if (isOk) R.drawable.icon_opration_succeed else R.drawable.icon_opration_error)
    dialog.show()
}

/**
 * Bottom sheet with one seek bar. The text follows the drag live, but block is called only once,
 * on release, with the fraction and the dialog, so the caller can apply the value and dismiss.
 */
@SuppressLint("ClickableViewAccessibility")
fun openHeartProgressDialog(context: Context, process: Float, block: (Float, DialogPlus) -> Unit) {
    val dialog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_device_heat_progress))
        .setGravity(Gravity.BOTTOM)
        .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentBackgroundResource(R.color.transparent)
        .create()
    val seekBar = dialog.holderView.findViewById<SeekBar>(R.id.vSeekBar)
    val progressText = dialog.holderView.findViewById<TextView>(R.id.vProgressText)
    // process is a fraction. 0.35 becomes 35, and toInt truncates, so 0.359 also becomes 35.
    val progress = (process * 100).toInt()
    seekBar.progress = progress
    // The label reads back the value the bar actually holds rather than the computed one.
    progressText.text = "${seekBar.progress}%"
    seekBar.setOnSeekBarChangeListener(
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                progressText.text = "${progress}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                bar?.let {
                    // Reads the outer seekBar, not bar. For example, progress 42 gives 0.01 * 42 =
                    // 0.42 as a Float.
                    block((0.01 * seekBar.progress).toFloat(), dialog)
                }
            }

        }
    )
    dialog.show()
}
/**
 * Same layout as openHeartProgressDialog, but values are reported while the user drags: once on
 * touch-down, every 200 ms through the shared timer, and once on release.
 */
@SuppressLint("ClickableViewAccessibility")
fun openHeartProgressDialogTiming(context: Context, process: Float, block: (Float) -> Unit) {
    val dialog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_device_heat_progress))
        .setGravity(Gravity.BOTTOM)
        .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentBackgroundResource(R.color.transparent)
        .create()
    val seekBar = dialog.holderView.findViewById<SeekBar>(R.id.vSeekBar)
    val progressText = dialog.holderView.findViewById<TextView>(R.id.vProgressText)
    seekBar.progress = (process * 100).toInt()
    progressText.text = ("${seekBar.progress}%")
    seekBar.setOnSeekBarChangeListener(
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                progressText.text = "${progress}%"
                // Stores the latest value so the running timer reports it on its next tick.
                dialogProgress=progress
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            // The timer's first tick has zero delay, but it is delivered on the main thread. It
            // therefore runs only after this handler returns, by which time dialogProgress has
            // been set below.
            starDialogTime(block)
            bar?.let {
                block((0.01 * seekBar.progress).toFloat())
                dialogProgress=it.progress
            }
            }
            override fun onStopTrackingTouch(bar: SeekBar?) {
                // Stops the timer before the final report so no tick follows it. stopDialogTime
                // resets dialogProgress to 0, and the next lines set it again.
                stopDialogTime()
                bar?.let {
                    block((0.01 * seekBar.progress).toFloat())
                    dialogProgress=it.progress
                }
            }

        }
    )
    dialog.show()
}

/**
 * Last seek-bar value (0..100) shared by the timing and RGB dialogs. Their listeners write it,
 * both timers read it, and each stop function resets it to 0.
 */
var dialogProgress =0
// Reports the current progress every 200 ms while the seek bar is being dragged.
private fun starDialogTime(block: (Float) -> Unit) {
    // Tick values are ignored. Every tick calls block with the current dialogProgress, so an
    // unchanged value is sent again every 200 ms.
    dialogTimeDisposable =Flowable.interval(0, 200, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe ( object : io.reactivex.functions.Consumer<Long>{
            override fun accept(it: Long?) {
                block((0.01 * dialogProgress).toFloat())
            }

        })
}
/**
 * Does nothing when no timer is running. Otherwise it disposes the subscription, clears the
 * reference and resets dialogProgress to 0.
 */
private fun stopDialogTime() {
    dialogTimeDisposable?.let {
        it.dispose()
        dialogTimeDisposable = null
        dialogProgress=0
    }
}

/**
 * Progress value most recently committed by the RGB timer. It is compared with dialogProgress so
 * that unchanged values are not sent again. stopRgbDialogTime does not reset it.
 */
var dialogOldProgress=0
// Every 200 ms, commits the progress only when it has changed since the last commit.
private fun starRgbDialogTime(rgb:String,commit: (Float, String) -> Unit) {
    // rgb is captured once at touch-down and sent with every commit. For example, if old is 50 and
    // dialogProgress is 50, nothing is sent; a move to 55 commits 0.55 and sets old to 55.
    rgbDialogTimeDisposable = Flowable.interval(0, 200, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : io.reactivex.functions.Consumer<Long> {
            override fun accept(it: Long?) {
                if(dialogProgress!=dialogOldProgress) {
                    dialogOldProgress=dialogProgress
                    commit((0.01 * dialogProgress).toFloat(), rgb)
                }
            }
        })
}
/**
 * Same as stopDialogTime, but for the RGB timer's subscription.
 */
private fun stopRgbDialogTime() {
    rgbDialogTimeDisposable?.let {
        it.dispose()
        rgbDialogTimeDisposable = null
        dialogProgress=0
    }
}

/**
 * color is a hex string without the leading '#', such as "FF0000". commit receives the brightness
 * fraction and the hex string, still without '#'. A string that Color.parseColor cannot read makes
 * it throw.
 */
@SuppressLint("ClickableViewAccessibility")
fun openRGBWDialog(
    context: Context,
    progress: Float,
    color: String,
    commit: (Float, String) -> Unit
) {
    val rgb =  color
    val dialog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_device_rgb))
        .setGravity(Gravity.BOTTOM)
        .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentBackgroundResource(R.color.transparent)
        .create()
    val colorPickerView = dialog.holderView.findViewById<ColorPickerView>(R.id.vTakeColor)
    val seekBar = dialog.holderView.findViewById<SeekBar>(R.id.vSeekBar)
    val progressText = dialog.holderView.findViewById<TextView>(R.id.vProgressText)
    val currentColor = dialog.holderView.findViewById<TextView>(R.id.vCurrentColor)
    val rgbFirst = dialog.holderView.findViewById<TextView>(R.id.rgbFirst)
    val rgbSecond = dialog.holderView.findViewById<TextView>(R.id.rgbSecond)
    val rgbThird = dialog.holderView.findViewById<TextView>(R.id.rgbThird)
    val rgbFourth = dialog.holderView.findViewById<TextView>(R.id.rgbFourth)
    val rgbFifth = dialog.holderView.findViewById<TextView>(R.id.rgbFifth)
    val rgbSixth = dialog.holderView.findViewById<TextView>(R.id.rgbSixth)
    val rgbSeventh = dialog.holderView.findViewById<TextView>(R.id.rgbSeventh)
    val rgbFirstLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbFirstLayout)
    val rgbSecondLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbSecondLayout)
    val rgbThirdLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbThirdLayout)
    val rgbFourthLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbFourthLayout)
    val rgbFifthLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbFifthLayout)
    val rgbSixthLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbSixthLayout)
    val rgbSeventhLayout = dialog.holderView.findViewById<LinearLayout>(R.id.rgbSeventhLayout)
    // The current-color chip and the seven swatches are filled rounded rectangles with a 10 px
    // radius. The swatch hex values are repeated in the click handlers below.
    currentColor.background = getRoundRectDrawable(10,Color.parseColor("#${color}"),true,0)
    rgbFirst.background = getRoundRectDrawable(10,Color.parseColor("#FF0000"),true,0)
    rgbSecond.background = getRoundRectDrawable(10,Color.parseColor("#9000FF"),true,0)
    rgbThird.background = getRoundRectDrawable(10,Color.parseColor("#00FFFF"),true,0)
    rgbFourth.background = getRoundRectDrawable(10,Color.parseColor("#17FF00"),true,0)
    rgbFifth.background = getRoundRectDrawable(10,Color.parseColor("#1F00FF"),true,0)
    rgbSixth.background = getRoundRectDrawable(10,Color.parseColor("#FF00DE"),true,0)
    rgbSeventh.background = getRoundRectDrawable(10,Color.parseColor("#FE7C3C"),true,0)

    // Hex value of the last tapped swatch. It stays null until a swatch is tapped.
    var presetColor:String?  = null

    // Moves the picker to the preset, stores it with '#' in colorStr, commits it with the current
    // bar fraction and repaints the chip. It does nothing while presetColor is null.
    fun commitPresetColor(){
        presetColor?.let {
            val rgbColor="#${it}"
            colorPickerView.setColor(Color.parseColor(rgbColor))
            colorPickerView.colorStr=rgbColor
            commit(seekBar.progress *0.01f, it)
            currentColor.background = getRoundRectDrawable(10,Color.parseColor(rgbColor),true,0)
        }
    }
    // Each swatch and its surrounding layout set the same hex value, so a tap on either one
    // selects that preset.
    rgbFirst.setOnClickListener {
        presetColor ="FF0000"
        commitPresetColor()
    }
    rgbFirstLayout.setOnClickListener {
        presetColor ="FF0000"
        commitPresetColor()
    }
    rgbSecond.setOnClickListener {
        presetColor ="9000FF"
        commitPresetColor()
    }
    rgbSecondLayout.setOnClickListener {
        presetColor ="9000FF"
        commitPresetColor()
    }
    rgbThird.setOnClickListener {
        presetColor ="00FFFF"
        commitPresetColor()
    }

    rgbThirdLayout.setOnClickListener {
        presetColor ="00FFFF"
        commitPresetColor()
    }
    rgbFourth.setOnClickListener {
        presetColor ="17FF00"
        commitPresetColor()
    }
    rgbFourthLayout.setOnClickListener {
        presetColor ="17FF00"
        commitPresetColor()
    }
    rgbFifth.setOnClickListener {
        presetColor ="1F00FF"
        commitPresetColor()
    }

    rgbFifthLayout.setOnClickListener {
        presetColor ="1F00FF"
        commitPresetColor()
    }
    rgbSixth.setOnClickListener {
        presetColor ="FF00DE"
        commitPresetColor()
    }
    rgbSixthLayout.setOnClickListener {
        presetColor ="FF00DE"
        commitPresetColor()
    }
    rgbSeventh.setOnClickListener {
        presetColor ="FE7C3C"
        commitPresetColor()
    }
    rgbSeventhLayout.setOnClickListener {
        presetColor ="FE7C3C"
        commitPresetColor()
    }
    // The initial fraction sets both the label and the bar. For example, 0.8 gives "80%" and
    // progress 80.
    progressText.text = "${(100 * progress).toInt()}%"
    seekBar.progress = (100 * progress).toInt()
    // colorStr keeps the '#' prefix. commitFun removes it before calling commit.
    colorPickerView.colorStr ="#${rgb}"
    colorPickerView.setColor(Color.parseColor("#${rgb}"))
    // Reads the picker's color and the bar position when it runs, repaints the chip and commits.
    // For example, "#00FFFF" at progress 60 becomes commit(0.6, "00FFFF").
    var commitFun = {
        currentColor.background = getRoundRectDrawable(10,Color.parseColor(colorPickerView.colorStr),true,0)
        commit(seekBar.progress * 0.01f,colorPickerView.colorStr.replace("#",""))
    }
    // A color change is committed only when the picker reports that the user stopped on a color.
    colorPickerView.setOnColorStopListener {
        commitFun()
    }
    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            progressText.text = "${progress}%"
            dialogProgress=progress
        }

        // Captures the current color for the timer, starts the timer, commits once immediately and
        // seeds dialogProgress, which the timer compares with dialogOldProgress.
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            val rgb =colorPickerView.colorStr.replace("#","")
            starRgbDialogTime(rgb,commit)
            seekBar?.let {
                commitFun()
                dialogProgress=it.progress
            }
        }

        // Stops the timer first, so the final commitFun call is the last commit for this drag.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            stopRgbDialogTime()
            seekBar?.let {
                commitFun()
                dialogProgress=it.progress
            }
        }
    })
    dialog.show()

}
/**
 * The eight values are x/y radius pairs for the four corners, so every corner gets the same radius
 * in pixels. If isFill is true, the shape is filled with color and has no stroke; otherwise it is
 * transparent with a strokeWidth-wide outline in color.
 */
fun getRoundRectDrawable(
    radius: Int,
    color: Int,
    isFill: Boolean,
    strokeWidth: Int
): GradientDrawable {
    val outerRadii = floatArrayOf(
        radius.toFloat(),
        radius.toFloat(),
        radius.toFloat(),
        radius.toFloat(),
        radius.toFloat(),
        radius.toFloat(),
        radius.toFloat(),
        radius.toFloat()
    )
    val rectDrawable = GradientDrawable()
    rectDrawable.cornerRadii = outerRadii
    rectDrawable.setColor(if (isFill) color else Color.TRANSPARENT)
    rectDrawable.setStroke(if (isFill) 0 else strokeWidth, color)
    return rectDrawable
}
/**
 * Works like openHeartProgressDialog on the curtain layout: the label follows the drag, and block
 * gets the fraction and the dialog only on release.
 */
fun openCurtainProgressDialog(
    context: Context,
    process: Float,
    block: (Float, DialogPlus) -> Unit
) {
    val dialog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_device_curtain_progress))
        .setGravity(Gravity.BOTTOM)
        .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentBackgroundResource(R.color.transparent)
        .create()
    val seekBar = dialog.holderView.findViewById<SeekBar>(R.id.vSeekBar)
    val progressText = dialog.holderView.findViewById<TextView>(R.id.vProgressText)
    // progress stays a Float here, so the first label shows a decimal form, such as 0.5 giving
    // "50.0%". Later labels from onProgressChanged are whole numbers.
    val progress = process * 100
    progressText.text ="${progress}%"
    seekBar.progress = progress.toInt()
    seekBar.setOnSeekBarChangeListener(
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                progressText.text = "${progress}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                bar?.let {
                    block((0.01 * seekBar.progress).toFloat(), dialog)
                }
            }

        }
    )
    dialog.show()
}
/**
 * type 0 selects the standard curtain icons, and any other value selects the push-curtain icons.
 * The three layouts send "01", "02" and "00" to click and change the middle icon. The dialog stays
 * open after a click.
 */
fun openCurtainOnOffDialog(context: Context, type: Int = 0,click:(String) -> Unit) {
    val dialog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_device_curtain_onoff))
        .setGravity(Gravity.BOTTOM)
        .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentBackgroundResource(R.color.transparent)
        .create()
    val openImg = dialog.holderView.findViewById<ImageView>(R.id.vOpenImg)
    val closeImg = dialog.holderView.findViewById<ImageView>(R.id.vCloseImg)
    val stopImg = dialog.holderView.findViewById<ImageView>(R.id.vStopImg)
    val openLayout = dialog.holderView.findViewById<LinearLayout>(R.id.vOpenLayout)
    val suspendedLayout = dialog.holderView.findViewById<LinearLayout>(R.id.vSuspendedLayout)
    val closeLayout = dialog.holderView.findViewById<LinearLayout>(R.id.vCloseLayout)
    if (type == 0) {
        openImg.setImageResource(R.drawable.equipement_open_the_curtain_logo)
        closeImg.setImageResource(R.drawable.equipement_close_the_curtain_logo)

    } else {
        openImg.setImageResource(R.drawable.icon_push_curtain_open)
        closeImg.setImageResource(R.drawable.icon_push_curtain_close)
    }
  openLayout.setOnClickListener(View.OnClickListener {
      stopImg.setImageResource(R.drawable.equipement_time_out_logo)
      click.invoke("01")})
    suspendedLayout.setOnClickListener(View.OnClickListener {
        stopImg.setImageResource(R.drawable.music_play_logo)
        click.invoke("02")})
   closeLayout.setOnClickListener(View.OnClickListener {
       stopImg.setImageResource(R.drawable.equipement_time_out_logo)
       click.invoke("00")})
    dialog.show()
}
/**
 * Text-entry dialog that returns its DialogPlus and also reports cancellation through cancelAfter.
 * It opens the soft keyboard on show and toggles it again on dismiss.
 */
fun openEditTextDialog2(
    context: Context,
    text: String? = "",
    title: String = "",
    clickAfter: (String) -> Unit,
    cancelAfter: () -> Unit
): DialogPlus {

    val manager: InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    var dailog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_room_manager_tower_update))
        .setGravity(Gravity.CENTER)
        .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentBackgroundResource(R.color.transparent)
        .setOnDismissListener {
            // Toggles the keyboard only while the input method manager reports active, which
            // undoes the toggle made after show.
            if (manager.isActive) {
                Log.i("isActive-->", manager.isActive.toString())
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        .create()
    var titleTextView = dailog.holderView.findViewById<TextView>(R.id.vTowerTitle)
    val editText = dailog.holderView.findViewById<EditText>(R.id.vEditText)
    val sure = dailog.holderView.findViewById<TextView>(R.id.vConfirm)
    val close = dailog.holderView.findViewById<ImageView>(R.id.vClose)
    if (title.length > 0) {
        titleTextView.text = title
    }

    editText.setText(text ?: "")
    close.setOnClickListener {
        // cancelAfter runs before the dialog is dismissed. The isActive check only writes a log
        // line.
        cancelAfter()
        if (manager.isActive) {
            Log.i("isActive-->", "vClose")
        }
        dailog.dismiss()

    }
    sure.setOnClickListener {
        // The caller gets the raw text, which may be empty, before the dialog is dismissed.
        clickAfter(editText.text.toString())
        if (manager.isActive) {
            Log.i("isActive-->", "clickAfter")
        }
        dailog.dismiss()

    }
    // Focus is requested after show, once the edit text is in a window on screen.
    dailog.show()
    editText.setFocusable(true)
    editText.setFocusableInTouchMode(true)
    editText.requestFocus()

    // Toggles the soft keyboard so it opens for the focused field. The dismiss listener toggles it
    // again.
    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    return dailog
}

/**
 * openEditTextDialog on this context, for callers that hold one: context.openEditTextDialog { }
 */
@JvmName("openEditTextDialogOn")
fun Context.openEditTextDialog(text: String? = "", title: String = "", clickAfter: (String) -> Unit) =
    openEditTextDialog(this, text, title, clickAfter)

/**
 * Same layout and keyboard handling as openEditTextDialog2, but without a cancel callback or a
 * return value. The close button only dismisses.
 */
fun openEditTextDialog(context: Context, text: String? = "", title: String = "", clickAfter: (String) -> Unit) {
    val manager : InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    var dialog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_room_manager_tower_update))
        .setGravity(Gravity.CENTER)
        .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        .setContentBackgroundResource(R.color.transparent)
        .setOnDismissListener {
            if (manager.isActive) {
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
        .create()
    var titleTextView = dialog.holderView.findViewById<TextView>(R.id.vTowerTitle)
    val editText = dialog.holderView.findViewById<EditText>(R.id.vEditText)
    val sure = dialog.holderView.findViewById<TextView>(R.id.vConfirm)
    val close = dialog.holderView.findViewById<ImageView>(R.id.vClose)
    if (title.length > 0) {
        titleTextView.text = title
    }

    editText.setText(text ?: "")
    // Confirm passes the current text, which may be empty, to clickAfter and then dismisses. The
    // dismiss listener handles the keyboard.
    sure.setOnClickListener {
        clickAfter(editText.text.toString())
        dialog.dismiss() }
    close.setOnClickListener { dialog.dismiss()}
    dialog.show()
    editText.setFocusable(true)
    editText.setFocusableInTouchMode(true)
    editText.requestFocus()
    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

}
