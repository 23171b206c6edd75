/*
 * Shows a TV infrared remote screen for the device identified by the intent extras, and either
 * sends the tapped key's command or returns it as the activity result. onCreate copies brand,
 * model, lid, type and mac from the intent, wires every key and the two fragments in initialize,
 * then asks InfraredApi which keys are learned for lid. The answer fills studyedList and the
 * isStudy flags in mainMap, and keys that are not learned are dimmed to alpha 0.2. Taps on the
 * main keys, on the number pad fragment and on the direction fragment all go through studyCmd. For
 * the user level tested in showToast, studyCmd blocks a dimmed key, and that check reads the alpha
 * set by the learned-key response.
 */
package com.belnovio.smarthome.module.device.infrared.tv

import android.app.Activity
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
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.infrared.LeftRightFragment
import com.belnovio.smarthome.module.device.infrared.OnKeyNumClickListener
import com.belnovio.smarthome.module.device.infrared.RemoteKeyEnum
import com.belnovio.smarthome.module.device.infrared.RemoteNumKeyFragment
import com.belnovio.smarthome.module.device.infrared.StudyView
import com.belnovio.smarthome.module.set.system.infrared.InfraredModifyActivity
import com.belnovio.smarthome.socketapi.infrared.InfraredApi
import com.belnovio.smarthome.utils.ConstantUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.norvezo.kdroid.kandy.etc.toast

import rx_activity_result2.Result

/**
 * Implements View.OnClickListener for its own keys and LeftRightFragment's callback, so arrow taps
 * inside that fragment also reach studyCmd through direction().
 */
class TvRemoteActivity:BaseActivity(),View.OnClickListener,LeftRightFragment.LeftRightTopBotton{
    companion object {
        const val INTENT_ON_NEW_INTENT_BRAND = "intent_on_new_intent_brand"
        const val INTENT_ON_NEW_INTENT_MODEL = "intent_on_new_intent_model"
        const val INTENT_ON_NEW_INTENT_LID = "intent_on_new_intent_lid"
        const val INTENT_TYPE = "intent_type"
        const val INTENT_MAC = "intent_mac"

        const val RESULT_CODE_IS_CHOOSE = 0x11
        const val RESULT_INTENT_IS_CHOOSE = "result_intent_is_choose"

        /**
         * Puts the five strings under the companion keys, which onCreate reads back. The
         * Observable emits when this activity returns, and in choose mode it carries
         * RESULT_CODE_IS_CHOOSE with the key string under RESULT_INTENT_IS_CHOOSE.
         */
        fun startForResult(activity: Activity, brand: String, model: String, lid: String, dev_type: String, mac: String):Observable<Result<Activity>> {
            return TvRemoteActivity::class.startForResult(activity){
                putExtra(INTENT_ON_NEW_INTENT_BRAND,brand)
                putExtra(INTENT_ON_NEW_INTENT_MODEL,model)
                putExtra(INTENT_ON_NEW_INTENT_LID,lid)
                putExtra(INTENT_TYPE,dev_type)
                putExtra(INTENT_MAC,mac)
            }
        }
    }

    //是否是选取键
    var isChooseKey = false

    /**
     * These stay empty when the matching extra is missing. lid drives both the learned-key query
     * and the command, while mac and dev_type go only to InfraredApi.cmd.
     */
    var brand = ""
    var model = ""
    var lid = ""
    var dev_type = ""
    var mac = ""

    private var studyDis: Disposable? = null

    /**
     * Both fragments are built here but only attached, hidden, in initialize.
     */
    private val numKeyFragment = RemoteNumKeyFragment.newInstance()
    private val leftRightFragment = LeftRightFragment.getInstance()

    /**
     * Lazy because findViewById needs the content view, so the first access must come after
     * setContentView. Each key is the command string sent for that button, and isStudy starts
     * false until the server list marks it. Example: a response of ["ok","direct_up"] leaves only
     * vOK and vTop, plus the fragment's top arrow, at alpha 1.0.
     */
    private val mainMap by lazy {
        mutableMapOf(
                "direct_up" to StudyView(findViewById<ImageView>(R.id.vTop), false),
                "direct_down" to StudyView(findViewById<ImageView>(R.id.vBottom), false),
                "direct_left" to StudyView(findViewById<ImageView>(R.id.vLeft), false),
                "direct_right" to StudyView(findViewById<ImageView>(R.id.vRight), false),
                "ok" to StudyView(findViewById<TextView>(R.id.vOK), false),
                "home" to StudyView(findViewById<TextView>(R.id.vHome), false),
                "stop" to StudyView(findViewById<TextView>(R.id.vStop), false),
                "menu" to StudyView(findViewById<TextView>(R.id.vMenu), false),
                "ch_add" to StudyView(findViewById<ImageView>(R.id.vChAdd), false),
                "ch_sub" to StudyView(findViewById<ImageView>(R.id.vChSub), false),
                "return" to StudyView(findViewById<ImageView>(R.id.vReturnKey), false),
                "voice_add" to StudyView(findViewById<ImageView>(R.id.vVolumeAdd), false),
                "voice_no" to StudyView(findViewById<ImageView>(R.id.vVolumeClose), false),
                "voice_sub" to StudyView(findViewById<ImageView>(R.id.vVolumeSub), false),
                "on_off" to StudyView(findViewById<ImageView>(R.id.vPower), false)
        )
    }

