/*
 * Shows an infrared TV remote for one device and works in two modes: command mode sends a key
 * string to the device, and study mode teaches the device a key. onCreate reads the device from
 * the intent, wires every button, adds the number-key and direction fragments hidden, then fetches
 * the learned keys and dims each unlearned button to alpha 0.2. Every press, whether from the main
 * buttons, the number-key fragment or the direction fragment, ends in studyCmd with a key string.
 * In command mode a chooser launch returns that string as the activity result; otherwise it is
 * sent with InfraredApi.cmd. In study mode a dialog stays open while the InfraredApi.studyKey
 * subscription, kept in studyDis, waits, and every Rx chain is bound to the DESTROY event.
 */
package com.belnovio.smarthome.module.device.infrared

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import cn.talrarix.sourdough.context.startForResult

import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.TipsDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.infrared.InfraredApi
import com.belnovio.smarthome.utils.ConstantUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.norvezo.kdroid.kandy.etc.toast

import rx_activity_result2.Result

class RemoteActivity : BaseActivity(), View.OnClickListener, LeftRightFragment.LeftRightTopBotton {


    companion object {
        const val INTENT_DEVICE = "intent_device"
        const val CMD_MODE = "cmd_mode"
        const val STUDY_MODE = "study_mode"
        const val INTENT_IS_CHOOSE = "intent_is_choose"

        /**
         * Opens the remote for plain use; without INTENT_IS_CHOOSE, isChooseKey stays false, so
         * key presses are sent to the device.
         */
        fun start(context: Context, device: DevListResult.DevListBean) {
            RemoteActivity::class.start(context) { putExtra(INTENT_DEVICE, device) }
        }

        /**
         * Opens the remote so the caller gets a result; with isChoose true, the first command-mode
         * press finishes with RESULT_CODE_IS_CHOOSE and the key string under
         * RESULT_INTENT_IS_CHOOSE.
         */
        fun startForResult(activity: Activity, device: DevListResult.DevListBean, isChoose: Boolean): Observable<Result<Activity>> =
            RemoteActivity::class.startForResult(activity) {
                putExtra(INTENT_DEVICE, device)
                putExtra(INTENT_IS_CHOOSE, isChoose)
            }

        const val RESULT_INTENT_IS_CHOOSE = "result_intent_is_choose"
        const val RESULT_CODE_IS_CHOOSE = 0X11

    }

    /**
     * Filled from INTENT_DEVICE in onCreate; every InfraredApi call dereferences it with !!, so it
     * must be present before any key or study action.
     */
    var device: DevListResult.DevListBean? = null

    /**
     * 是否点击将命令调用
     * true:表示是 false 表示不是
     * **/
    var isChooseKey: Boolean = false
    /**
     * Holds the single running study subscription so cancelStudy can dispose it before a new study
     * starts or when the user cancels.
     */
    private var studyDis: Disposable? = null
    private val numKeyFragment = RemoteNumKeyFragment.newInstance()
    private val leftRightFragment = LeftRightFragment.getInstance()

    //模式切换 默认 cmd mode
    var currentMode = CMD_MODE
        set(value) {
            // Pushes the mode into the number-key fragment before storing it, so both screens
            // agree on how a press is treated.
            numKeyFragment.currentMode = value
            field = value
        }

    private val tipsStr: String by lazy {
        resources.getString(R.string.infrared_remote_dialog_tips)
    }

    private val okStr: String by lazy {
        resources.getString(R.string.tips_ok)
    }

    /**
     * Built once and reused each time study mode is entered; its button only closes it.
     */
    private val tipsDialog by lazy {
        TipsDialog(this@RemoteActivity, tipsStr, okStr, click = {
            it.dismiss()
        })
    }


