/*
 * Edits an existing scene or creates a new one. The scene arrives as a serialized intent extra, or
 * a blank one is made, and its fields fill the rows on screen. The keyword, step and trigger
 * sub-screens are opened for a result, and their returned lists replace this activity's state.
 * saveSceneInfo must run before any save or exit check: it copies the view state into sceneBase
 * and renumbers the steps. Commit then calls modifyScene or addScene depending on scen_id. The
 * return button compares toJson strings with the snapshots taken at load, and asks for
 * confirmation when they differ.
 */
package com.belnovio.smarthome.module.set.system.scene

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.talrarix.sourdough.http.toJson
import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.dialog.openEditTextDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.bean.scene.SceneSelectImage
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.module.set.system.scene.step.StepManagerActivity
import com.belnovio.smarthome.module.set.system.scene.trigger.TriggerActivity
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.socketapi.scene.SceneListApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_scene_manager_modify.*

/**
 * 场景添加、修改
 */
class SceneModifyActivity : BaseActivity() {
    // Default delete-dialog title. It is restored every time delete is opened, after a failed
    // attempt may have replaced it with a server message.
    private val deleteTitleStr: String by lazy {
        resources.getString(R.string.scene_manager_delete_dialog_title)
    }
    // Never null once onCreate has assigned it, which the many non-null assertions below rely on.
    var sceneBase: SceneListResult.ScenListBean? = null
    private var stepList = ArrayList<StepResult.ScenListBean>()
    // Working copy of the triggers. Its instance is kept, cleared and refilled, and is the one
    // saveSceneInfo assigns to sceneBase.
    val triggerDevList = ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>()
    // Filled only when sceneSelectAdapter is first created. The click handler keeps at most one
    // entry selected.
    private val sceneImage = ArrayList<SceneSelectImage>()

    private val sceneSelectAdapter: SceneSelectAdapter by lazy {
        // Marks the entry equal to the scene's pic, or the first entry when the scene has no pic.
        // A pic matching no entry leaves none selected.
        val res = resources.getStringArray(R.array.scene_select_img)
        for (i in res.indices) {
            val selectImage = SceneSelectImage()
            if (sceneBase != null && !TextUtils.isEmpty(sceneBase!!.pic)) {
                if (res[i] == sceneBase!!.pic) {
                    selectImage.isSelect = true
                }
            } else {
                if (i == 0) {
                    selectImage.isSelect = true
                }
            }
            selectImage.imageName = res[i]
            sceneImage.add(selectImage)
        }

        // First read at vSelectRecycler setup, after onCreate has set sceneBase, so the selection
        // above sees the real scene.
        SceneSelectAdapter(sceneImage, this)
    }

