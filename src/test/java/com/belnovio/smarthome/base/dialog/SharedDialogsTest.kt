/*
 * Exercises the app's shared dialogs and dialog-opening helpers on a WebActivity built under
 * Robolectric, checking what each one shows and what it hands to its callback. Each test builds a
 * dialog against the activity field and taps its views with performClick. Where a dismissal is
 * posted to the main looper, the test calls idle before reading isShowing. The open… helpers put
 * their views into the activity's own window, so find reaches them. When a test opens a second
 * helper, it uses a freshly built activity so each activity holds only one set of those ids for
 * findViewById to resolve.
 */
package com.belnovio.smarthome.base.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.belnovio.smarthome.module.main.WebActivity
import com.belnovio.smarthome.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SharedDialogsTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts with its own
     * activity already taken through setup.
     */
    private val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()

    /**
     * Advances the paused main looper by one second. This runs posted tasks and any delayed ones
     * that fall due in that second. Without it, a dismissal posted by a click would not yet show
     * in isShowing.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * The view type is inferred at the call site. Activity.findViewById searches only the
     * activity's window, so this reaches the helper dialogs' views but not those of a standalone
     * Dialog.
     */
    private fun <V : View> find(id: Int): V = activity.findViewById(id)

    /**
     * Reads the text of a TextView found by id under view. A missing id fails with a null
     * dereference rather than returning an empty string.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Drags the bar the way a finger does: touch, move to [progress], let go. */
    private fun drag(bar: SeekBar, progress: Int) {
        // Calls the listener that the dialog installed directly. Setting progress from code fires
        // only onProgressChanged, so the start and stop calls are what make this look like a
        // touch. The slider test sees exactly one value per drag.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = progress
        listener.onStopTrackingTouch(bar)
    }

    @Test
    fun confirmDialogCommitsOnlyOnOk() {
        var commits = 0
        // The callback only counts how often it runs, so the test can tell whether Cancel or OK
        // committed.
        val confirm = ConfirmDialog(activity, "删除该设备？") { commits++ }
        confirm.dialog.show()
        assertEquals("删除该设备？", confirm.vTitle.text.toString())
        // Cancel must close the dialog without running the callback.
        confirm.vCancel.performClick()
        idle()
        assertEquals(0, commits)
        assertFalse(confirm.dialog.isShowing)

        val untitled = ConfirmDialog(activity) { commits++ }
        untitled.dialog.show()
        // An empty title keeps the layout's question.
        assertEquals(activity.getString(R.string.dialog_confirm_title), untitled.vTitle.text.toString())
        // The OK button is reached through holderView by id. One tap must run the callback exactly
        // once and also dismiss the dialog.
        untitled.dialog.holderView.findViewById<View>(R.id.vOK).performClick()
        idle()
        assertEquals(1, commits)
        assertFalse(untitled.dialog.isShowing)
    }

    @Test
    fun promptDialogShowsItsTitleRowOnlyWithATitle() {
        // With only a content argument, the title row vPromptLayout is hidden at construction,
        // before show is ever called.
        val plain = PromptDialog(activity, "网关已离线")
        assertEquals(View.GONE, plain.dialog.holderView.findViewById<View>(R.id.vPromptLayout).visibility)
        // Passing a title makes the row visible. The fourth argument becomes the OK button's
        // label.
        val titled = PromptDialog(activity, "网关已离线", "提示", "好的")
        val view = titled.dialog.holderView
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.vPromptLayout).visibility)
        assertEquals("网关已离线", text(view, R.id.vContent))
        assertEquals("好的", text(view, R.id.vOK))
        titled.dialog.show()
        view.findViewById<View>(R.id.vOK).performClick()
        idle()
        assertFalse(titled.dialog.isShowing)
    }

    @Test
    fun successTipsDialogShowsTheHintWithItsResultIcon() {
        // false selects the failure variant. show both builds and shows the dialog, and the test
        // keeps no handle, so the dialog is fetched through ShadowDialog.getLatestDialog.
        SuccessTipsDialog(activity, false).show("配置失败")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("配置失败", dialog.findViewById<TextView>(R.id.vTitle).text.toString())
        val icon = dialog.findViewById<ImageView>(R.id.vSuccess).drawable
        // createdFromResId names the drawable resource the icon was loaded from, which
        // distinguishes the error icon from the success one.
        assertEquals(R.drawable.icon_opration_error, shadowOf(icon).createdFromResId)
    }

    @Test
    fun dateChooseDialogCommitsThePickedDate() {
        var picked: Triple<Int, Int, Int>? = null
        val chooser = DateChooseDialog(activity) { y, m, d -> picked = Triple(y, m, d) }
        chooser.dialog.show()
        // Cancel leaves picked null, so the callback never ran.
        chooser.vCancel.performClick()
        assertNull(picked)
        // The same instance can be shown again after a cancel.
        chooser.dialog.show()
        chooser.dialog.holderView.findViewById<DatePicker>(R.id.vDate).updateDate(2020, 2, 15)
        chooser.dialog.holderView.findViewById<View>(R.id.vOk).performClick()
        // Months are zero-based: March is 2.
        assertEquals(Triple(2020, 2, 15), picked)
    }

    @Test
    fun inputTwoLineDialogHandsBackBothLines() {
        var lines: Pair<String, String>? = null
        // The second field is set empty to show that the callback still receives an empty string
        // and is not blocked.
        val input = InputTwoLineDialog(activity) { one, two -> lines = one to two }
        input.dialog.show()
        input.vNameOne.setText("客厅")
        input.dialog.holderView.findViewById<EditText>(R.id.vNameTwo).setText("")
        input.vConfirm.performClick()
        assertEquals("客厅" to "", lines)
    }

    @Test
    fun editTextDialogHandsBackTheEditedText() {
        var named: String? = null
        // Constructed with a null text and a title, and checked before show, so both are applied
        // at construction.
        val edit = EditTextDialog(activity, null, "修改名字") { named = it }
        // A null text shows as an empty field.
        assertEquals("", edit.vName.text.toString())
        assertEquals("修改名字", edit.vTitle.text.toString())
        edit.show()
        // Closing must not call the callback.
        edit.vClose.performClick()
        assertNull(named)
        edit.show()
        edit.vName.setText("卧室灯")
        edit.vConfirm.performClick()
        assertEquals("卧室灯", named)
    }

    @Test
    fun editTextHelpersHandBackTheTextOrTheCancel() {
        val got = mutableListOf<String>()
        // The helper prefills its field with the given text, which the first assertion reads back.
        openEditTextDialog(activity, "旧名", "修改名称") { got += it }
        assertEquals("旧名", find<EditText>(R.id.vEditText).text.toString())
        find<EditText>(R.id.vEditText).setText("新名")
        find<View>(R.id.vConfirm).performClick()
        assertEquals(listOf("新名"), got)

        // A fresh activity, so the second helper's vClose is the only one findViewById can find.
        val other = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        var cancelled = false
        // The cancel callback runs on close, and the text callback does not; got still holds only
        // the earlier value.
        openEditTextDialog2(other, "", "", { got += it }, { cancelled = true })
        other.findViewById<View>(R.id.vClose).performClick()
        assertTrue(cancelled)
        assertEquals(listOf("新名"), got)
    }

    @Test
    fun progressSlidersSendTheDraggedShare() {
        val heat = mutableListOf<Float>()
        // The share is shown as a whole percent: 0.45 displays as "45%". After a drag to 70, the
        // text reads "70%" and the callback receives 0.7 once.
        openHeartProgressDialog(activity, 0.45f) { share, _ -> heat += share }
        assertEquals("45%", find<TextView>(R.id.vProgressText).text.toString())
        drag(find(R.id.vSeekBar), 70)
        assertEquals("70%", find<TextView>(R.id.vProgressText).text.toString())
        assertEquals(listOf(0.7f), heat)

        val other = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val curtain = mutableListOf<Float>()
        // The curtain slider reports the same way: a drag to 20 sends a share of 0.2.
        openCurtainProgressDialog(other, 0.5f) { share, _ -> curtain += share }
        drag(other.findViewById(R.id.vSeekBar), 20)
        assertEquals(listOf(0.2f), curtain)
    }

    @Test
    fun rgbDialogSendsTheColourEachPresetShowsAndTheBrightness() {
        val sent = mutableListOf<Pair<Float, String>>()
        // Brightness 0.6 shows as "60%". "00FF00" is the colour the dialog starts with.
        openRGBWDialog(activity, 0.6f, "00FF00") { brightness, rgb -> sent += brightness to rgb }
        assertEquals("60%", find<TextView>(R.id.vProgressText).text.toString())
        val swatches = listOf(R.id.rgbFirst, R.id.rgbSecond, R.id.rgbThird, R.id.rgbFourth, R.id.rgbFifth,
            R.id.rgbSixth, R.id.rgbSeventh)
        for (id in swatches) {
            val swatch = find<TextView>(id)
            swatch.performClick()
            // Reads the swatch's fill colour and masks off the alpha byte. The result is formatted
            // as six uppercase hex digits, for example 0xFF123456 and 0xFFFFFF gives 0x123456,
            // shown as "123456". Each click must send exactly that string, together with the
            // current brightness.
            val shown = (swatch.background as GradientDrawable).color!!.defaultColor and 0xFFFFFF
            assertEquals("%06X".format(shown), sent.last().second)
            assertEquals(0.6f, sent.last().first, 0.001f)
        }
        // Seven clicks produce exactly seven sends, and none come from showing the dialog.
        assertEquals(7, sent.size)
        // The brightness goes out with the colour picked last (the seventh preset).
        drag(find(R.id.vSeekBar), 80)
        // This is the string the seventh swatch sent, now paired with the new brightness 0.8.
        assertEquals("FE7C3C", sent.last().second)
        assertEquals(0.8f, sent.last().first, 0.001f)
    }

    @Test
    fun curtainButtonsSendOpenStopClose() {
        val codes = mutableListOf<String>()
        // Each tap sends one code: open is "01", stop is "02" and close is "00", collected in tap
        // order.
        openCurtainOnOffDialog(activity) { codes += it }
        find<View>(R.id.vOpenLayout).performClick()
        find<View>(R.id.vSuspendedLayout).performClick()
        // After a stop the middle button offers to go on.
        assertEquals(R.drawable.music_play_logo, shadowOf(find<ImageView>(R.id.vStopImg).drawable).createdFromResId)
        find<View>(R.id.vCloseLayout).performClick()
        assertEquals(listOf("01", "02", "00"), codes)
    }
}
