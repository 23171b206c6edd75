/*
 * Shows a twelve-key infrared remote keypad in a centred DialogPlus dialog and handles each key
 * tap according to a mode flag. In command mode a tap sends the key's command to the device
 * through InfraredApi. In study mode a tap asks the device to learn that key; on success the key
 * is marked as studied and the dialog returns to command mode. show() loads the already studied
 * keys, which sets each key's opacity before the dialog appears. While studying, the pressed key's
 * text is highlighted.
 */
package com.belnovio.smarthome.module.device.infrared

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.infrared.InfraredStudyResult
import com.belnovio.smarthome.socketapi.infrared.InfraredApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RemoteKeyDialog(val context: Context, val device: DevListResult.DevListBean) {
    /**
     * Created on first use, but the init block reads viewList, so the dialog is built when this
     * object is constructed.
     */
    val dialogPlus: DialogPlus by lazy {
        DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_remote_key))
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.color.transparent)
            .create()
    }
    private val holder: View by lazy { dialogPlus.holderView }
    private val vKey1: TextView by lazy { holder.findViewById(R.id.mViewKey1) as TextView }
    private val vKey2: TextView by lazy { holder.findViewById(R.id.mViewKey2) as TextView }
    private val vKey3: TextView by lazy { holder.findViewById(R.id.mViewKey3) as TextView }
    private val vKey4: TextView by lazy { holder.findViewById(R.id.mViewKey4) as TextView }
    private val vKey5: TextView by lazy { holder.findViewById(R.id.mViewKey5) as TextView }
    private val vKey6: TextView by lazy { holder.findViewById(R.id.mViewKey6) as TextView }
    private val vKey7: TextView by lazy { holder.findViewById(R.id.mViewKey7) as TextView }
    private val vKey8: TextView by lazy { holder.findViewById(R.id.mViewKey8) as TextView }
    private val vKey9: TextView by lazy { holder.findViewById(R.id.mViewKey9) as TextView }
    private val vKey0: TextView by lazy { holder.findViewById(R.id.mViewKey0) as TextView }
    private val vKeyOk: TextView by lazy { holder.findViewById(R.id.mViewKeyOk) as TextView }
    private val vKeyDelete: TextView by lazy { holder.findViewById(R.id.mViewKeyDelete) as TextView }
    private val viewList: List<TextView> by lazy {
        listOf(vKey1, vKey2, vKey3, vKey4, vKey5, vKey6, vKey7, vKey8, vKey9, vKey0, vKeyOk, vKeyDelete)
    }
    /**
     * Starts in CMD_MODE and is changed only through setCurrentMode, which a successful study call
     * uses to reset it.
     */
    private var currentMode: String = CMD_MODE
    companion object {
        const val CMD_MODE = "cmd_mode"
        const val STUDY_MODE = "study_mode"
    }

    /**
     * The map keys equal RemoteKeyEnum cmd values, so numMap[cmd] in the study callback finds the
     * pressed key; isStudy drives the key's opacity.
     */
    private val numMap: MutableMap<String, StudyView> by lazy {
        mutableMapOf("1" to StudyView(vKey1, false), "2" to StudyView(vKey2, false), "3" to StudyView(vKey3, false),
            "4" to StudyView(vKey4, false), "5" to StudyView(vKey5, false), "6" to StudyView(vKey6, false),
            "7" to StudyView(vKey7, false), "8" to StudyView(vKey8, false), "9" to StudyView(vKey9, false),
            "0" to StudyView(vKey0, false), "delete" to StudyView(vKeyDelete, false), "ok" to StudyView(vKeyOk, false))
    }
    /**
     * Commands learned so far. The success callback skips duplicates, and show() replaces the
     * whole contents.
     */
    private val studyedList:ArrayList<String> by lazy {ArrayList<String>()}

    init {
        // Throws ClassCastException unless the context is a RemoteActivity, whose wait dialog and
        // toasts the study flow uses.
        val activity = context as RemoteActivity
        val list = RemoteKeyEnum.values().toMutableList()
        val listener = View.OnClickListener { view ->
            refreshTextState()
            var cmd = ""
            // Maps the clicked view id to its command; for example, mViewKeyOk gives "ok". An
            // unmatched id leaves cmd empty, and the click is ignored.
            for (keyEnum in list) {
                if (keyEnum.viewId == view.id) {
                    cmd = keyEnum.cmd
                    break
                }
            }
            if (cmd.isEmpty()) return@OnClickListener
            // Highlights the pressed key in study mode and restores the normal colour selector in
            // command mode.
            if (view is TextView) setTextState(currentMode == STUDY_MODE, view)
            when (currentMode) {
                // Both the result and any error are discarded.
                CMD_MODE -> InfraredApi.cmd(device.mac, device.lid, device.dev_id, device.dev_type, cmd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { })
                STUDY_MODE -> {
                    activity.showWaitDialog("请按下物理按钮")
                    // The request runs on the io scheduler and the callbacks on the main thread,
                    // so the view and dialog calls inside them happen on the UI thread.
                    InfraredApi.studyKey(device.mac, device.dev_id, cmd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            Consumer<InfraredStudyResult> {
                                activity.hideWaitDialog()
                                activity.showToast("学习成功")
                                numMap[cmd]?.let { it.isStudy = true; it.view.alpha = 1.0f }
                                if (!studyedList.contains(cmd)) studyedList.add(cmd)
                                refreshTextState()
                                setCurrentMode(CMD_MODE)
                            },
                            Consumer<Throwable> {
                                // The mode stays STUDY_MODE, so the next tap retries learning.
                                activity.hideWaitDialog()
                                activity.showToast("学习失败")
                                refreshTextState()
                            }
                        )
                }
            }
        }
        viewList.forEach {
            it.setOnClickListener(listener)
        }
    }

    internal fun setCurrentMode(value: String) {
        // This runs before the assignment, so when leaving study mode currentMode is still
        // STUDY_MODE and the highlight is cleared; switching into study mode resets nothing.
        if (value == CMD_MODE) refreshTextState()
        currentMode = value
    }

    private fun initStudyData(list: ArrayList<String>) {
        studyedList.clear()
        studyedList.addAll(list)
        // Flags are only ever set to true here, so a key marked in an earlier call keeps full
        // opacity.
        for (key in list) {
            numMap[key]?.isStudy = true
        }
        // For example, the list ["1", "ok"] on a fresh dialog leaves vKey1 and vKeyOk at 1.0 and
        // the other ten keys at 0.2.
        for (value in numMap.values) {
            value.view.alpha = if (value.isStudy) 1.0f else 0.2f
        }
    }

    internal fun refreshTextState() {
        if (currentMode == STUDY_MODE) {
            viewList.forEach {
                setTextState(false, it)
            }
        }
    }

    /**
     * True applies the fixed primary colour; false reapplies the colour state list so
     * pressed-state colours show again.
     */
    internal fun setTextState(isCheck: Boolean, textView: TextView) {
        if (isCheck) {
            textView.setTextColor(ActivityCompat.getColor(context, R.color.primary))
        } else {
            textView.setTextColor(ActivityCompat.getColorStateList(context, R.color.selector_text_primary))
        }
    }

    fun show(studyedList: ArrayList<String>) {
        // The parameter shadows the field, and its entries are copied into that field.
        initStudyData(studyedList)
        dialogPlus.show()
    }
}
