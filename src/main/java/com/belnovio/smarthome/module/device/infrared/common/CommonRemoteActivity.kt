/*
 * Runs an infrared remote screen for one device, which is either in command mode, where a key tap
 * sends that key's command, or in study mode, where a tap asks the device to learn the key. Each
 * key view is mapped to a command string in onClick, direction or the number pad listener, and all
 * three paths go through studyCmd. studyCmd then branches on currentMode and isChooseKey. The list
 * of learned keys comes from InfraredApi.getStudyedKey and is kept in studyedList and in the
 * StudyView flags of mainMap, and it sets each key's alpha (1.0 learned, 0.2 not). showToast reads
 * that alpha to block sending. Long-pressing one of the five custom keys renames it through
 * keyMap.
 */
package com.belnovio.smarthome.module.device.infrared.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import cn.talrarix.sourdough.context.startForResult

import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.TipsDialog
import com.belnovio.smarthome.base.dialog.openEditTextDialog
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.infrared.LeftRightFragment
import com.belnovio.smarthome.module.device.infrared.OnKeyNumClickListener
import com.belnovio.smarthome.module.device.infrared.RemoteKeyEnum
import com.belnovio.smarthome.module.device.infrared.RemoteNumKeyFragment
import com.belnovio.smarthome.module.device.infrared.StudyView
import com.belnovio.smarthome.socketapi.infrared.InfraredApi
import com.belnovio.smarthome.utils.ConstantUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_common.*

import org.norvezo.kdroid.kandy.etc.toast

import rx_activity_result2.Result

/**
 * 红外遥控器
 *  有长按：可以编辑自定义按键名称
 */
