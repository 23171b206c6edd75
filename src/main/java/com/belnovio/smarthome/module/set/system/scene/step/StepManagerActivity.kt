/*
 * Lets the user edit the ordered steps of one scene. The step list arrives in the intent, is shown
 * in a drag-sortable RecyclerView and is handed back as the activity result on back or return.
 * Bottom menu fragments and dialogs build new steps (device, music, message, defense, exit), and
 * each goes through addToStepList. Taps on a step set currentPosition. Later edit callbacks from
 * the modify menu fragment and the dialogs read that index, while msgType and defenseType pick
 * whether a dialog appends a new step or rewrites the tapped one.
 */
package com.belnovio.smarthome.module.set.system.scene.step

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrarix.sourdough.context.startForResult
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.base.view.recycleview.StepDragItemTouchHelper
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.module.device.adapter.DevAdapterItemClickObservable
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.set.system.scene.step.defense.ChooseDefenseActivity
import com.belnovio.smarthome.module.set.system.scene.step.defense.ChooseDefenseDialog
import com.belnovio.smarthome.module.set.system.scene.step.defense.EditMsgDialog
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.room.RoomApi
import com.belnovio.smarthome.socketapi.scene.SceneListApi
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import rx_activity_result2.Result

class StepManagerActivity : BaseActivity() {

    /**
     * Filled by initData. It is copied into the add-device fragment's arguments on each tap, so
     * the list as it stands at tap time is what the fragment gets.
     */
    val devList = arrayListOf<LocalDevInfo>()
    val roomList = arrayListOf<RoomListResult.RoomListBean>()
    /**
     * Read by the msgDialog callback: MODIFY_TYPE_MSG_NEW appends a step, MODIFY_TYPE_MSG_EDIT
     * rewrites the step at currentPosition, and any other value makes the callback do nothing.
     */
    var msgType = 0
    /**
     * Read by the defenseDialog callback in the same way, with MODIFY_TYPE_DEFENSE_NEW or
     * MODIFY_TYPE_DEFENSE_EDIT.
     */
    var defenseType = 0
    /**
     * Index of the step last tapped, written by both adapter click streams. The dialogs and the
     * modify menu listeners use it to find the step to change.
     */
    var currentPosition = 0

    companion object {
        const val KEY_SCENE_ID = "key_scene_id"
        const val STEP_LIST = "step_list"
        const val MODIFY_TYPE_DEFENSE_NEW = 11
        const val MODIFY_TYPE_DEFENSE_EDIT = 12
        const val MODIFY_TYPE_MSG_NEW = 13
        const val MODIFY_TYPE_MSG_EDIT = 14

        const val RESULT_CODE_CHOOSE_DEFENSE_MODE = 100
        const val RESULT_CODE_CHOOSE_DEV_SATATE = 101

        /**
         * The scene id is put only when non-null, so scene_id can be null here. The returned
         * Observable emits the result, whose data carries STEP_LIST as written by
         * setActivityResult.
         */
        fun startForResult(activity: Activity, sceneId: String?, stepList: ArrayList<StepResult.ScenListBean>): Observable<Result<Activity>> {
            return StepManagerActivity::class.startForResult(activity) {
                putExtra(STEP_LIST, stepList)
                sceneId?.let { putExtra(KEY_SCENE_ID, it) }
            }
        }
    }


    /**
     * 修改步骤
     * 告诉MenuFragment是哪一个步骤被点击
     * */
    var modifyStepObservableEmitter: ObservableEmitter<StepResult.ScenListBean>? = null
    /**
     * Each subscription replaces the stored emitter, so only the latest subscriber receives tapped
     * steps. Nothing is emitted until a step is tapped.
     */
    fun modifyStepObservable() = Observable.create<StepResult.ScenListBean> {
        modifyStepObservableEmitter = it
    }

    /**
     * 步骤被点击时通知订阅者
     * */
    var itemClickObservableEmitter: ObservableEmitter<Int>? = null
    /**
     * Same pattern as modifyStepObservable; itemClickModify pushes 0 through it.
     */
    fun itemClickObservable() = Observable.create<Int> {
        itemClickObservableEmitter = it
    }


    /**
     * 设备点击监听
     * 在这里对点击后操作的修改
     * */
    var chooseDevDisposable: Disposable? = null


