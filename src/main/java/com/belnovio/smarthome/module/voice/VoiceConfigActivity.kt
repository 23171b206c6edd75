/*
 * Shows and edits the voice-command bindings of one device, where each entry is bound to either a
 * scene or a device. On creation it fetches the device's voice config list together with the full
 * device and scene lists, fills each entry's display name by matching its bound id, and hands the
 * list to the adapter. Tapping an entry opens a scene or device chooser and writes the picked id
 * and name back into that entry; deleting clears both after confirmation. Any edit sets a flag, so
 * leaving through the title back button or the back key asks whether to submit.
 */
package com.belnovio.smarthome.module.voice

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.utils.ToastUtils
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.bean.voice.VoiceConfigMode
import com.belnovio.smarthome.module.scene.ChooseSceneListActivity
import com.belnovio.smarthome.module.set.system.devmanager.DevManagerActivity
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.scene.SceneListApi
import com.belnovio.smarthome.socketapi.voice.VoiceApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class VoiceConfigActivity : BaseActivity() {

    /**
     * Replaced wholesale by the lists returned in initData; used there only to resolve entry
     * names.
     */
    var devList = ArrayList<DevListResult.DevListBean>()
    var sceneList = ArrayList<SceneListResult.ScenListBean>()
    var devId = ""
    /**
     * Set to true by any pick or delete and never reset, so one edit makes every later back press
     * open the submit dialog.
     */
    var changeVoice = false

    /**
     * Starts empty and receives its data only through refreshData once initData's requests
     * succeed.
     */
    private val voiceConfigAdapter by lazy {
        VoiceConfigAdapter(ArrayList<VoiceConfigMode>())
    }

    companion object {

        const val INTENT_DEV_ID = "INTENT_DEV_ID"

        /**
         * The id is stored under INTENT_DEV_ID, which onCreate reads back as the device whose
         * voice config is loaded and saved.
         */
        fun start(context: Context, dev_id: String) {
            VoiceConfigActivity::class.start(context) {
                putExtra(INTENT_DEV_ID, dev_id)
            }
        }
    }

    /**
     * Adapter positions index into this list, and entries are changed in place and sent as they
     * are by editConfig.
     */
    val voiceConfigList = ArrayList<VoiceConfigMode>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_config)
        // A missing extra becomes an empty id, which is still passed to the config requests.
        devId = intent.getStringExtra(INTENT_DEV_ID) ?: ""
        initialize()
        initData()
    }

    @SuppressLint("CheckResult")
    private fun initialize() {
        val vList = findViewById<RecyclerView>(R.id.vList)
        vList.layoutManager = LinearLayoutManager(vList.context)
        vList.adapter = voiceConfigAdapter
        // The entry is captured before the chooser opens, so the chooser result is written into
        // that same object.
        voiceConfigAdapter.clickItemListener().subscribe { position ->
            val data = voiceConfigList[position]
            if (data.isScene()) {
                ChooseSceneListActivity.startForResult(this)
                        .subscribe {
                            // A chooser closed with any other result code leaves the entry and the
                            // change flag untouched.
                            if (it.resultCode() == ChooseSceneListActivity.RESULT_CODE_SCENE) {
                                it.data().getSerializableExtra(ChooseSceneListActivity.SCENE)?.let {
                                    changeVoice = true
                                    it as SceneListResult.ScenListBean
                                    data.dev_scen_id = it.scen_id
                                    data.objName = it.scen_name
                                    voiceConfigAdapter.notifyItemChanged(position)
                                }
                            }
                        }

            } else {
                // The device chooser returns a LocalDevInfo whose devListBean supplies the id and
                // name stored in the entry.
                DevManagerActivity.startForResult(this, DevManagerActivity.ACTIVITY_TYPE_CHOOSE_DEV)
                        .subscribe {
                            if (it.resultCode() == DevManagerActivity.RESULT_CODE_CHOOSE_DEV) {
                                it.data().getSerializableExtra(DevManagerActivity.INTENT_DEVICE)?.let {
                                    changeVoice = true
                                    it as LocalDevInfo
                                    data.dev_scen_id = it.devListBean.dev_id
                                    data.objName = it.devListBean.dev_name
                                    voiceConfigAdapter.notifyItemChanged(position)
                                }

                            }
                        }
            }
        }

        // Deleting keeps the entry in the list with an empty id and name, so it is still
        // submitted, now unbound.
        voiceConfigAdapter.deleteItemListener().subscribe { position ->
            ConfirmDialog(this, getString(R.string.whether_delete_voice)) {
                changeVoice = true
                val data = voiceConfigList[position]
                data.dev_scen_id = ""
                data.objName = ""
                voiceConfigAdapter.notifyItemChanged(position)
            }.dialog.show()
        }

        // Submits the current list whether or not anything changed; the screen closes only on
        // success and stays open after a failure.
        findViewById<ImageView>(R.id.vCommit).setOnClickListener {
            VoiceApi.editConfig(devId, voiceConfigList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ToastUtils.showLongToast("修改语音配置成功")
                    finish()
                }, {
                    ToastUtils.showLongToast("修改语音配置失败")
                })
        }

        // Without edits this closes directly; with edits it asks first through commitVoice.
        findViewById<TitleLayout>(R.id.voiceTitle).findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            if (changeVoice) {
                commitVoice()
            } else {
                finish()
            }
        }
    }


    /**
     * Builds a non-cancelable confirm dialog: confirm submits and dismisses at once, while the
     * activity finishes only when the request succeeds; cancel discards the edits and finishes.
     */
    private fun commitVoice() {
        val dialog = DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(R.layout.dialog_operation_confirm))
                .setGravity(Gravity.CENTER)
                .setContentWidth(WRAP_CONTENT)
                .setContentHeight(WRAP_CONTENT)
                .setContentBackgroundResource(R.drawable.dialog_operation_confirm_background)
                .setCancelable(false)
                .create()
        val title = dialog.holderView.findViewById<TextView>(R.id.vTitle)
        val confirm = dialog.holderView.findViewById<TextView>(R.id.vOK)
        val cancel = dialog.holderView.findViewById<TextView>(R.id.vCancel)
        // The dialog title is replaced only when this activity's own title is non-empty; otherwise
        // the layout's text stays.
        if (getTitle().isNotEmpty()) {
            title.text = getString(R.string.commit_voice)
        }
        confirm.setOnClickListener {
            VoiceApi.editConfig(devId, voiceConfigList)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        ToastUtils.showLongToast("修改语音配置成功")
                        finish()
                    }, {
                        ToastUtils.showLongToast("修改语音配置失败")
                    })
            dialog.dismiss()
        }

        cancel.setOnClickListener { dialog.dismiss();finish() }
        dialog.show()
    }

    private fun initData() {

        // zip combines the three results only when all three emit; if any request fails, the error
        // toast shows and the list stays empty.
        Observable.zip(VoiceApi.getConfigList(devId), DevListApi.getOriginalDevList(), SceneListApi.getOriginalSceneList(),
                Function3<ArrayList<VoiceConfigMode>, DevListResult, SceneListResult, ArrayList<VoiceConfigMode>> { voiceList, devListResult, sceneListResult ->
                    devList = devListResult.dev_list
                    sceneList = sceneListResult.scen_list
                    // Each entry takes the name of the first scene or device whose id equals its
                    // dev_scen_id; for example an entry bound to "s2" with scenes [s1, s2] gets
                    // s2's scen_name. With no match, objName keeps whatever value the config list
                    // gave it.
                    voiceList.forEach {
                        if (it.isScene()) {
                            sceneList.filter { scene ->
                                it.dev_scen_id == scene.scen_id
                            }.apply {
                                if (isNotEmpty()) {
                                    it.objName = this[0].scen_name
                                }
                            }
                        } else {
                            devList.filter { dev ->
                                dev.dev_id == it.dev_scen_id
                            }.apply {
                                if (isNotEmpty()) {
                                    it.objName = this[0].dev_name
                                }
                            }
                        }
                    }
                    voiceList
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Clearing first keeps this list identical to what the adapter shows, since
                    // click and delete positions index into it.
                    voiceConfigList.clear()
                    voiceConfigList.addAll(it)

                    // entries without a bound device or scene go last
                    if (voiceConfigList.size > 1) {
                        // Sorting by a boolean puts false before true and keeps the original order
                        // within each group, so [unbound A, bound B, unbound C] becomes [B, A, C].
                        voiceConfigList.sortBy { it.dev_scen_id.isEmpty() }
                    }
                    voiceConfigAdapter.refreshData(voiceConfigList)
                }, {
                    ToastUtils.showLongToast("获取语音配置失败")
                })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when {
            // The back key is consumed only when there are edits; otherwise the default handling
            // closes the screen.
            keyCode == KeyEvent.KEYCODE_BACK && changeVoice -> {
                commitVoice()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