    private val studyTipsStr: String by lazy {
        resources.getString(R.string.infrared_remote_study_dialog_tips)
    }
    private val cancelStr: String by lazy {
        resources.getString(R.string.common_cancel)
    }
    /**
     * Cancel handler: disposes the local study subscription, clears the study highlights, then
     * tells the device to stop learning and closes the dialog when that call emits.
     */
    private val studyingDialog by lazy {
        TipsDialog(this@RemoteActivity, studyTipsStr, cancelStr, click = { dialog ->

            cancelStudy()

            refreshInitState()

            InfraredApi.cancelStudy(device!!.mac).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe {
                    dialog.dismiss()
                }
        })
    }

    /**
     * Keys are the command strings sent to the device and returned by getStudyedKey, so they must
     * match the server's names; lazy so findViewById runs after setContentView. Each StudyView
     * starts unlearned.
     */
    private val mainMap by lazy {
        mutableMapOf(
            "direct_up" to StudyView(findViewById(R.id.vTop), false),
            "direct_down" to StudyView(findViewById(R.id.vBottom), false),
            "direct_left" to StudyView(findViewById(R.id.vLeft), false),
            "direct_right" to StudyView(findViewById(R.id.vRight), false),
            "ok" to StudyView(findViewById(R.id.vOK), false),
            "home" to StudyView(findViewById(R.id.vHome), false),
            "stop" to StudyView(findViewById(R.id.vStop), false),
            "menu" to StudyView(findViewById(R.id.vMenu), false),
            "ch_add" to StudyView(findViewById(R.id.vChAdd), false),
            "ch_sub" to StudyView(findViewById(R.id.vChSub), false),
            "return" to StudyView(findViewById(R.id.vReturnKey), false),
            "voice_add" to StudyView(findViewById(R.id.vVolumeAdd), false),
            "voice_no" to StudyView(findViewById(R.id.vVolumeClose), false),
            "voice_sub" to StudyView(findViewById(R.id.vVolumeSub), false),
            "on_off" to StudyView(findViewById(R.id.vPower), false)
        )
    }

    /**
     * Command strings of every RemoteKeyEnum entry; if any of them is learned, the number-key
     * button is shown at full alpha.
     */
    private val numList by lazy { RemoteKeyEnum.values().map { it.cmd } }

    /**已学习按键列表**/
    private val studyedList by lazy { ArrayList<String>() }

    //当前账号等级
    val level: String? = UserHomeCache.gatewayInfo?.user_info?.level