    private val deleteDialog: ConfirmDialog by lazy {
        // The confirm callback branches on isMandatory, which setDeleteDialogView sets before each
        // show.
        ConfirmDialog(this, deleteTitleStr, { dialog ->
            if (isMandatory) {
                // Forced delete, used only after a non-forced attempt failed with a CodeException.
                SceneListApi.deleteScene(sceneBase!!.scen_id as String, true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            deleteSuccess()
                        })
            } else {
                SceneListApi.deleteScene(sceneBase!!.scen_id as String, false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            deleteSuccess()
                        }, {
                            // A failed non-forced delete that returns a CodeException shows the
                            // server message and switches to forced mode. Confirming again then
                            // deletes with true. The reply may come while the dialog is still
                            // closing, so it is shown again once it is gone.
                            if (it is ErrorCode.CodeException) {
                                dialog.vTitle.text = it.msg
                                setDeleteDialogView(true, it.msg)
                                showWhenClosed(dialog)
                            }
                        })
            }
        })
    }

    // Set to false on every tap of vDelete, so a new delete attempt always starts non-forced.
    var isMandatory: Boolean = false

    /**
     * DialogPlus ignores show() while any of its dialogs is still on this screen, as one is for
     * 300 ms after dismiss().
     */
    private fun showWhenClosed(dialog: ConfirmDialog) {
        // Polls every 50 ms until the old instance stops showing. With the 300 ms dismiss, that is
        // about six retries.
        if (dialog.dialog.isShowing) vDelete.postDelayed({ showWhenClosed(dialog) }, 50) else dialog.dialog.show()
    }

    // Closes the screen without setting a result.
    private fun deleteSuccess() {
        ToastUtils.showLongToast("删除成功")
        finish()
    }

    private val quitDialog: ConfirmDialog by lazy {
        // Confirming discards unsaved edits by finishing.
        ConfirmDialog(this, resources.getString(R.string.scene_manager_quit_dialog_title), { finish() })
    }

    // toJson snapshot of the scene as received, taken before any edit.
    var sceneBaseJson: String = ""
    // Stays empty until the server step list arrives; only existing scenes load one.
    var stepListJson: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_manager_modify)
        // A missing extra, as from addStart, means a new scene with no scen_id.
        sceneBase = if (intent.getSerializableExtra(KEY_SCENE_BASE) != null) {
            intent.getSerializableExtra(KEY_SCENE_BASE) as SceneListResult.ScenListBean
        } else {
            SceneListResult.ScenListBean()
        }
        sceneBaseJson = sceneBase!!.toJson()
        // Copied so trigger edits stay out of sceneBase until saveSceneInfo.
        sceneBase!!.trigger_dev_list?.let { triggerDevList.addAll(it) }
        initialize()
    }

    private fun initialize() {
        if (sceneBase != null) {
            if (sceneBase!!.scen_id != null) {
                vDelete.visibility = View.VISIBLE
            }
        }

        // Steps are fetched only for a scene the server already knows.
        if (sceneBase?.scen_id != null) {
            SceneListApi.getStepList(sceneBase!!.scen_id as String)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ stepListResult ->
                        stepList = stepListResult.scen_list
                        if (stepList.size > 1) {
                            // Numeric sort: orders "2", "10" and "1" become 1, 2, 10 rather than
                            // string order. A non-numeric scen_order makes toInt throw.
                            stepList.sortBy { it.scen_order.toInt() }
                        }
                        // The snapshot is taken after sorting and numbering the steps from 0 as
                        // saveSceneInfo does, so the same steps in the same order give an
                        // identical string on return.
                        stepList.forEachIndexed { i, step -> step.scen_order = i.toString() }
                        stepListJson = stepList.toJson()
                    })
        }

        if (sceneBase != null) {
            vName.setContentText(sceneBase!!.scen_name ?: "")
            vStep.setContentText(sceneBase!!.step ?: "")
            // Shows the trigger count, or the placeholder text when there are none.
            vTrigger.setContentText(if (sceneBase!!.trigger_dev_list != null && sceneBase!!.trigger_dev_list.size > 0) sceneBase!!.trigger_dev_list.size.toString() else "未添加")
            vKeyword.setContentText(if (sceneBase!!.keyword == null) "0" else sceneBase!!.keyword.size.toString())

            // An empty flag defaults to on; otherwise only "1" counts as on.
            if (TextUtils.isEmpty(sceneBase!!.is_push)) {
                vIsNotify.isChecked = true
            } else {
                vIsNotify.isChecked = sceneBase!!.is_push == "1"
            }
            if (TextUtils.isEmpty(sceneBase!!.is_enable)) {
                vIsEnable.isChecked = true
            } else {
                vIsEnable.isChecked = sceneBase!!.is_enable == "1"
            }
        }
        vName.setOnClickListener {
            // The dialog writes only into the row's text. sceneBase takes the name in
            // saveSceneInfo.
            openEditTextDialog(this, vName.findViewById<TextView>(R.id.vContentText).text.toString()) {
                vName.findViewById<TextView>(R.id.vContentText).text = it
            }
        }

        vKeyword.setOnClickListener {
            SceneKeyListActivity.startForResult(this, sceneBase?.keyword ?: arrayListOf())
                    .subscribe({
                        // Other result codes, such as backing out, leave the keywords unchanged.
                        if (it.resultCode() == SceneKeyListActivity.RESULT_CODE_KEYLIST) {
                            sceneBase?.keyword = it.data().getStringArrayListExtra(SceneKeyListActivity.INTENT_KEYLIST)
                            sceneBase?.keyword?.run {
                                this@SceneModifyActivity.vKeyword.findViewById<TextView>(R.id.vContentText).text = this.size.toString()
                            }

                        }
                    })
        }

        vStep.setOnClickListener {
            StepManagerActivity.startForResult(this, sceneBase?.scen_id, stepList)
                    .subscribe({
                        // The step screen reports a change with result code 11. The returned list
                        // replaces stepList, and its size is shown.
                        if (it.resultCode() == 11) {
                            stepList = it.data().getSerializableExtra(StepManagerActivity.STEP_LIST) as ArrayList<StepResult.ScenListBean>
                            vStep.setContentText(stepList.size.toString())
                        }
                    })
        }

        vTrigger.setOnClickListener {
            TriggerActivity.startForResult(this, triggerDevList)
                    .subscribe({
                        if (it.resultCode() == TriggerActivity.RESULT_CODE_TRIGGER_LIST) {
                            // A result without the extra ends the handler and leaves the triggers
                            // as they were.
                            val triggerDevResultList = it.data().getSerializableExtra(TriggerActivity.TRIGGER_LIST) ?: return@subscribe
                            val returnDevList = triggerDevResultList as ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>
                            triggerDevList.clear()
                            triggerDevList.addAll(returnDevList)
                            vTrigger.setContentText(triggerDevList.size.toString())
                        }
                    })
        }
        vCommit.setOnClickListener {
            // Runs first so the name check reads the row's current text rather than the loaded
            // value.
            saveSceneInfo()
            // A whitespace-only name, such as "  ", trims to empty and is rejected.
            if (TextUtils.isEmpty(sceneBase!!.scen_name.toString().trim())) {
                ToastUtils.showLongToast(R.string.scene_name_null)
                return@setOnClickListener
            }
            // An existing scen_id means update; otherwise the scene is added as new.
            if (sceneBase != null && sceneBase!!.scen_id != null) {
                showWaitDialog()
                SceneListApi.modifyScene(sceneBase!!, stepList)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            hideWaitDialog()
                            ToastUtils.showLongToast("保存成功")
                            finish()
                        }
            } else {
                showWaitDialog()
                SceneListApi.addScene(sceneBase!!, stepList)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { _ ->
                            hideWaitDialog()
                            ToastUtils.showLongToast("添加成功")
                            finish()
                        }
            }
        }
        vDelete.setOnClickListener {
            // A scene with no scen_id is not on the server, so delete just closes the screen.
            if (!TextUtils.isEmpty(sceneBase!!.scen_id)) {
                // Resets to non-forced mode and the default title before each show.
                setDeleteDialogView(false, deleteTitleStr)
                deleteDialog.dialog.show()
            } else {
                finish()
            }
        }

        vSceneTitle.findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            // saveSceneInfo writes the same normalized fields the snapshots were compared against,
            // so unchanged data gives equal strings.
            saveSceneInfo()
            val sceneBaseStr = sceneBase?.toJson()
            val stepsString = stepList.toJson()
            if (sceneBaseStr == sceneBaseJson && stepsString == stepListJson) {
                finish()
            } else {
                quitDialog.dialog.show()
            }
        }

        vSelectRecycler.adapter = sceneSelectAdapter
        // Clears every selection, then marks the tapped picture, so only one stays selected.
        vSelectRecycler.setOnItemClickListener { _, _, position, _ ->
            sceneImage.filter { it.isSelect }
                    .forEach {
                        it.isSelect = false
                    }
            sceneImage[position].isSelect = true
            sceneSelectAdapter.notifyDataSetChanged()
        }


    }

    // Puts the dialog into forced or non-forced mode and sets the title it shows on the next show.
    fun setDeleteDialogView(isMandatory: Boolean, title: String) {
        this.isMandatory = isMandatory
        deleteDialog.vTitle.text = title
    }


    // Copies the name row, both switches, step count, triggers and selected picture into
    // sceneBase. It also numbers the steps 0..n-1. It mutates state, so callers compare or send
    // only after it runs.
    fun saveSceneInfo() {
        if (sceneBase == null) {
            sceneBase = SceneListResult.ScenListBean()
        }
        // A null keyword list becomes empty, so saved scenes always carry a list.
        if (sceneBase!!.keyword == null) {
            sceneBase!!.keyword = ArrayList()
        }

        sceneBase?.run {
            sceneBase!!.scen_name = vName.findViewById<TextView>(R.id.vContentText).text.toString()
            sceneBase!!.is_enable = if (vIsEnable.isChecked) "1" else "0"
            sceneBase!!.is_push = if (vIsNotify.isChecked) "1" else "0"
            // The step count is stored as a string, e.g. three steps give "3".
            sceneBase?.step = stepList.size.toString()
            sceneBase?.trigger_dev_list = triggerDevList
        }
        // With no picture selected, pic keeps its loaded value.
        sceneImage.filter { it.isSelect }
                .forEach {
                    sceneBase?.run {
                        sceneBase!!.pic = it.imageName
                    }
                }
        for (i in stepList.indices) {
            // Steps are renumbered from 0 in list order, so the order on the step screen becomes
            // scen_order.
            stepList[i].scen_order = i.toString()
        }

    }

    companion object {
        const val KEY_SCENE_BASE = "key_scene_base"
        /**
         * Passes the scene as a serializable extra, which onCreate reads back as the scene to
         * edit.
         */
        fun start(context: Context, scene: SceneListResult.ScenListBean) {
            SceneModifyActivity::class.start(context) {
                putExtra(KEY_SCENE_BASE, scene)
            }
        }

        /**
         * Starts with no extra, so onCreate builds a blank scene to add.
         */
        fun addStart(context: Context) {
            SceneModifyActivity::class.start(context)
        }
    }


}
