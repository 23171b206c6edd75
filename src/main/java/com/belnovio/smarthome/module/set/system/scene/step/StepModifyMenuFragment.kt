/*
 * Presents the edit menu for one scene step inside StepManagerActivity and turns the user's
 * choices into updated step data. The host activity pushes the selected step through
 * modifyStepObservable. The delay, condition, time and edit buttons then open dialogs or
 * activities, and their results are written back into step. Device edits decode step.cmd into
 * devScene and pick a dialog from the two type codes DeviceEnum derives from dev_type; each dialog
 * callback replaces devScene.dev_cmd and calls commit, which rebuilds step.cmd. Changes leave
 * through Observables whose emitters are stored on subscription, so a listener must subscribe
 * before any event can reach it.
 */
package com.belnovio.smarthome.module.set.system.scene.step

import android.app.Activity
import android.view.View
import cn.talrarix.sourdough.cache.prefs.Preferences
import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.context.BaseFragment
import com.belnovio.smarthome.base.view.VerticalImgTextView
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.scene.StepDeviceCmd
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.device.infrared.OnKeyNumClickListener
import com.belnovio.smarthome.module.device.infrared.RemoteActivity
import com.belnovio.smarthome.module.device.infrared.aircondition.AirConditionDialog
import com.belnovio.smarthome.module.device.infrared.aircondition.CenterAirConditionDialog
import com.belnovio.smarthome.module.device.infrared.aircondition.ThermostatDialog
import com.belnovio.smarthome.module.set.system.scene.dialog.CurtainPercentExecuteDialog
import com.belnovio.smarthome.module.set.system.scene.dialog.DelayViewDialog
import com.belnovio.smarthome.module.set.system.scene.dialog.LightExecuteDialog
import com.belnovio.smarthome.module.set.system.scene.dialog.RGBexecuteDialog
import com.belnovio.smarthome.module.set.system.scene.dialog.StepEditDialogManager
import com.belnovio.smarthome.module.set.system.scene.dialog.TimeBlockViewDialog
import com.belnovio.smarthome.module.set.system.scene.step.condition.DevConditionActivity
import com.belnovio.smarthome.socketapi.cmd.mode.common.AirConditionMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.CenterAirConditionMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.LightMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.ONOFFMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.ProgressMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.RGBwMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.RemoteMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.ThermostatMode
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.scene.SceneListApi
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StepModifyMenuFragment : BaseFragment() {

    companion object {
        data class StepPosition(val step: StepResult.ScenListBean, val position: Int)

        @JvmStatic
        fun newInstance(): StepModifyMenuFragment {
            return StepModifyMenuFragment()
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_step_modify_menu
    }

    /**
     * Observable.create stores the emitter only when someone subscribes. Until then it is null,
     * and the ?.onNext calls below drop the change without notice. A second subscription replaces
     * the stored emitter, so only the latest subscriber receives steps.
     */
    var stepChangeObservableEmitter: ObservableEmitter<StepResult.ScenListBean>? = null// 步骤变化监听
    fun stepChangeListener(): Observable<StepResult.ScenListBean> {
        return Observable.create { stepChangeObservableEmitter = it }
    }

    /**
     * Receives whatever DelayViewDialog.getDelayData returns when the delay dialog is confirmed.
     * Like the step emitter, it stays null until something subscribes.
     */
    private var delayChangeObservableEmitter: ObservableEmitter<Any>? = null
    fun delayChangeListener(): Observable<Any> {
        return Observable.create { delayChangeObservableEmitter = it }
    }

    private var deviceChangeObservableEmitter: ObservableEmitter<Int>? = null
    fun deviceChangeListener(): Observable<Int> {
        return Observable.create { deviceChangeObservableEmitter = it }
    }

    /**
     * The step being edited, set from the host's modifyStepObservable. Most handlers dereference
     * it with !!, so they assume a step has been pushed before the user taps a button.
     */
    var step: StepResult.ScenListBean? = null// 当前数据
    /**
     * Lazy, so it is built only when a colour is first saved. It needs the fragment attached
     * because context is forced non-null.
     */
    private val preferences by lazy {
        Preferences(context!!.applicationContext, "recently_used_colors")
    }

    override fun onCreateView(view: View) {
        super.onCreateView(view)
        (activity as StepManagerActivity).modifyStepObservable().subscribe {
            step = it
        }
        view.findViewById<VerticalImgTextView>(R.id.vDelay).setOnClickListener {
            delayDialog.dialog.show()
        }
        // On confirm, the delay value goes out through delayChangeListener rather than into step,
        // so the subscriber decides how to store it.
        delayDialog.commit(View.OnClickListener {
            delayChangeObservableEmitter?.onNext(delayDialog.getDelayData())
            delayDialog.dialog.dismiss()
        })
        view.findViewById<VerticalImgTextView>(R.id.vState).setOnClickListener {
            // Passes the current condition list in. The result is accepted only when the activity
            // returns RESULT_CODE_CONDITION_LIST with a non-null list; any other result leaves
            // step unchanged.
            DevConditionActivity.startForResult(activity!! as Activity, step!!.dev_condition_list).subscribe {
                if (it.resultCode() == DevConditionActivity.RESULT_CODE_CONDITION_LIST) {
                    var conditionList = it.data()!!.getSerializableExtra(DevConditionActivity.CONDITION_LIST)
                    if (conditionList != null) {
                        // The whole list is replaced, not merged, before the updated step is
                        // emitted.
                        step!!.dev_condition_list = conditionList as ArrayList<StepResult.ScenListBean.DevConditionListBean>
                        stepChangeObservableEmitter?.onNext(step!!)
                    }
                }
            }
        }
        // Local lazy dialog. The delete assignment just below reads it, so it is actually built
        // during onCreateView.
        val timeDialog: TimeBlockViewDialog by lazy {
            TimeBlockViewDialog(view.context) { dialog, _start_h, _start_m, _end_h, _end_m ->
                val time = "${_start_h}:${_start_m}-${_end_h}:${_end_m}"
                // Replaces any earlier window with a single new one, so this dialog leaves exactly
                // one time range in the step.
                step!!.allowed_time = arrayListOf(time)
                stepChangeObservableEmitter?.onNext(step!!)
                dialog.dismiss()
            }
        }
        // Delete empties the existing allowed_time list in place rather than assigning a new one,
        // then emits the step so listeners see the change.
        timeDialog.delete = {
            step?.allowed_time?.clear()
            stepChangeObservableEmitter?.onNext(step!!)
            timeDialog.dialog.dismiss()
        }
        view.findViewById<VerticalImgTextView>(R.id.vTime).setOnClickListener {
            timeDialog.dialog.show()
        }
        // Also registers the listeners for the shared on/off and defense dialogs, once per view
        // creation.
        initEditOnclick(view)
    }

    /**
     * Decoded device part of step.cmd. Each device edit path fills it before opening a dialog, and
     * commit reads its dev_id, dev_type and dev_cmd, so commit needs one of those paths to have
     * run first.
     */
    var devScene: StepDeviceCmd? = null
    private fun initEditOnclick(view: View) {

        // Listeners are attached here to the dialog manager's shared dialogs, so every later show
        // of those dialogs reuses them.
        initStepDevEditDialogListener()// 设置步骤设备控制界面监听
        (activity as StepManagerActivity).itemClickObservable().subscribe {
            view.visibility = View.GONE
            editClick()
        }
        view.findViewById<VerticalImgTextView>(R.id.vEdit).setOnClickListener {
            // Same dispatch on mx_type as editClick, except that type 2 does nothing here. The
            // type strings follow the trailing comments.
            when (step?.mx_type) {
                "1" -> {// 设备
                    devScene =
                            SceneListApi.Step.getDevStepObj(step!!.cmd)
                    // openDevDialog matches type1 against two-character codes such as 01, and
                    // type2 against four-character codes such as 0102.
                    var type1 = DeviceEnum.getDeviceType1(devScene!!.dev_type)
                    var type2 = DeviceEnum.getDeviceType2(devScene!!.dev_type)
                    openDevDialog(type1, type2)
                }
                "2" -> {// 音乐
                }
                "3" -> {// 布防
                    (activity as StepManagerActivity?)?.apply {
                        defenseType = StepManagerActivity.MODIFY_TYPE_DEFENSE_EDIT
                        defenseDialog.dialog.show()
                    }
                }
                "4" -> {// 信息
                    (activity as StepManagerActivity?)?.apply {
                        msgType = StepManagerActivity.MODIFY_TYPE_MSG_EDIT
                        // The label makes step refer to this fragment's field inside the
                        // activity's apply block.
                        this@StepModifyMenuFragment.step?.apply {
                            // Prefills the message dialog with the content decoded from the step's
                            // cmd before it is shown.
                            msgDialog.setContentText(
                                    SceneListApi.Step.getMsgStepObj(cmd).content
                            )
                        }
                        msgDialog.dialog.show()
                    }
                }
                "5" -> {
                }
            }
        }
    }

    /**
     * Lazy and context-bound, so the first access must happen while the fragment is attached. The
     * listener setup in initEditOnclick is that first access.
     */
    private val dialogManager: StepEditDialogManager by lazy {
        StepEditDialogManager(context!!)
    }

    /**
     * Shared delay dialog, created when onCreateView attaches its click handlers.
     */
    private val delayDialog: DelayViewDialog by lazy {
        DelayViewDialog(context!!)
    }

    /**
     * Opens the editor that matches step.mx_type; it is reached from the host's item-click stream
     * after the menu hides itself. Types 3 and 4 only drive the host's dialogs, while types 1 and
     * 2 rewrite devScene and end in commit.
     */
    private fun editClick() {
        when (step?.mx_type) {
            "1" -> {// 设备
                devScene =
                        SceneListApi.Step.getDevStepObj(step!!.cmd)
                var type1 = DeviceEnum.getDeviceType1(devScene!!.dev_type)
                var type2 = DeviceEnum.getDeviceType2(devScene!!.dev_type)
                openDevDialog(type1, type2)
            }
            "2" -> {// 音乐
                // Music steps are decoded as device steps too. The device is looked up by dev_id
                // in the host's devList, and the first match is used.
                devScene =
                        SceneListApi.Step.getDevStepObj(step!!.cmd)
                var device: LocalDevInfo? = null
                (activity as StepManagerActivity?)?.apply {
                    for (_device in devList) {
                        if (_device.devListBean.dev_id == devScene!!.dev_id) {
                            device = _device
                            break
                        }
                    }
                    // With no matching device, nothing opens and the step stays as it was.
                    if (device != null) {
                        MusicSceneActivity.startForResult(activity as Activity, device!!)
                                .subscribe { t ->
                                    if (t.resultCode() == Activity.RESULT_OK) {
                                        // Only a RESULT_OK result is accepted. The returned map
                                        // replaces the whole command before commit rebuilds
                                        // step.cmd.
                                        var result_intent =
                                                t.data()!!.getSerializableExtra(MusicSceneActivity.RESULT_INTENT) as HashMap<String, Any>?
                                        devScene!!.dev_cmd = result_intent
                                        commit()
                                    }
                                }
                    }
                }
            }
            "3" -> {// 布防
                (activity as StepManagerActivity?)?.apply {
                    defenseType = StepManagerActivity.MODIFY_TYPE_DEFENSE_EDIT
                    defenseDialog.dialog.show()
                }
            }
            "4" -> {// 信息
                (activity as StepManagerActivity?)?.apply {
                    msgType = StepManagerActivity.MODIFY_TYPE_MSG_EDIT
                    this@StepModifyMenuFragment.step?.apply {
                        msgDialog.setContentText(
                                SceneListApi.Step.getMsgStepObj(cmd).content
                        )
                    }
                    msgDialog.dialog.show()
                }
            }
            "5" -> {
            }
        }
    }

    private fun initStepDevEditDialogListener() {
        var dialog = dialogManager.devExecuteStateDialog
        // Held outside the listener, so it keeps the last chosen state between clicks. Each of the
        // three buttons overwrites it before it is used.
        var dev_state = ""
        var listener = View.OnClickListener {
            when (it.id) {
                // Open maps to 01, close to 00 and reversal to reverse. ONOFFMode.sceneCmd then
                // turns that state into the step's command.
                R.id.vOpen -> dev_state = "01"
                R.id.vClose -> dev_state = "00"
                R.id.vReversal -> dev_state = "reverse"
            }
            // devScene must already have been set by the edit path that showed this dialog,
            // because the listener force-unwraps it.
            devScene!!.dev_cmd = ONOFFMode.sceneCmd(dev_state)
            commit()
            dialog.getDialog().dismiss()
        }
        dialog.vOpen.setOnClickListener(listener)
        dialog.vClose.setOnClickListener(listener)
        dialog.vReversal.setOnClickListener(listener)

        var dialogDefense = dialogManager.defenseExecuteDialog
        var listenerDefense = View.OnClickListener {
            // Defense uses ONOFFMode.cmd with a Boolean: open gives true, and close or any other
            // id gives false.
            devScene!!.dev_cmd = ONOFFMode.cmd(
                    when (it.id) {
                        R.id.vOpen -> true
                        R.id.vClose -> false
                        else -> false
                    }
            )
            commit()
            dialogDefense.getDialog().dismiss()
        }
        dialogDefense.vOpen.setOnClickListener(listenerDefense)
        dialogDefense.vClose.setOnClickListener(listenerDefense)
    }

    /**
     * Rebuilds step.cmd from the three devScene fields and publishes the step to the
     * stepChangeListener subscriber. dev_cmd must be non-null here; openDevDialog checks this on
     * entry.
     */
    fun commit() {
        step!!.cmd = SceneListApi.Step.getDeviceStepMap(
                devScene!!.dev_id,
                devScene!!.dev_type,
                devScene!!.dev_cmd!!
        )
        stepChangeObservableEmitter?.onNext(step!!)
    }

    private fun openDevDialog(type1: String, type2: String) {
        // A step without a decoded command cannot prefill any dialog, so the user gets a long
        // toast and nothing opens.
        if (devScene!!.dev_cmd == null) {
            ToastUtils.showLongToast("未获取到指令")
            return
        }
        // Dispatch is by group code first, then by subtype. Codes that match no branch open
        // nothing.
        when (type1) {
            "01" -> {
                // Each dialog is built from the current command, and its callback converts the
                // chosen values back into a command map before committing. Other subtypes in this
                // group use the shared open, close and reverse dialog.
                when (type2) {
                    "0102" -> LightExecuteDialog(
                            context!!, devScene!!.dev_cmd!!
                    ) { light, mode ->
                        devScene!!.dev_cmd = LightMode.sceneCmd(light, mode)
                        commit()
                    }.dialog.show()
                    "0103" -> RGBexecuteDialog(
                            context!!, devScene!!.dev_cmd!!
                    ) { color, speed, mode ->
                        preferences.set("color_user", color)
                        preferences.commit()
                        devScene!!.dev_cmd = RGBwMode.sceneCmd(
                                color, speed, mode
                        )
                        commit()
                    }.dialog.show()
                    "0104" -> {// 不需要执行
                    }
                    else -> dialogManager.devExecuteStateDialog.getDialog().show()
                }
            }
            "05" -> {
                when (type2) {
                    "0501" -> {
                        // Fetches the local device list on the io scheduler and handles it on the
                        // main thread, where the dialog is created and shown.
                        DevListApi.getOriginalLocalDevList()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    for (dev in it) {
                                        // Only the first device whose dev_id matches is used; the
                                        // break stops the scan.
                                        if (dev.devListBean.dev_id == devScene!!.dev_id) {
                                            if (step != null) {
                                                if (step!!.cmd != null) {
                                                    // Copies the saved dev_cmd's cmd value into both the
                                                    // cmd and dev_state keys of a new map on the device,
                                                    // before the dialog is constructed from that device.
                                                    val cmd = step!!.cmd!!["dev_cmd"] as HashMap<String, Any>?
                                                    var map = HashMap<String, Any>()
                                                    map["cmd"] = cmd!!["cmd"]!!
                                                    map["dev_state"] = cmd!!["cmd"]!!
                                                    dev.cmd = map
                                                }
                                            }
                                            val dialog = AirConditionDialog(context!!, dev)
                                            dialog.onKeyNumClickListener = object : OnKeyNumClickListener {
                                                override fun onClick(cmd: String, view: View?) {
                                                    // Each key press converts the dialog's command
                                                    // string into a map and commits right away, so the
                                                    // last press decides the stored command.
                                                    val map = AirConditionMode.cmd2map(cmd)
                                                    devScene!!.dev_cmd = map
                                                    commit()
                                                }
                                            }
                                            dialog.setChooseUI()
                                            dialog.dialog.show()
                                            break
                                        }
                                    }
                                }.subscribe()
                    }
                    "0502" -> {
                        // This subtype looks the device up in the full list's dev_list instead of
                        // the local device list.
                        DevListApi.getOriginalDevList().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    for (item in it.dev_list) {
                                        if (item.dev_id == devScene!!.dev_id) {
                                            // Only a RESULT_CODE_IS_CHOOSE result is applied. Its
                                            // string extra is turned into a key map by RemoteMode,
                                            // and that map becomes the whole command.
                                            RemoteActivity.startForResult(activity!! as Activity, item, true)
                                                    .doOnNext {
                                                        if (it.resultCode() == RemoteActivity.RESULT_CODE_IS_CHOOSE) {
                                                            var result = it.data()!!.getStringExtra(RemoteActivity.RESULT_INTENT_IS_CHOOSE)
                                                            var key_map = RemoteMode.getKeyMap(result!!)
                                                            devScene!!.dev_cmd = key_map
                                                            commit()
                                                        }
                                                    }.subscribe()
                                            break
                                        }
                                    }
                                }.subscribe()
                    }
                }
            }
            "08" -> {
                when (type2) {
                    "0803" -> {
                        // Same lookup, seeding and per-press commit as the 0501 branch, but with
                        // ThermostatDialog and ThermostatMode.
                        DevListApi.getOriginalLocalDevList().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    for (dev in it) {
                                        if (dev.devListBean.dev_id == devScene!!.dev_id) {
                                            if (step != null) {
                                                if (step!!.cmd != null) {
                                                    val cmd = step!!.cmd!!["dev_cmd"] as HashMap<String, Any>?
                                                    var map = HashMap<String, Any>()
                                                    map["cmd"] = cmd!!["cmd"]!!
                                                    map["dev_state"] = cmd!!["cmd"]!!
                                                    dev.cmd = map
                                                }
                                            }
                                            val dialog = ThermostatDialog(context!!, dev)
                                            dialog.onKeyNumClickListener = object : OnKeyNumClickListener {
                                                override fun onClick(cmd: String, view: View?) {
                                                    val map = ThermostatMode.cmd2map(cmd)
                                                    devScene!!.dev_cmd = map
                                                    commit()
                                                }
                                            }
                                            dialog.setChooseUI()
                                            dialog.dialog.show()
                                            break
                                        }
                                    }
                                }.subscribe()
                    }
                    "0804" -> {
                        // Same pattern again, with CenterAirConditionDialog and
                        // CenterAirConditionMode.
                        DevListApi.getOriginalLocalDevList().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    for (dev in it) {
                                        if (dev.devListBean.dev_id == devScene!!.dev_id) {
                                            if (step != null) {
                                                if (step!!.cmd != null) {
                                                    val cmd = step!!.cmd!!["dev_cmd"] as HashMap<String, Any>?
                                                    var map = HashMap<String, Any>()
                                                    map["cmd"] = cmd!!["cmd"]!!
                                                    map["dev_state"] = cmd!!["cmd"]!!
                                                    dev.cmd = map
                                                }
                                            }
                                            val dialog = CenterAirConditionDialog(context!!, dev)
                                            dialog.onKeyNumClickListener = object : OnKeyNumClickListener {
                                                override fun onClick(cmd: String, view: View?) {
                                                    val map = CenterAirConditionMode.cmd2map(cmd)
                                                    devScene!!.dev_cmd = map
                                                    commit()
                                                }
                                            }
                                            dialog.setChooseUI()
                                            dialog.dialog.show()
                                            break
                                        }
                                    }
                                }.subscribe()
                    }
                }
            }
            "04" -> {
                // 0401 reuses the shared on/off dialog, 0402 edits a percentage, and 0403 has no
                // editor. For 0402 the on flag is derived from the percentage: 0 gives false, and
                // any other value, such as 35, gives true along with that percentage.
                when (type2) {
                    "0401" -> dialogManager.devExecuteStateDialog.getDialog().show()
                    "0402" -> CurtainPercentExecuteDialog(
                            context!!, devScene!!.dev_cmd!!
                    ) { percent, mode ->
                        devScene!!.dev_cmd = ProgressMode.sceneCmd(
                                percent != 0f, percent, mode
                        )
                        commit()
                    }.dialog.show()
                    "0403" -> {
                    }
                }
            }
            "02" -> {
                // 0201 has no editor. 0202 uses the shared defense dialog, whose listener commits
                // true or false.
                when (type2) {
                    "0201" -> {
                    }
                    "0202" -> dialogManager.defenseExecuteDialog.getDialog().show()
                }
            }
        }
    }
}