    /**
     * The cmd strings of every RemoteKeyEnum value. It is used only to decide whether any number
     * key has been learned.
     */
    private val numList by lazy {
        RemoteKeyEnum.values().map {
            it.cmd
        }
    }
    //已经学习过的
    private val studyedList by lazy {
        ArrayList<String>()
    }

    /**
     * Read once when the activity is constructed and null if any link in the cache chain is null.
     * Only showToast uses it.
     */
    val level = UserHomeCache.gatewayInfo?.user_info?.level

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_remote)

        // Each extra overwrites its field only when present, so a missing one keeps the empty
        // default.
        intent.getStringExtra(INTENT_ON_NEW_INTENT_BRAND)?.also {
            brand = it
        }
        intent.getStringExtra(INTENT_ON_NEW_INTENT_MODEL)?.also {
            model = it
        }
        intent.getStringExtra(INTENT_ON_NEW_INTENT_LID)?.also {
            lid = it
        }
        intent.getStringExtra(INTENT_TYPE)?.also {
            dev_type = it
        }
        intent.getStringExtra(INTENT_MAC)?.also {
            mac = it
        }

        // Listeners and hidden fragments are set up before the asynchronous learned-key query is
        // fired.
        initialize()
        initNotStudyView()

        // Makes direction() the receiver of the fragment's arrow taps.
        leftRightFragment.setLeftRightTopBotton(this)
    }

    private fun initNotStudyView(){
        // Runs on the io scheduler and delivers on the main thread, where views may be touched. It
        // is disposed on DESTROY, and no error consumer is given.
        InfraredApi.getStudyedKey(lid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(Consumer {
                    studyedList.clear()
                    studyedList.addAll(it)

                    // True as soon as any returned command is one of the number-pad commands.
                    var isStudyedNumKey = false
                    it.forEach {
                        if (numList.contains(it)){
                            isStudyedNumKey = true
                        }
                    }

                    // Strings with no entry in mainMap are skipped by the safe call. Flags are
                    // only ever set to true here.
                    it.forEach {
                        mainMap[it]?.isStudy = true
                    }
                    // Learned keys get alpha 1.0 and others 0.2f, the exact value showToast
                    // compares against. The four direction entries copy their alpha to the
                    // matching arrows in leftRightFragment.
                    mainMap.forEach {
                        val studyView = it.value
                        studyView.view.alpha = if (studyView.isStudy) 1.0f else 0.2f
                        if (it.key == "direct_up"){
                            leftRightFragment.getTop().alpha = if (studyView.isStudy) 1.0f else 0.2f
                        }
                        if (it.key == "direct_down"){
                            leftRightFragment.getBottom().alpha = if (studyView.isStudy) 1.0f else 0.2f
                        }
                        if (it.key == "direct_left"){
                            leftRightFragment.getLeft().alpha = if (studyView.isStudy) 1.0f else 0.2f
                        }
                        if (it.key == "direct_right"){
                            leftRightFragment.getRight().alpha = if (studyView.isStudy) 1.0f else 0.2f
                        }
                    }
                    // The number-pad opener stays dimmed unless at least one number key is
                    // learned.
                    findViewById<ImageView>(R.id.vKey).alpha = if (isStudyedNumKey) 1.0f else 0.2f

                    // Passes the full list so the pad can dim its own unlearned keys.
                    numKeyFragment.initNotStudyViewState(it, ConstantUtils.REMOTE_TV)
                })
    }

    private fun initialize(){
        // Each fragment is added hidden into its own container in its own transaction. It becomes
        // visible only through the vKey or vKeyLeftRight click handlers.
        supportFragmentManager.beginTransaction()
                .add(R.id.vNumKeyFragment, numKeyFragment)
                .hide(numKeyFragment)
                .commit()

        supportFragmentManager.beginTransaction()
                .add(R.id.vLeftRightFragment, leftRightFragment)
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

        // Number-pad taps take the same path as the main keys. The !! throws if the fragment
        // reports a null view.
        numKeyFragment.onKeyNumClickListener = object : OnKeyNumClickListener {
            override fun onClick(cmd: String, view:View?) {
                studyCmd(cmd, view!!)
            }
        }

        // Clears every highlight, shows the vHideLayout overlay and the pad, then re-applies the
        // stored learned list.
        findViewById<ImageView>(R.id.vKey).setOnClickListener {
            refreshInitState()
            findViewById<RelativeLayout>(R.id.vHideLayout).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction()
                    .show(numKeyFragment)
                    .commit()
            numKeyFragment.initNotStudyViewState(studyedList, ConstantUtils.REMOTE_TV)
        }

        // The fragment container must also be made visible, because the overlay's click handler
        // sets it to GONE.
        findViewById<ImageView>(R.id.vKeyLeftRight).setOnClickListener {
            findViewById<RelativeLayout>(R.id.vHideLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.vLeftRightFragment).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction()
                    .show(leftRightFragment)
                    .commit()
        }

        // A tap on the overlay hides it together with both fragments and the direction container.
        findViewById<RelativeLayout>(R.id.vHideLayout).setOnClickListener {
            findViewById<RelativeLayout>(R.id.vHideLayout).visibility = View.GONE
            supportFragmentManager.beginTransaction()
                    .hide(numKeyFragment)
                    .commit()
            findViewById<RelativeLayout>(R.id.vLeftRightFragment).visibility = View.GONE
            supportFragmentManager.beginTransaction()
                    .hide(leftRightFragment)
                    .commit()
        }

        //编辑红外
        findViewById<TextView>(R.id.vStudyMode).setOnClickListener {
            // Opens InfraredModifyActivity with brand, model and lid.
            InfraredModifyActivity.startOnNewIntent(this@TvRemoteActivity,brand,model,lid)
        }

        findViewById<TitleLayout>(R.id.vRemoteTitle).also {
            it.findViewById<ImageView>(R.id.vReturn).setOnClickListener {
                finish()
            }
        }
    }

    /**
     * Resets all keys, highlights the tapped one, and maps its id to a command string. Example:
     * vVolumeClose highlights the mute icon and sends "voice_no". An id not listed yields "",
     * which is still passed on.
     */
    override fun onClick(view: View?) {
        refreshInitState()
        val key = when (view?.id) {
            R.id.vTop -> {
                setTopState(true)
                "direct_up"
            }
            R.id.vBottom -> {
                setBottomState(true)
                "direct_down"
            }
            R.id.vLeft -> {
                setLeftState(true)
                "direct_left"
            }
            R.id.vRight -> {
                setRightState(true)
                "direct_right"
            }

            R.id.vOK -> {
                setTextState(true, findViewById(R.id.vOK))
                "ok"
            }

            R.id.vHome -> {
                setTextState(true, findViewById(R.id.vHome))
                "home"
            }

            R.id.vStop -> {
                setTextState(true, findViewById(R.id.vStop))
                "stop"
            }

            R.id.vMenu -> {
                setTextState(true, findViewById(R.id.vMenu))
                "menu"
            }

            R.id.vChAdd -> {
                setChAddState(true)
                "ch_add"
            }

            R.id.vChSub -> {
                setChSubState(true)
                "ch_sub"
            }

            R.id.vReturnKey -> {
                setReturnKeyState(true)
                "return"
            }

            R.id.vVolumeAdd -> {
                setVolumeAddState(true)
                "voice_add"
            }

            R.id.vVolumeClose -> {
                setVolumeCloseState(true)
                "voice_no"
            }

            R.id.vVolumeSub -> {
                setVolumeSubState(true)
                "voice_sub"
            }

            R.id.vPower -> {
                setPowerState(true)
                "on_off"
            }

            else -> ""
        }
        // view is the registered view that was clicked, so it is non-null on this path.
        studyCmd(key, view!!)
    }

    /**
     * Fragment direction codes: 1 right, 2 left, 3 up, 4 down. Any other code becomes "".
     */
    override fun direction(direction: Int,view:View?) {
        val key = when(direction) {
            1 -> "direct_right"
            2 -> "direct_left"
            3 -> "direct_up"
            4 -> "direct_down"
            else -> ""
        }
        studyCmd(key,view!!)
    }

    //选择
    private fun studyCmd(cmdStr:String,view: View){
        if (isChooseKey) {
            // Sets the result and finishes without sending anything to the device.
            setResult(RESULT_CODE_IS_CHOOSE, Intent().putExtra(RESULT_INTENT_IS_CHOOSE, cmdStr))
            finish()
        }else {
            // A true result means a dimmed key was blocked and a toast shown, so no command goes
            // out.
            if (showToast(view)) {
                return
            }
            // Sends the command for this device and lid. subscribe() is given no consumers, so the
            // reply is not read here.
            InfraredApi.cmd(mac,lid,"0",dev_type,cmdStr)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe()
        }
    }

    private fun studyMode(){

    }

    private fun cancelStudy(){
        studyDis?.also {
            it.dispose()
        }
        studyDis = null
    }

    private fun cmdMode(){
        refreshInitState()
        findViewById<LinearLayout>(R.id.vTips).visibility = View.GONE
        findViewById<TextView>(R.id.vStudyMode).setTextColor(ActivityCompat.getColor(this,R.color.textTitle))
    }

    /**
     * Returns every key, including the number-pad opener, to its selector drawable or colour state
     * list. onClick calls it first so that at most one key looks selected.
     */
    private fun refreshInitState(){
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

    /**
     * True shows the fixed highlighted drawable, and false restores the selector so pressed
     * feedback works again. The other image setters below follow the same pattern.
     */
    private fun setTopState(isCheck:Boolean){
        findViewById<ImageView>(R.id.vTop).setImageResource(
                if (isCheck) R.drawable.television_upper_logo_1 else R.drawable.selector_infrared_key_top)
    }

    private fun setBottomState(isCheck:Boolean){
        findViewById<ImageView>(R.id.vBottom).setImageResource(
                if (isCheck) R.drawable.television_lower_logo_1 else R.drawable.selector_infrared_key_buttom)
    }

    private fun setLeftState(isCheck:Boolean){
        findViewById<ImageView>(R.id.vLeft).setImageResource(
                if (isCheck) R.drawable.television_left_logo_1 else R.drawable.selector_infrared_key_left)
    }

    private fun setRightState(isCheck:Boolean){
        findViewById<ImageView>(R.id.vRight).setImageResource(
                if (isCheck) R.drawable.television_right_logo_1 else R.drawable.selector_infrared_key_right)
    }

    private fun setChAddState(isCheck:Boolean){
        findViewById<ImageView>(R.id.vChAdd).setImageResource(
                if (isCheck) R.drawable.television_program_plus_button_1 else R.drawable.selector_infrared_key_ch_add)
    }

    /**
     * Text keys are highlighted by colour rather than image: a fixed primary colour when checked,
     * the selector colour list otherwise.
     */
    private fun setTextState(isCheck:Boolean,textView: TextView){
        if (isCheck)
            textView.setTextColor(ActivityCompat.getColor(this,R.color.primary))
        else
            textView.setTextColor(ActivityCompat.getColorStateList(this,R.color.selector_text_primary))
    }

    private fun setChSubState(isCheck:Boolean){
        findViewById<ImageView>(R.id.vChSub).setImageResource(
                if (isCheck) R.drawable.television_program_reduction_button_1 else R.drawable.selector_infrared_key_ch_sub)
    }

    private fun setReturnKeyState(isCheck:Boolean){
        findViewById<ImageView>(R.id.vReturnKey).setImageResource(
                if (isCheck) R.drawable.television_returrn_logo_1 else R.drawable.selector_infrared_key_return)
    }

    private fun setVolumeAddState(isCheck:Boolean){
        findViewById<ImageView>(R.id.vVolumeAdd).setImageResource(
                if (isCheck) R.drawable.television_increase_logo_1 else R.drawable.selector_infrared_key_volume_add)
    }

    private fun setVolumeCloseState(isCheck:Boolean){
        findViewById<ImageView>(R.id.vVolumeClose).setImageResource(
                if (isCheck) R.drawable.television_mute_logo_1 else R.drawable.selector_infrared_key_volume_stop)
    }

    private fun setVolumeSubState(isCheck:Boolean){
        findViewById<ImageView>(R.id.vVolumeSub).setImageResource(
                if (isCheck) R.drawable.television_sub_logo_1 else R.drawable.selector_infrared_key_volume_sub)
    }

    private fun setPowerState(isCheck: Boolean){
        findViewById<ImageView>(R.id.vPower).setImageResource(
                if (isCheck) R.drawable.television_switch_logo_1 else R.drawable.selector_infrared_key_volume_power)
    }

    /**
     * Toggles the number-pad opener's image. refreshInitState resets it along with the other keys.
     */
    private fun setKeyState(isCheck: Boolean){
        findViewById<ImageView>(R.id.vKey).setImageResource(
                if (isCheck) R.drawable.television_number_logo_1 else R.drawable.selector_infrared_key_volume_number)
    }

    /**
     * Blocks a key only when level is not equal to "4" and the view's alpha is exactly 0.2f. The
     * exact float comparison matches because initNotStudyView assigns that same literal. Example:
     * an unlearned "home" shows the learning tip and returns true.
     */
    private fun showToast(view: View?):Boolean{
        if(!level.equals("4")&&view!=null&&view.alpha==0.2f){
            toast(this@TvRemoteActivity,getString(R.string.infrared_learning_tips) ,Toast.LENGTH_SHORT)
            return true
        }
        return false
    }

    /**
     * Empties the key map and the learned list before the base class finishes destroying the
     * activity.
     */
    override fun onDestroy() {
        mainMap.clear()
        studyedList.clear()
        super.onDestroy()
    }
}