class CommonRemoteActivity : BaseActivity(),
    View.OnClickListener, View.OnLongClickListener, LeftRightFragment.LeftRightTopBotton {


    /**
     * The order matters: setContentView must run before initialize, because the lazy maps and the
     * click wiring read the synthetic views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common)
        // device stays null when the extra is missing, and later calls use device!!, so every
        // launch is expected to pass it through start or startForResult.
        intent.getSerializableExtra(INTENT_DEVICE)?.let { device = it as DevListResult.DevListBean }
        // When true, command mode returns the tapped key's command to the caller instead of
        // sending it.
        isChooseKey = intent.getBooleanExtra(INTENT_IS_CHOOSE, false)
        initialize()
        leftRightFragment.setLeftRightTopBotton(this)
        // level is read from the cache while the activity is built, so it is set here; a null
        // level also counts as not "4" and shows the study-mode button.
        if(level != "4"){
            vStudyMode.visibility = View.VISIBLE
        }
    }

    /**
     * Identifies the remote: mac, lid, dev_id and dev_type go into the InfraredApi calls, and
     * dev_id selects the cached key names.
     */
    var device: DevListResult.DevListBean? = null

    /**
     * Holds the running studyKey subscription so that a new study or the dialog's cancel button
     * can dispose it.
     */
    private var studyDis: Disposable? = null

    var isChooseKey = false                     //是否是选择按键

    /**
     * Number pad overlay; it is added hidden in initialize and shown from vKey.
     */
    private val numKeyFragment = RemoteNumKeyFragment.newInstance()//0-9

    /**
     * Overlay with extra direction keys; its callbacks arrive through direction().
     */
    private val leftRightFragment = LeftRightFragment.getInstance() //左右方向键

    /**
     * 当前模式
     */
    var currentMode = CMD_MODE
        set(value) {
            // The mode is pushed to the number pad before the field is stored, so the pad's taps
            // follow the same command/study branch.
            numKeyFragment.currentMode = value
            field = value
        }

    //弹出框样式
    private val tipsStr: String by lazy {
        resources.getString(R.string.infrared_remote_dialog_tips)
    }

    internal val okStr: String by lazy {
        resources.getString(R.string.tips_ok)
    }

    /**
     * Shown each time study mode is entered; its only button just closes it.
     */
    private val tipsDialog: TipsDialog by lazy {
        TipsDialog(this, tipsStr, okStr) { it.dismiss() }
    }

    internal val studyTipsStr: String by lazy {
        resources.getString(R.string.infrared_remote_study_dialog_tips)
    }

    internal val cancelStr: String by lazy {
        resources.getString(R.string.common_cancel)
    }

    /**
     * Progress dialog for a key study; the same button handler runs whether the button reads
     * cancel or, after a success, OK.
     */
    internal val studyingDialog: TipsDialog by lazy {
        TipsDialog(this, studyTipsStr, cancelStr) { dialog ->
            cancelStudy()
            // The local subscription is dropped and highlights are reset first, then the device is
            // told to stop learning; the dialog closes once that request emits.
            refreshInitState()
            InfraredApi.cancelStudy(device!!.mac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { dialog.dismiss() }
        }
    }

    //所有需要改变透明度的按键
    private val mainMap: MutableMap<String, StudyView> by lazy {
        // mutableMapOf keeps the last pair for a repeated key, so "menu" stays on vMenu, but
        // "ch_add", "ch_sub" and "voice_no" end up on customize2, customize3 and customize4.
        // vChAdd, vChSub and vVolumeClose follow them in initNotStudyView.
        mutableMapOf(
            "direct_up" to StudyView(vTop, false),         //上
            "direct_down" to StudyView(vBottom, false),    //下
            "direct_left" to StudyView(vLeft, false),      //左
            "direct_right" to StudyView(vRight, false),    //右
            "ok" to StudyView(vOK, false),                 //ok

            "home" to StudyView(vHome, false),             //home
            "menu" to StudyView(vMenu, false),             //menu

            "ch_add" to StudyView(vChAdd, false),          //频道加
            "ch_sub" to StudyView(vChSub, false),//频道减

            "return" to StudyView(vReturnKey, false),      //返回
            "voice_add" to StudyView(vVolumeAdd, false),   //音量加
            "voice_no" to StudyView(vVolumeClose, false),  //静音
            "voice_sub" to StudyView(vVolumeSub, false),   //音量减
            "on_off" to StudyView(vPower, false),          //开关

            //自定义,增加按键描述
            "menu" to StudyView(vMenu, false),        //menu
            "stop" to StudyView(customize1, false),               //停止
            "ch_add" to StudyView(customize2, false),          //频道加
            "ch_sub" to StudyView(customize3, false),     //频道减
            "voice_no" to StudyView(customize4, false),              //静音
            "delete" to StudyView(customize5, false)                       //删除

        )
    }

    /**
     * Command strings of the number keys, used to tell whether any digit key has been learned.
     */
    private val numList: List<String> by lazy {
        RemoteKeyEnum.values().map { it.cmd }
    }

    /**
     * 按键名称map：用于给接口传递
     */
    internal val keyMap: MutableMap<String, String> by lazy {
        // The full name map is sent to InfraredApi.editKeyName on every rename; digits are named
        // by themselves and the other keys start with the same placeholder name until renamed or
        // loaded from cache.
        mutableMapOf(
            "direct_up" to "自定义",
            "direct_down" to "自定义",
            "direct_left" to "自定义",
            "direct_right" to "自定义",
            "ok" to "自定义",
            "home" to "自定义",
            "menu" to "自定义",
            "return" to "自定义",
            "voice_add" to "自定义",
            "voice_sub" to "自定义",
            "on_off" to "自定义",

            "0" to "0",
            "1" to "1",
            "2" to "2",
            "3" to "3",
            "4" to "4",
            "5" to "5",
            "6" to "6",
            "7" to "7",
            "8" to "8",
            "9" to "9",

            "stop" to "自定义",
            "ch_add" to "自定义",
            "ch_sub" to "自定义",
            "voice_no" to "自定义",
            "delete" to "自定义"
        )
    }

    /**
     * The last learned-key list from the server, reused when the number pad is opened so that no
     * new request is needed.
     */
    private val studyedList: ArrayList<String> by lazy {
        ArrayList<String>()
    }


    //接口初始修改按键状态
    internal fun initNotStudyView() {
        // Asks the server for the learned keys of device.lid and restyles every key from the
        // answer; it runs at start and after each successful study.
        InfraredApi.getStudyedKey(device!!.lid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe({ study ->
                studyedList.clear()
                // The list is replaced, not merged, so it always mirrors the latest server reply.
                studyedList.addAll(study) //保存到本地刷新
                // Set if at least one learned key is a digit command, e.g. a reply of
                // ["on_off","3"] brightens vKey.
                var isStudy = false //是否学习过数字键
                for (key in study) {
                    if (numList.contains(key)) {
                        isStudy = true
                        break
                    }
                }
                // Flags only go from false to true here; a key missing from the reply keeps any
                // flag set earlier in this activity.
                for (key in study) {
                    val studyView = mainMap[key]
                    studyView?.isStudy = true
                }
                // Each mapped view gets full alpha when learned and 0.2 when not; showToast later
                // compares against exactly 0.2f.
                mainMap.forEach { entry ->
                    val studyView = entry.value
                    studyView.view.alpha = if (studyView.isStudy) 1.0f else 0.2f
                    //左右布局的方向键单独处理
                    if (entry.key == "direct_up") {
                        // The overlay's direction keys mirror the alpha of the main ones, since
                        // they send the same commands.
                        leftRightFragment.top.alpha = if (studyView.isStudy) 1.0f else 0.2f
                    }
                    if (entry.key == "direct_down") {
                        leftRightFragment.bottom.alpha = if (studyView.isStudy) 1.0f else 0.2f
                    }
                    if (entry.key == "direct_left") {
                        leftRightFragment.left.alpha = if (studyView.isStudy) 1.0f else 0.2f
                    }
                    if (entry.key == "direct_right") {
                        leftRightFragment.right.alpha = if (studyView.isStudy) 1.0f else 0.2f
                    }
                    //与自定义键同码的按键
                    if (entry.key == "ch_add") vChAdd.alpha = studyView.view.alpha
                    // The customize entry for the same key was styled just above in this pass, so
                    // its alpha is copied to the fixed key.
                    if (entry.key == "ch_sub") vChSub.alpha = studyView.view.alpha
                    if (entry.key == "voice_no") vVolumeClose.alpha = studyView.view.alpha
                }
                // vKey is dimmed only when no digit was learned.
                vKey.alpha = if (!isStudy) 0.2f else 1.0f
                // The number pad styles its own keys from the same reply.
                numKeyFragment.initNotStudyViewState(study, ConstantUtils.REMOTE_COMMON)
            }, {
                // On failure, alphas are reapplied from the flags already held, so keys learned
                // earlier stay bright.
                mainMap.values.forEach { it.view.alpha = if (it.isStudy) 1.0f else 0.2f }
            })
    }


    private fun initialize() {
        // Both overlays are attached hidden, and the later clicks only toggle show/hide on them.
        supportFragmentManager.beginTransaction().add(R.id.vNumKeyFragment, numKeyFragment).hide(numKeyFragment).commit()
        supportFragmentManager.beginTransaction().add(R.id.vLeftRightFragment, leftRightFragment).hide(leftRightFragment).commit()

        // Starts the async restyle; the result arrives on the main thread after the views below
        // are wired.
        initNotStudyView()
        // Cached custom names are applied right away, without waiting for the network.
        initKeyNameView()

        vTop.setOnClickListener(this)
        vBottom.setOnClickListener(this)
        vLeft.setOnClickListener(this)
        vRight.setOnClickListener(this)
        vOK.setOnClickListener(this)

        vHome.setOnClickListener(this)
        vMenu.setOnClickListener(this)

        vChAdd.setOnClickListener(this)
        vChSub.setOnClickListener(this)

        vReturnKey.setOnClickListener(this)
        vVolumeAdd.setOnClickListener(this)
        vVolumeClose.setOnClickListener(this)
        vVolumeSub.setOnClickListener(this)
        vPower.setOnClickListener(this)


        customize1.setOnClickListener(this)
        customize2.setOnClickListener(this)
        customize3.setOnClickListener(this)
        customize4.setOnClickListener(this)
        customize5.setOnClickListener(this)

        // Only the five custom keys accept long presses, which open rename.
        customize1.setOnLongClickListener(this)
        customize2.setOnLongClickListener(this)
        customize3.setOnLongClickListener(this)
        customize4.setOnLongClickListener(this)
        customize5.setOnLongClickListener(this)

        // Digit taps from the number pad go through the same path as the main keys.
        numKeyFragment.onKeyNumClickListener = object : OnKeyNumClickListener {
            override fun onClick(cmd: String, view: View?) {
                studyCmd(cmd, view!!)
            }
        }
        // Highlights are reset before the pad opens, and the pad is restyled from the cached list.
        vKey.setOnClickListener {
            refreshInitState()
            vHideLayout.visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().show(numKeyFragment).commit()
            numKeyFragment.initNotStudyViewState(studyedList, ConstantUtils.REMOTE_COMMON)
        }
        // vLeftRightFragment is a container whose visibility is toggled along with the fragment.
        vKeyLeftRight.setOnClickListener {
            vHideLayout.visibility = View.VISIBLE
            vLeftRightFragment.visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().show(leftRightFragment).commit()
        }
        // Tapping the dim background closes whichever overlay is open.
        vHideLayout.setOnClickListener {
            vHideLayout.visibility = View.GONE
            supportFragmentManager.beginTransaction().hide(numKeyFragment).commit()
            vLeftRightFragment.visibility = View.GONE
            supportFragmentManager.beginTransaction().hide(leftRightFragment).commit()
        }
        // The same button enters and leaves study mode.
        vStudyMode.setOnClickListener {
            if (currentMode == STUDY_MODE) {
                cmdMode()
            } else {
                studyMode()
            }
        }
        // In study mode, back first returns to command mode; a second tap finishes the activity.
        vRemoteTitle.findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            if (currentMode == STUDY_MODE) {
                cmdMode()
            } else {
                finish()
            }
        }
    }

    private fun initKeyNameView() {
        // Nothing happens when there is no cached name data.
        UserHomeCache.infraredKeyName?.let {
            val list = it.list
            list.forEach { entry ->
                val key: String = entry.key
                val value = entry.value
                // Only the name group stored under this device's dev_id is applied; groups of
                // other devices are skipped.
                if (key == device?.dev_id) {
                    value.forEach { nameEntry ->
                        val mapKey: String = nameEntry.key
                        val mapValue: String = nameEntry.value as String
                        // keyMap is updated too, so a later rename sends the cached names along.
                        keyMap[mapKey] = mapValue
                        setKeyName(mapKey, mapValue)
                    }
                }
            }
        }
    }

    private fun setKeyName(mapKey: String, mapValue: String) {
        // Only the five custom keys show a text label; names for other keys stay in keyMap alone.
        when (mapKey) {
            "voice_no" -> customize4.text = mapValue    //静音
            "ch_add" -> customize2.text = mapValue      //频道加
            "ch_sub" -> customize3.text = mapValue      //频道减
            "delete" -> customize5.text = mapValue      //删除
            "stop" -> customize1.text =
                mapValue           //停止
        }
    }


    override fun onClick(v: View?) {
        // The previous highlight is cleared first so only one key is marked at a time in study
        // mode.
        refreshInitState()
        // Each branch highlights its key only in study mode and yields its command; vChAdd and
        // customize2 both yield "ch_add", and the same holds for ch_sub and voice_no.
        val cmd = when (v?.id) {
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
                setTextState(currentMode == STUDY_MODE, vOK)
                "ok"
            }
            R.id.vHome -> {
                setHomeState(currentMode == STUDY_MODE)
                "home"
            }
            R.id.vMenu -> {
                setMenuState(currentMode == STUDY_MODE)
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
            R.id.customize1 -> {        //自定义1：停止
                setTextState(currentMode == STUDY_MODE, customize1)
                "stop"
            }
            R.id.customize2 -> {        //自定义2：频道加
                setTextState(currentMode == STUDY_MODE, customize2)
                "ch_add"
            }
            R.id.customize3 -> {        //自定义3：频道减
                setTextState(currentMode == STUDY_MODE, customize3)
                "ch_sub"
            }
            R.id.customize4 -> {        //自定义4：静音
                setTextState(currentMode == STUDY_MODE, customize4)
                "voice_no"
            }
            R.id.customize5 -> {        //自定义5：删除
                setTextState(currentMode == STUDY_MODE, customize5)
                "delete"
            }
            else -> ""
        }
        //发送cmd
        studyCmd(cmd, v!!)
    }

    /**
     * Returning true consumes the long press, so the click handler does not also fire.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            R.id.customize1 -> editKeyName("stop", v as TextView)//自定义按键，设置按键名

            R.id.customize2 -> editKeyName("ch_add", v as TextView)
            R.id.customize3 -> editKeyName("ch_sub", v as TextView)
            R.id.customize4 -> editKeyName("voice_no", v as TextView)
            R.id.customize5 -> editKeyName("delete", v as TextView)
        }
        return true
    }

    private fun editKeyName(key: String, view: TextView) {
        // The dialog starts from the key's current label.
        openEditTextDialog(this, view.text as String) { text ->
            val oldName = keyMap[key]
            // The new name is put in place before the request because the whole map is sent; it is
            // rolled back to oldName if the request fails.
            keyMap.replace(key, text)
            device?.dev_id?.let {
                // The label changes only after the server accepts the map.
                InfraredApi.editKeyName(it, keyMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ view.text = text }, { oldName?.let { keyMap[key] = it } })
            }
        }
    }

    //方向键回调
    override fun direction(direction: Int, view: View?) {
        // The overlay reports 1 right, 2 left, 3 up, 4 down; any other code gives an empty
        // command.
        val cmd = when (direction) {
            1 -> "direct_right"
            2 -> "direct_left"
            3 -> "direct_up"
            4 -> "direct_down"
            else -> ""
        }
        //发送cmd
        studyCmd(cmd, view!!)
    }

    private fun studyCmd(cmdStr: String, view: View) {
        // One entry point for all keys, where the mode decides between sending and learning.
        if (currentMode == CMD_MODE) {//发送指令
            // In choose mode, the command goes back under RESULT_INTENT_IS_CHOOSE with code 17 and
            // nothing is sent, even for a dimmed key.
            if (isChooseKey) {//选择指令
                setResult(RESULT_CODE_IS_CHOOSE, Intent().putExtra(RESULT_INTENT_IS_CHOOSE, cmdStr))
                finish()
            } else {
                // A dimmed (unlearned) key shows a hint and is not sent, unless the user level is
                // "4".
                if (showToast(view)) return
                // The send result is ignored on both success and error.
                InfraredApi.cmd(device!!.mac, device!!.lid, device!!.dev_id, device!!.dev_type, cmdStr)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this@CommonRemoteActivity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({}, {})
            }
        } else if (currentMode == STUDY_MODE) {//学习
            // Any study still running is disposed so that only one study subscription is live.
            cancelStudy()
            // The texts are reset because a previous success changed them to the success text and
            // OK.
            studyingDialog.setTipsText(studyTipsStr)
            studyingDialog.setButtonText(cancelStr)
            studyingDialog.dialog.show()
            // The returned Disposable is kept so that cancelStudy can stop waiting for the device.
            studyDis = InfraredApi.studyKey(device!!.mac, device!!.dev_id, cmdStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this@CommonRemoteActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    // If the user already closed the dialog, the success text and timer are
                    // skipped but the key is still marked learned.
                    if (studyingDialog.dialog.isShowing) {
                        studyingDialog.setTipsText("学习成功")
                        studyingDialog.setButtonText(okStr)
                        // The success message stays for 1000 ms, then the dialog closes if it is
                        // still open.
                        Observable.timer(1000, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(this@CommonRemoteActivity.bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe {if(studyingDialog.dialog.isShowing)studyingDialog.dialog.dismiss() }
                    }
                    // Digit commands are not in mainMap, so for them only the server refresh below
                    // updates the view.
                    val studyView = mainMap[cmdStr]
                    studyView?.run {
                        isStudy = true
                        this.view.alpha = 1.0f
                    }
                    // The local mark gives instant feedback, and the refresh then restyles
                    // everything from the server list.
                    initNotStudyView()
                    refreshInitState()
                }, {
                    // On failure the dialog closes with no message and highlights are reset.
                    if (studyingDialog.dialog.isShowing) studyingDialog.dialog.dismiss()
                    refreshInitState()
                })
        }
    }

    internal fun cancelStudy() {
        // Safe to call repeatedly, since the field is nulled after dispose.
        studyDis?.run {
            dispose()
            studyDis = null
        }
    }

    /**
     * Study mode
     */
    private fun studyMode() {
        // Entering study mode always shows the explanation dialog first.
        tipsDialog.dialog.show()
        currentMode = STUDY_MODE
        vTips.visibility = View.VISIBLE  // 学习模式下显示学习界面
        vStudyMode.setTextColor(ActivityCompat.getColor(this, R.color.primary))
        refreshInitState()
    }

    /**
     * Cmd mode
     */
    private fun cmdMode() {
        // The reset has to come before the mode change, because refreshInitState only acts in
        // study mode; swapped, the last highlighted key would stay marked.
        refreshInitState()
        currentMode = CMD_MODE
        vTips.visibility = View.GONE  // 命令模式下学习界面消失
        vStudyMode.setTextColor(ActivityCompat.getColor(this, R.color.textTitle))
    }


    //复原初始化状态
    internal fun refreshInitState() {
        // In command mode no key is ever highlighted, so nothing needs resetting.
        if (currentMode == STUDY_MODE) {
            setTopState(false)
            setBottomState(false)
            setLeftState(false)
            setRightState(false)
            setTextState(false, vOK)

            setChAddState(false)
            setChSubState(false)

            setReturnKeyState(false)
            setVolumeAddState(false)
            setVolumeCloseState(false)
            setVolumeSubState(false)
            setPowerState(false)

            setHomeState(false)
            setMenuState(false)

            setTextState(false, vKey)

            setTextState(false, customize1)
            setTextState(false, customize2)
            setTextState(false, customize3)
            setTextState(false, customize4)
            setTextState(false, customize5)
        }
    }

    /**
     * isCheck true sets the fixed highlighted image; false restores the selector drawable, which
     * follows the pressed state; the image setters below follow the same pattern.
     */
    private fun setTopState(isCheck: Boolean) {
        vTop.setImageResource(
            if (isCheck) {
                R.drawable.television_upper_logo_1
            } else {
                R.drawable.selector_infrared_key_top
            }
        )
    }

    private fun setBottomState(isCheck: Boolean) {
        vBottom.setImageResource(
            if (isCheck) {
                R.drawable.television_lower_logo_1
            } else {
                R.drawable.selector_infrared_key_buttom
            }
        )
    }

    private fun setLeftState(isCheck: Boolean) {
        vLeft.setImageResource(
            if (isCheck) {
                R.drawable.television_left_logo_1
            } else {
                R.drawable.selector_infrared_key_left
            }
        )
    }

    private fun setRightState(isCheck: Boolean) {
        vRight.setImageResource(
            if (isCheck) {
                R.drawable.television_right_logo_1
            } else {
                R.drawable.selector_infrared_key_right
            }
        )
    }

    private fun setChAddState(isCheck: Boolean) {
        vChAdd.setImageResource(
            if (isCheck) {
                R.drawable.television_program_plus_button_1
            } else {
                R.drawable.selector_infrared_key_ch_add
            }
        )
    }

    /**
     * 设置textView 字体颜色
     * @param isCheck
     */
    private fun setTextState(isCheck: Boolean, textView: TextView) {
        // Checked keys get a fixed primary color, and others get a state list that reacts to
        // pressing.
        if (isCheck) {
            textView.setTextColor(ActivityCompat.getColor(this, R.color.primary))
        } else {
            textView.setTextColor(ActivityCompat.getColorStateList(this, R.color.selector_text_primary))
        }
    }

    private fun setChSubState(isCheck: Boolean) {
        vChSub.setImageResource(
            if (isCheck) {
                R.drawable.television_program_reduction_button_1
            } else {
                R.drawable.selector_infrared_key_ch_sub
            }
        )
    }

    private fun setReturnKeyState(isCheck: Boolean) {
        vReturnKey.setImageResource(
            if (isCheck) {
                R.drawable.television_returrn_logo_1
            } else {
                R.drawable.selector_infrared_key_return
            }
        )
    }

    private fun setVolumeAddState(isCheck: Boolean) {
        vVolumeAdd.setImageResource(
            if (isCheck) {
                R.drawable.television_increase_logo_1
            } else {
                R.drawable.selector_infrared_key_volume_add
            }
        )
    }

    private fun setVolumeCloseState(isCheck: Boolean) {
        vVolumeClose.setImageResource(
            if (isCheck) {
                R.drawable.television_mute_logo_1
            } else {
                R.drawable.selector_infrared_key_volume_stop
            }
        )
    }

    private fun setVolumeSubState(isCheck: Boolean) {
        vVolumeSub.setImageResource(
            if (isCheck) {
                R.drawable.television_sub_logo_1
            } else {
                R.drawable.selector_infrared_key_volume_sub
            }
        )
    }

    private fun setPowerState(isCheck: Boolean) {
        vPower.setImageResource(if (isCheck) {
            R.drawable.television_switch_logo_1
        } else {
            R.drawable.selector_infrared_key_volume_power
        })
    }

    private fun setHomeState(isCheck: Boolean) {
        vHome.setImageResource(if (isCheck) {
            R.drawable.television_home_logo_1
        } else {
            R.drawable.selector_infrared_key_home
        })
    }

    private fun setMenuState(isCheck: Boolean) {
        vMenu.setImageResource(if (isCheck) {
            R.drawable.television_menu_logo_1
        } else {
            R.drawable.selector_infrared_key_menu
        })
    }

    private fun showToast(view: View?): Boolean {
        if(level != "4") {
            if (view != null) {
                // The check uses the exact 0.2f written by the alpha code, so any other alpha lets
                // the command through.
                if (view.alpha == 0.2f) {
                    toast(getString(R.string.infrared_learning_tips), Toast.LENGTH_SHORT)
                    return true
                }
            }
        }
        return false
    }

    override fun onDestroy() {
        // The cached key state is emptied before the base teardown.
        mainMap.clear()//回收
        studyedList.clear()
        super.onDestroy()
    }

    companion object {
        const val INTENT_DEVICE = "intent_device"
        const val CMD_MODE = "cmd_mode"
        const val STUDY_MODE = "study_mode"

        /**
         * Opens the remote in normal mode for sending and studying keys.
         */
        fun start(context: Context, device: DevListResult.DevListBean) {
            CommonRemoteActivity::class.start(context) {
                putExtra(INTENT_DEVICE, device)
            }
        }

        const val INTENT_IS_CHOOSE = "intent_is_choose"
        /**
         * The result code a caller checks for a chosen key; the command string is in the
         * RESULT_INTENT_IS_CHOOSE extra.
         */
        const val RESULT_CODE_IS_CHOOSE = 17
        const val RESULT_INTENT_IS_CHOOSE = "result_intent_is_choose"

        /**
         * With isChoose true, the first tap in command mode finishes with that key's command as
         * the result.
         */
        fun startForResult(activity: Activity, device: DevListResult.DevListBean, isChoose: Boolean): Observable<Result<Activity>> =
            CommonRemoteActivity::class.startForResult(activity) {
                putExtra(INTENT_DEVICE, device)
                putExtra(INTENT_IS_CHOOSE, isChoose)
            }
    }

    /**
     * Read once when the activity is built; level "4" hides the study button and skips the
     * dimmed-key block.
     */
    val level = UserHomeCache.gatewayInfo?.user_info?.level
}