    /**
     * 步骤菜单Adapter
     * */
    internal var stepAdapter: StepAdapter = StepAdapter(arrayListOf())
    /**
     * Created on first access. initFragment adds it and the modify menu to vContent, hidden.
     */
    private val stepTypeFragment by lazy { StepTypeFragment.newInstance() }
    val stepModifyMenuFragment by lazy { StepModifyMenuFragment.newInstance() }
    /**
     * Copied into scen_id of every newly built step; null when the caller passed no scene id.
     */
    internal val scene_id by lazy { intent.getStringExtra(KEY_SCENE_ID) }
    internal val stepList = arrayListOf<StepResult.ScenListBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills stepList from the caller's list with an unchecked cast; if the extra is missing,
        // the list stays empty.
        intent.getSerializableExtra(STEP_LIST)?.let { stepList.addAll(it as ArrayList<StepResult.ScenListBean>) }
        setContentView(R.layout.activity_step_manager)
        initialize()
        initData()
    }

    override fun onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not get
        // the edited list.
        setActivityResult()
        super.onBackPressed()
    }

    /**
     * Sends result code 11 with the live stepList, so adds, edits, deletes and drag moves made on
     * that same list are all returned.
     */
    private fun setActivityResult() {
        Intent().let {
            it.putExtra(STEP_LIST, stepList)
            setResult(11, it)
        }

    }

    private fun initialize() {
        val tlStepTitle = findViewById<TitleLayout>(R.id.vStepTitle)
        val ivReturn = tlStepTitle.findViewById<ImageView>(R.id.vReturn)
        ivReturn.setOnClickListener {
            setActivityResult()
            finish()
        }
        initFragment()
        val rvStepList = findViewById<RecyclerView>(R.id.vStepList)
        rvStepList.layoutManager = LinearLayoutManager(rvStepList.context)
        rvStepList.adapter = stepAdapter
        stepAdapter.refreshList(stepList)
        // The helper gets the same stepList instance the activity returns, so drag reordering
        // changes the returned order.
        StepDragItemTouchHelper(stepList, stepAdapter).attachToRecyclerView(rvStepList)
    }

    private fun initFragment() {
        // Both menus share vContent and start hidden in one commit, so later code only has to
        // toggle show and hide.
        animFragmentTransition
                .add(R.id.vContent, stepTypeFragment)
                .add(R.id.vContent, stepModifyMenuFragment)
                .hide(stepTypeFragment)
                .hide(stepModifyMenuFragment)
                .commit()
        val ivAdd = findViewById<ImageView>(R.id.vAdd)
        // The add button first closes the modify menu, then toggles the step type menu, each in
        // its own transaction.
        ivAdd.setOnClickListener {
            if (!stepModifyMenuFragment.isHidden)
                animFragmentTransition
                        .hide(stepModifyMenuFragment)
                        .commit()
            if (stepTypeFragment.isHidden)
                animFragmentTransition
                        .show(stepTypeFragment)
                        .commit()
            else
                animFragmentTransition
                        .hide(stepTypeFragment)
                        .commit()
        }

        initMsgStep()
        initDefenseStep()
        initMusicStep()
        initExitStep()
        initAddDevFragment()
        initStepModifyMenuFragment()
    }

    /**
     * Each access begins a fresh transaction with the bottom-menu animations, so every chain that
     * uses it has to call commit itself.
     */
    private val animFragmentTransition: FragmentTransaction
        get() = supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_bottom_menu_enter, R.anim.fragment_bottom_menu_exit)

    private fun initData() {
        // Loads devices, then rooms through flatMap, off the main thread. The lists are only
        // applied to the adapter on success; an error is just printed and the adapter keeps its
        // old lists.
        DevListApi.getSceneStepDevList()
                .flatMap({
                    devList.clear()
                    devList.addAll(it)
                    RoomApi.getOriginalRoomList()
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({
                    //刷新RoomList
                    roomList.clear()
                    roomList.addAll(it.room_list)
                    stepAdapter.refreshDevList(devList)
                    stepAdapter.refreshRoomList(roomList)
                    stepAdapter.notifyDataSetChanged()
                }, { it.printStackTrace() })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
        }
        return super.onTouchEvent(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // When the window regains focus, for example after a dialog or ChooseDefenseActivity
        // closes, any open bottom menu is hidden.
        if (hasFocus) {
            if (!stepTypeFragment.isHidden)
                animFragmentTransition.hide(stepTypeFragment).commit()
            if (!stepModifyMenuFragment.isHidden)
                animFragmentTransition.hide(stepModifyMenuFragment).commit()
        }
    }

    /**
     * Devices whose dev_type equals this exact string get a null command map in their step instead
     * of one converted from the chosen state.
     */
    private val devType = "050201"

    private fun initAddDevFragment() {
        val addDevFragment = StepAddDevFragment.newInstance()
        val bundle = Bundle()
        // One bundle is reused and set as arguments again on each tap. The when toggles three
        // ways: add and show the first time, show if hidden, hide if visible.
        stepTypeFragment.clickAddDev().subscribe {
            bundle.putSerializable(StepAddDevFragment.DEV_LIST, devList)
            bundle.putSerializable(StepAddDevFragment.ROOM_LIST, roomList)
            addDevFragment.arguments = bundle
            when {
                !addDevFragment.isAdded -> animFragmentTransition.add(R.id.vContent, addDevFragment).show(addDevFragment).commit()
                addDevFragment.isHidden -> animFragmentTransition.show(addDevFragment).commit()
                else -> animFragmentTransition.hide(addDevFragment).commit()
            }
        }
        // Turns each chosen device into a step. The subscription is bound to the lifecycle and is
        // also kept here so onDestroy can dispose it.
        chooseDevDisposable = DevAdapterItemClickObservable.clickChooseDevObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .onTerminateDetach()
                .subscribe {
                    // For devices whose type code is "0B", any chosen state is overwritten with
                    // {"stop": "1"} before it is converted.
                    if (DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "0B") {
                        //0B类型设备默认使用停止命令
                        val cmd = hashMapOf<String, Any>()
                        cmd["stop"] = "1"
                        it.cmd = cmd
                    }
                    val bean = StepResult.ScenListBean()
                    // Example: dev_type "050201" gives getDeviceStepMap(id, "050201", null); any
                    // other type passes dev_state2cmd of the chosen cmd.
                    if (it.devListBean.dev_type != devType) {
                        bean.cmd = SceneListApi.Step.getDeviceStepMap(it.devListBean.dev_id, it.devListBean.dev_type, CommonMode.dev_state2cmd(it.cmd))
                    } else {
                        bean.cmd = SceneListApi.Step.getDeviceStepMap(it.devListBean.dev_id, it.devListBean.dev_type, null)
                    }
                    // mx_type is "2" for "0B" devices and "1" for other devices. Elsewhere in this
                    // class defense steps use "3", messages "4" and exits "5".
                    if (DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "0B") {
                        bean.mx_type = "2"
                    } else {
                        bean.mx_type = "1"
                    }
                    bean.scen_id = scene_id
                    addToStepList(bean)
                }
        addDevFragment.closeFragmentListener().subscribe {
            animFragmentTransition.hide(addDevFragment).commit()
        }
    }

    private fun initMsgStep() {
        // Opens the message dialog in new mode with empty text and moves input focus to its name
        // field.
        stepTypeFragment.clickAddMsg().subscribe {
            msgType = MODIFY_TYPE_MSG_NEW
            msgDialog.setContentText("")
            msgDialog.dialog.show()
            msgDialog.vName.isFocusable = true
            msgDialog.vName.isFocusableInTouchMode = true
            msgDialog.vName.requestFocus()
        }
    }

    /**
     * Built on first use. Its callback gets the chosen mode and branches on defenseType: NEW
     * appends an mx_type "3" step, EDIT replaces the command of the step at currentPosition.
     */
    val defenseDialog by lazy {
        ChooseDefenseDialog(this,
        (object : (String) -> Unit {
            override fun invoke(mode: String) {
                when (defenseType) {
                    MODIFY_TYPE_DEFENSE_NEW -> {
                        val bean = StepResult.ScenListBean()
                        bean.mx_type = "3"
                        bean.cmd = SceneListApi.Step.getDefenseMap(mode)
                        bean.scen_id = scene_id
                        addToStepList(bean)
                    }
                    MODIFY_TYPE_DEFENSE_EDIT -> {
                        stepList[currentPosition].cmd = SceneListApi.Step.getDefenseMap(mode)
                        stepAdapter.refreshList(stepList)
                    }
                }
            }

        }))
    }

    val msgDialog by lazy {
        // The callback gets the entered text. NEW appends an mx_type "4" step; EDIT replaces the
        // command of the step at currentPosition and refreshes the adapter.
        EditMsgDialog(this, "", "设置推送消息") { content ->
            when (msgType) {
                MODIFY_TYPE_MSG_NEW -> {
                    val bean = StepResult.ScenListBean()
                    bean.mx_type = "4"
                    bean.cmd = SceneListApi.Step.getMsgStepMap(content)
                    bean.scen_id = scene_id
                    addToStepList(bean)
                }
                MODIFY_TYPE_MSG_EDIT -> {
                    val bean = stepList[currentPosition]
                    SceneListApi.Step.getMsgStepObj(stepList[currentPosition].cmd).content
                    bean.cmd = SceneListApi.Step.getMsgStepMap(content)
                    stepAdapter.refreshList(stepList)
                }
            }
        }
    }


    private fun initDefenseStep() {
        // A step is added only when ChooseDefenseActivity returns RESULT_CODE_CHOOSE_DEFENSE_MODE
        // with a non-null mode; a cancel or any other code adds nothing.
        stepTypeFragment.clickAddDefense().subscribe {
            defenseType = MODIFY_TYPE_DEFENSE_NEW
            // 新增布防步骤在系统模式页选择，修改仍用弹框
            ChooseDefenseActivity.startForResult(this).subscribe { result ->
                if (result.resultCode() == RESULT_CODE_CHOOSE_DEFENSE_MODE) {
                    result.data().getStringExtra(ChooseDefenseActivity.DEFENSE_MODE)?.let { mode ->
                        val bean = StepResult.ScenListBean()
                        bean.mx_type = "3"
                        bean.cmd = SceneListApi.Step.getDefenseMap(mode)
                        bean.scen_id = scene_id
                        addToStepList(bean)
                    }
                }
            }
        }
    }

    /**
     * 音乐步骤：只列出背景音乐设备，选中后和设备步骤一样加入（mx_type "2"），点该步骤再选播放内容
     */
    private fun initMusicStep() {
        val musicDevFragment = StepAddDevFragment.newInstance()
        val bundle = Bundle()
        stepTypeFragment.clickAddMusic().subscribe {
            // Only devices of type "0B" are offered. They are wrapped in a new ArrayList so the
            // filtered list can be stored as Serializable; the room list is passed whole.
            bundle.putSerializable(StepAddDevFragment.DEV_LIST, ArrayList(devList.filter { DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "0B" }))
            bundle.putSerializable(StepAddDevFragment.ROOM_LIST, roomList)
            musicDevFragment.arguments = bundle
            when {
                !musicDevFragment.isAdded -> animFragmentTransition.add(R.id.vContent, musicDevFragment).show(musicDevFragment).commit()
                musicDevFragment.isHidden -> animFragmentTransition.show(musicDevFragment).commit()
                else -> animFragmentTransition.hide(musicDevFragment).commit()
            }
        }
        // The fragment's close event hides it without removing it, so the next tap on the music
        // option takes the show branch.
        musicDevFragment.closeFragmentListener().subscribe {
            animFragmentTransition.hide(musicDevFragment).commit()
        }
    }

    private fun initExitStep() {
        // An exit step carries no device or text, only the map from getExitMap, and goes through
        // the same 40-step limit.
        stepTypeFragment.clickAddSceneExit().subscribe {
            val bean = StepResult.ScenListBean()
            bean.mx_type = "5"
            bean.cmd = SceneListApi.Step.getExitMap()
            bean.scen_id = scene_id
            addToStepList(bean)
        }
    }

    /**
     * At most 40 steps: a list of 39 accepts one more and reaches 40, and every later add only
     * shows a toast. After an add the list scrolls to its last row.
     */
    internal fun addToStepList(step: StepResult.ScenListBean) {
        if (stepList.size >= 40) {
            showToast("步骤数量不能超过40个")
            return
        }
        stepList.add(step)
        stepAdapter.refreshList(stepList)
        val rvStepList = findViewById<RecyclerView>(R.id.vStepList)
        rvStepList.scrollToPosition(stepAdapter.itemCount - 1)
    }

    private fun initStepModifyMenuFragment() {
        // A plain step tap stores the index, pushes the step to subscribers of
        // modifyStepObservable, emits 0 on the item-click stream and closes the modify menu.
        stepAdapter.itemClickModify().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { position ->
                    currentPosition = position
                    val stepBean = stepList[position]
                    modifyStepObservableEmitter?.onNext(stepBean)
                    itemClickObservableEmitter?.onNext(0)
                    if (!stepModifyMenuFragment.isHidden)
                        animFragmentTransition.hide(stepModifyMenuFragment).commit()
                }
        // The modify tap stores the index and pushes the step, then swaps the type menu for the
        // modify menu so that it edits stepList[currentPosition].
        stepAdapter.clickItemModify().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    currentPosition = it
                    val stepBean = stepList[it]
                    modifyStepObservableEmitter?.onNext(stepBean)
                    if (!stepTypeFragment.isHidden)
                        animFragmentTransition.hide(stepTypeFragment).commit()
                    if (stepModifyMenuFragment.isHidden)
                        animFragmentTransition.show(stepModifyMenuFragment).commit()
                }
        // Removes the step by the adapter's index and closes the modify menu so that it no longer
        // shows the removed step.
        stepAdapter.deleteItemListener().subscribe {
            stepList.removeAt(it)
            if (!stepModifyMenuFragment.isHidden)
                animFragmentTransition.hide(stepModifyMenuFragment).commit()
        }
        // Replaces the whole step at currentPosition with the edited one and redraws only that
        // row.
        stepModifyMenuFragment.stepChangeListener().subscribe {
            stepList[currentPosition] = it
            stepAdapter.notifyItemChanged(currentPosition)
        }
        // The delay is stored on the step as its string form.
        stepModifyMenuFragment.delayChangeListener().subscribe {
            stepList[currentPosition].time_delay = it.toString()
            stepAdapter.notifyItemChanged(currentPosition)
        }
    }

    /**
     * Disposes the device-choice subscription after the base class has run its own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        chooseDevDisposable?.dispose()
    }

    private fun refreshData() {
    }
}