    /**
     * The layout must be set before initialize and initNotStudyView, because both look up views by
     * id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote)
        intent.getSerializableExtra(INTENT_DEVICE)?.let {
            device = it as DevListResult.DevListBean
        }

        isChooseKey = intent.getBooleanExtra(INTENT_IS_CHOOSE, false)

        initialize()
        initNotStudyView()

        // Makes this activity receive direction presses from the left/right fragment through
        // direction().
        leftRightFragment.setLeftRightTopBotton(this)


    }

    /**未学习过的按键置灰
     * 一个数字按键都未学习的话 则set key alpha 0.2f
     * 有一个则 1
     * */
    internal fun initNotStudyView() {
        // Replaces studyedList with the server list, then sets alpha per key. For example, a
        // result of ["ok"] leaves vOK at 1f, the other 14 mapped buttons at 0.2f, and vKey at 0.2f
        // unless some RemoteKeyEnum command is present. Errors are ignored and the views keep
        // their old alpha.
        InfraredApi.getStudyedKey(device!!.lid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe({
                studyedList.run {
                    clear()
                    addAll(it)
                }
                var isStudyedNumKey = false
                for (key in it) {
                    if (numList.contains(key)) {
                        isStudyedNumKey = true
                        break
                    }
                }

                // Only marks keys as learned; an entry already true is never reset here, so a key
                // learned in this session stays bright.
                it.forEach {
                    mainMap[it]?.isStudy = true
                }


                // The four direction keys are mirrored onto the left/right fragment's views, so
                // showToast sees the same 0.2f alpha when those views are pressed.
                mainMap.forEach {
                    it.value.view.alpha = if (it.value.isStudy) 1f else 0.2f
                    if (it.key == "direct_up")
                        leftRightFragment.top.alpha = if (it.value.isStudy) 1f else 0.2f
                    if (it.key == "direct_down")
                        leftRightFragment.bottom.alpha = if (it.value.isStudy) 1f else 0.2f
                    if (it.key == "direct_left")
                        leftRightFragment.left.alpha = if (it.value.isStudy) 1f else 0.2f
                    if (it.key == "direct_right")
                        leftRightFragment.right.alpha = if (it.value.isStudy) 1f else 0.2f
                }

                findViewById<ImageView>(R.id.vKey).alpha =
                        if (!isStudyedNumKey) 0.2f else 1f


                // Hands the raw list to the number-key fragment so it can dim its own keys.
                numKeyFragment.initNotStudyViewState(it, ConstantUtils.REMOTE_TV)

            }, {})
    }


    private fun initialize() {

        // Both fragments are added and hidden at once; they are shown later over vHideLayout by
        // the vKey and vKeyLeftRight buttons.
        supportFragmentManager.beginTransaction().add(R.id.vNumKeyFragment, numKeyFragment)
            .hide(numKeyFragment)
            .commit()

        supportFragmentManager.beginTransaction().add(R.id.vLeftRightFragment, leftRightFragment)
            .hide(leftRightFragment)
            .commit()

        findViewById<ImageView>(R.id.vTop).setOnClickListener(this)
        findViewById<ImageView>(R.id.vBottom).setOnClickListener(this)
        findViewById<ImageView>(R.id.vLeft).setOnClickListener(this)
        findViewById<ImageView>(R.id.vRight).setOnClickListener(this)
        findViewById<TextView>(R.id.vOK).setOnClickListener(this)
        findViewById<TextView>(R.id.vHome).setOnClickListener(this)
        findViewById<TextView>(R.id.vStop).setOnClickListener(this)
        findViewById<TextView>(R.id.vMenu).setOnClickListener(this)
        findViewById<ImageView>(R.id.vChAdd).setOnClickListener(this)
        findViewById<ImageView>(R.id.vChSub).setOnClickListener(this)
        findViewById<ImageView>(R.id.vReturnKey).setOnClickListener(this)
        findViewById<ImageView>(R.id.vVolumeAdd).setOnClickListener(this)
        findViewById<ImageView>(R.id.vVolumeClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.vVolumeSub).setOnClickListener(this)
        findViewById<ImageView>(R.id.vPower).setOnClickListener(this)

        // Number keys go through the same studyCmd path as the main buttons, so mode and chooser
        // handling are the same.
        numKeyFragment.onKeyNumClickListener = object : OnKeyNumClickListener {
            override fun onClick(cmd: String, view: View?) {
                studyCmd(cmd, view!!)
            }
        }


        // Clears any study highlight before showing the number pad, then pushes the cached learned
        // list again so the pad's dimming is current.
        findViewById<ImageView>(R.id.vKey).setOnClickListener {
            refreshInitState()
            findViewById<RelativeLayout>(R.id.vHideLayout).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().show(numKeyFragment).commit()

            //重新push list
            numKeyFragment.initNotStudyViewState(studyedList, ConstantUtils.REMOTE_TV)
        }

        // The direction fragment's container starts hidden in the layout and must be made visible
        // as well as the fragment.
        findViewById<ImageView>(R.id.vKeyLeftRight).setOnClickListener {
            findViewById<RelativeLayout>(R.id.vHideLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.vLeftRightFragment).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().show(leftRightFragment).commit()
        }


        // Tapping the overlay hides both fragments and their containers together, whichever one is
        // open.
        findViewById<RelativeLayout>(R.id.vHideLayout).setOnClickListener {
            findViewById<RelativeLayout>(R.id.vHideLayout).visibility = View.GONE
            supportFragmentManager.beginTransaction().hide(numKeyFragment).commit()
            findViewById<RelativeLayout>(R.id.vLeftRightFragment).visibility = View.GONE
            supportFragmentManager.beginTransaction().hide(leftRightFragment).commit()
        }

        // Toggles between the two modes; the label's colour is updated inside cmdMode or
        // studyMode.
        findViewById<TextView>(R.id.vStudyMode).setOnClickListener {
            if (currentMode == STUDY_MODE) {
                cmdMode()
            } else {
                studyMode()
            }
        }

        (findViewById<TitleLayout>(R.id.vRemoteTitle)).findViewById<ImageView>(R.id.vReturn)
            .setOnClickListener {
                // In study mode the title back button leaves study mode instead of closing the
                // screen.
                if (currentMode == STUDY_MODE) {
                    cmdMode()
                } else
                    finish()
            }

    }

    /**
     * Resets all highlights first, then highlights only the pressed button when in study mode, so
     * at most one key looks selected. An unknown id yields an empty key string.
     */
    override fun onClick(view: View?) {
        refreshInitState()

        val key = when (view?.id) {
            R.id.vTop -> {
                setTopState(currentMode == STUDY_MODE)
                "direct_up"
            }
            R.id.vBottom -> {
                setBottomState(currentMode == STUDY_MODE)
                "direct_down"
            }
            R.id.vLeft -> {
                setLeftState(currentMode == STUDY_MODE)
                "direct_left"
            }
            R.id.vRight -> {
                setRightState(currentMode == STUDY_MODE)
                "direct_right"
            }
            R.id.vOK -> {
                setTextState(currentMode == STUDY_MODE, findViewById(R.id.vOK))
                "ok"
            }
            R.id.vHome -> {
                setTextState(currentMode == STUDY_MODE, findViewById(R.id.vHome))
                "home"
            }
            R.id.vStop -> {
                setTextState(currentMode == STUDY_MODE, findViewById(R.id.vStop))
                "stop"
            }
            R.id.vMenu -> {
                setTextState(currentMode == STUDY_MODE, findViewById(R.id.vMenu))
                "menu"
            }
            R.id.vChAdd -> {
                setChAddState(currentMode == STUDY_MODE)
                "ch_add"
            }
            R.id.vChSub -> {
                setChSubState(currentMode == STUDY_MODE)
                "ch_sub"
            }
            R.id.vReturnKey -> {
                setReturnKeyState(currentMode == STUDY_MODE)
                "return"
            }
            R.id.vVolumeAdd -> {
                setVolumeAddState(currentMode == STUDY_MODE)
                "voice_add"
            }
            R.id.vVolumeClose -> {
                setVolumeCloseState(currentMode == STUDY_MODE)
                "voice_no"
            }
            R.id.vVolumeSub -> {
                setVolumeSubState(currentMode == STUDY_MODE)
                "voice_sub"
            }
            R.id.vPower -> {
                setPowerState(currentMode == STUDY_MODE)
                "on_off"
            }
            else -> ""
        }

        studyCmd(key, view!!)

    }


    /**
     * Maps the fragment's direction codes to key strings: 1 right, 2 left, 3 up, 4 down; any other
     * code gives an empty key.
     */
    override fun direction(direction: Int, view: View?) {
        val key = when (direction) {
            1 -> "direct_right"
            2 -> "direct_left"
            3 -> "direct_up"
            4 -> "direct_down"
            else -> ""
        }
        studyCmd(key, view!!)

    }


    private fun studyCmd(cmdStr: String, view: View) {

        // The chooser check runs before showToast, so in choose mode an unlearned key is still
        // returned as the result.
        if (currentMode == CMD_MODE) {


            if (isChooseKey) {
                setResult(RESULT_CODE_IS_CHOOSE, Intent().putExtra(RESULT_INTENT_IS_CHOOSE, cmdStr))
                finish()
                return
            }

            //账号等级不为 4 时 尚未学习过提示
            if (showToast(view)) {
                return
            }

            //cmd mode
            InfraredApi.cmd(device!!.mac, device!!.lid, device!!.dev_id, device!!.dev_type, cmdStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({}, {})

        } else if (currentMode == STUDY_MODE) {

            // Disposes any earlier study so only one studyKey subscription is active at a time.
            cancelStudy()

            // The texts are reset because a previous success changed them to the success message
            // and the OK label.
            studyingDialog.setTipsText(studyTipsStr)
            studyingDialog.setButtonText(cancelStr)
            studyingDialog.dialog.show()

            //学习过程中
            studyDis = InfraredApi.studyKey(device!!.mac, device!!.dev_id, cmdStr)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe({

                    // Only acts if the user has not already closed the dialog; the success message
                    // is then shown and the dialog closes after 1000 ms if it is still open.
                    if (studyingDialog.dialog.isShowing) {
                        studyingDialog.setTipsText("学习成功")
                        studyingDialog.setButtonText(okStr)
                        //延时一秒后 dismiss dialog
                        Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe({
                                studyingDialog.let {
                                    if (it.dialog.isShowing)
                                        studyingDialog.dialog.dismiss()
                                }
                            })
                    }

                    // Marks the key learned at once for quick feedback; initNotStudyView then
                    // refreshes every key from the server.
                    mainMap[cmdStr]?.apply {
                        true.also { isStudy = it }
                        this.view.alpha = 1f
                    }


                    initNotStudyView()

                    refreshInitState()
                }, {
                    // On failure the dialog is closed and the highlight cleared, but the key is
                    // not marked learned.
                    if (studyingDialog.dialog.isShowing)
                        studyingDialog.dialog.dismiss()
                    refreshInitState()
                })


        }

    }


    /**
     *  退出学习时调用 停止正在进行的学习订阅
     *
     * **/
    internal fun cancelStudy() {
        // Sets studyDis to null after disposing, so calling this again, or with no study running,
        // does nothing.
        studyDis?.apply {
            dispose()
            studyDis = null
        }
    }

    /**
     * The mode is set before refreshInitState, because that reset acts only in study mode.
     */
    private fun studyMode() {
        tipsDialog.dialog.show()
        currentMode = STUDY_MODE
        findViewById<LinearLayout>(R.id.vTips).visibility = View.VISIBLE
        findViewById<TextView>(R.id.vStudyMode).setTextColor(
            ActivityCompat.getColor(
                this@RemoteActivity,
                R.color.primary
            )
        )

        refreshInitState()
    }

    /**
     * refreshInitState must run while the mode is still STUDY_MODE; after the switch it would do
     * nothing and the highlights would stay.
     */
    private fun cmdMode() {

        refreshInitState()

        currentMode = CMD_MODE
        findViewById<LinearLayout>(R.id.vTips).visibility = View.GONE
        findViewById<TextView>(R.id.vStudyMode).setTextColor(
            ActivityCompat.getColor(
                this@RemoteActivity,
                R.color.textTitle
            )
        )
    }


    /**学习模式恢复默认**/
    internal fun refreshInitState() {
        // Does nothing in command mode, because highlights are only applied in study mode.
        if (currentMode == STUDY_MODE) {
            setTopState(false)
            setBottomState(false)
            setLeftState(false)
            setRightState(false)
            setTextState(false, findViewById(R.id.vOK))
            setTextState(false, findViewById(R.id.vHome))
            setTextState(false, findViewById(R.id.vStop))
            setTextState(false, findViewById(R.id.vMenu))
            setChAddState(false)
            setChSubState(false)
            setReturnKeyState(false)
            setVolumeAddState(false)
            setVolumeCloseState(false)
            setVolumeSubState(false)
            setPowerState(false)
            setKeyState(false)
        }
    }

    /**
     * Each set*State method swaps the button image: true uses a fixed highlighted drawable, false
     * restores the normal selector drawable.
     */
    private fun setKeyState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vKey).setImageResource(R.drawable.television_number_logo_1)
        } else {
            findViewById<ImageView>(R.id.vKey).setImageResource(R.drawable.selector_infrared_key_volume_number)
        }
    }

    private fun setTopState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vTop).setImageResource(R.drawable.television_upper_logo_1)
        } else {
            findViewById<ImageView>(R.id.vTop).setImageResource(R.drawable.selector_infrared_key_top)
        }
    }

    private fun setBottomState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vBottom).setImageResource(R.drawable.television_lower_logo_1)
        } else {
            findViewById<ImageView>(R.id.vBottom).setImageResource(R.drawable.selector_infrared_key_buttom)
        }
    }

    private fun setLeftState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vLeft).setImageResource(R.drawable.television_left_logo_1)
        } else {
            findViewById<ImageView>(R.id.vLeft).setImageResource(R.drawable.selector_infrared_key_left)
        }
    }

    private fun setRightState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vRight).setImageResource(R.drawable.television_right_logo_1)
        } else {
            findViewById<ImageView>(R.id.vRight).setImageResource(R.drawable.selector_infrared_key_right)
        }
    }

    private fun setChAddState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vChAdd).setImageResource(R.drawable.television_program_plus_button_1)
        } else {
            findViewById<ImageView>(R.id.vChAdd).setImageResource(R.drawable.selector_infrared_key_ch_add)
        }
    }


    /**
     * Text buttons are highlighted by colour: the primary colour when checked, otherwise the
     * selector colour list.
     */
    private fun setTextState(isCheck: Boolean, textView: TextView) {
        if (isCheck) {
            textView.setTextColor(ActivityCompat.getColor(this, R.color.primary))
        } else {
            textView.setTextColor(
                ActivityCompat.getColorStateList(
                    this@RemoteActivity,
                    R.color.selector_text_primary
                )
            )
        }
    }

    private fun setChSubState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vChSub).setImageResource(R.drawable.television_program_reduction_button_1)
        } else {
            findViewById<ImageView>(R.id.vChSub).setImageResource(R.drawable.selector_infrared_key_ch_sub)
        }
    }

    private fun setReturnKeyState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vReturnKey).setImageResource(R.drawable.television_returrn_logo_1)
        } else {
            findViewById<ImageView>(R.id.vReturnKey).setImageResource(R.drawable.selector_infrared_key_return)
        }
    }

    private fun setVolumeAddState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vVolumeAdd).setImageResource(R.drawable.television_increase_logo_1)
        } else {
            findViewById<ImageView>(R.id.vVolumeAdd).setImageResource(R.drawable.selector_infrared_key_volume_add)
        }
    }

    private fun setVolumeCloseState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vVolumeClose).setImageResource(R.drawable.television_mute_logo_1)
        } else {
            findViewById<ImageView>(R.id.vVolumeClose).setImageResource(R.drawable.selector_infrared_key_volume_stop)
        }
    }

    private fun setVolumeSubState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vVolumeSub).setImageResource(R.drawable.television_sub_logo_1)
        } else {
            findViewById<ImageView>(R.id.vVolumeSub).setImageResource(R.drawable.selector_infrared_key_volume_sub)
        }
    }

    private fun setPowerState(isCheck: Boolean) {
        if (isCheck) {
            findViewById<ImageView>(R.id.vPower).setImageResource(R.drawable.television_switch_logo_1)
        } else {
            findViewById<ImageView>(R.id.vPower).setImageResource(R.drawable.selector_infrared_key_volume_power)
        }
    }

    /**
     *
     * 当前账号等级不为 4 的 情况下 显示toast
     * **/
    private fun showToast(view: View?): Boolean {
        // Returns true, blocking the send, only when the level is not "4" and the view's alpha is
        // exactly 0.2f as set by initNotStudyView; a null view or any other alpha lets the command
        // through.
        if (level != "4") {
            if (view != null) {
                if (view.alpha == 0.2f) {
                    toast(getString(R.string.infrared_learning_tips), Toast.LENGTH_SHORT)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Empties the cached key map and learned list before the base class finishes destroying the
     * activity.
     */
    override fun onDestroy() {
        mainMap.clear()
        studyedList.clear()
        super.onDestroy()
    }

}
