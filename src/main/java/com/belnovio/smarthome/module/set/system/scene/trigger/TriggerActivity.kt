/*
 * Edits a scene's list of device triggers and hands the edited list back to the caller. The list
 * arrives as an intent extra and is kept in triggerList, which every handler changes in place and
 * then passes to the adapter. Triggers whose device is missing from the local device list are
 * dropped once that list loads. Adding goes through ChooseDevStateConditionActivity and is capped
 * at 10. Tapping a row stores currentPosition before the time dialog opens, and the dialog
 * callbacks depend on that order. Both the back key and the return button set the result before
 * the activity closes.
 */
package com.belnovio.smarthome.module.set.system.scene.trigger

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrarix.sourdough.context.startForResult

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.module.set.system.scene.dialog.TimeBlockViewDialog
import com.belnovio.smarthome.module.set.system.scene.step.condition.ChooseDevStateConditionActivity
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.blankj.utilcode.utils.ToastUtils

import java.util.ArrayList

import rx_activity_result2.Result

class TriggerActivity : BaseActivity() {

    companion object {
        const val TRIGGER_LIST = "trigger_list"
        const val RESULT_CODE_TRIGGER_LIST = 18

        /**
         * The list goes in under TRIGGER_LIST, the same key setActivityResult uses to send it
         * back.
         */
        fun startForResult(activity: Activity, triggerList: ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>): Observable<Result<Activity>> = TriggerActivity::class.startForResult(activity) {
            putExtra(TRIGGER_LIST, triggerList)
        }
    }

    private val triggerAdapter = TriggerAdapter(ArrayList())

    private val triggerList = ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>()

    /**
     * Each trigger keeps only one time window, as element 0 of dev_time. For example, 8, 0, 18, 30
     * gives "8:0-18:30", with no zero padding. That text replaces the old entry or is added if the
     * list is empty.
     */
    private val timeDialog: TimeBlockViewDialog by lazy {
        TimeBlockViewDialog(this) { dialog, startHour, startMinute, endHour, endMinute ->
            val devTime = "$startHour:$startMinute-$endHour:$endMinute"
            if (triggerList[currentPosition].dev_time == null) {
                triggerList[currentPosition].dev_time = ArrayList()
            }
            triggerList[currentPosition].dev_time.apply {
                if (isEmpty()) {
                    add(devTime)
                } else {
                    this[0] = devTime
                }
            }
            triggerAdapter.notifyItemChanged(currentPosition)
            dialog.dismiss()
        }
    }

    /**
     * Stays -1 until a row is clicked; the dialog callbacks index triggerList with it.
     */
    var currentPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trigger)
        // If the extra is missing, triggerList stays empty.
        intent.getSerializableExtra(TRIGGER_LIST)?.apply {
            this as java.util.ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>
            triggerList.addAll(this)
        }
        initialize()
    }

    /**
     * Null dev_time values become empty lists, so the caller gets a list for every trigger. The
     * result code is 18, not RESULT_OK.
     */
    private fun setActivityResult() {
        for (trigger in triggerList) {
            if (trigger.dev_time == null) {
                trigger.dev_time = ArrayList()
            }
        }
        val intent = Intent().apply {
            putExtra(TRIGGER_LIST, triggerList)
        }
        setResult(RESULT_CODE_TRIGGER_LIST, intent)
    }

    /**
     * The result is set before super so it goes out with the finishing activity.
     */
    override fun onBackPressed() {
        setActivityResult()
        super.onBackPressed()
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun initialize() {
        val vList = findViewById<RecyclerView>(R.id.vList)
        vList.layoutManager = LinearLayoutManager(vList.context)
        vList.adapter = triggerAdapter

        triggerAdapter.deleteListener().subscribe {
            triggerList.removeAt(it)
            triggerAdapter.refreshList(triggerList)
        }
        triggerAdapter.clickListener().subscribe {
            currentPosition = it
            timeDialog.dialog.show()
        }
        // Clears the time window but keeps the trigger itself.
        timeDialog.delete = {
            triggerList[currentPosition].dev_time?.clear()
            triggerAdapter.notifyItemChanged(currentPosition)
            timeDialog.dialog.dismiss()
        }
        // Loads the devices on the io thread and handles them on the main thread.
        DevListApi.getOriginalLocalDevList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { localList ->
                    triggerAdapter.setDevList(localList)
                    // filter builds a new list before the clear, so triggerList is not emptied.
                    // For example, with triggers on devices A and B and only A known locally, B's
                    // trigger is dropped.
                    triggerList.filter { trigger ->
                        localList.map { it.devListBean.dev_id }.contains(trigger.dev_id)
                    }.apply {
                        triggerList.clear()
                        triggerList.addAll(this)
                    }
                    triggerAdapter.refreshList(triggerList)
                }

        findViewById<ImageView>(R.id.vAdd).setOnClickListener {
            // With 10 triggers a toast is shown and nothing is opened.
            if (triggerList.size >= 10) {
                showToast("触发源个数不能超过10个")
            } else {
                ChooseDevStateConditionActivity.startForResult(this, ChooseDevStateConditionActivity.TRIGGER).subscribe { result ->
                    if (result.resultCode() == ChooseDevStateConditionActivity.RESULT_CODE_TRIGGER) {
                        result.data().getSerializableExtra(ChooseDevStateConditionActivity.TRIGGER)?.apply {
                            this as SceneListResult.ScenListBean.TriggerDevListBean
                            //去除已存在的
                            for (trigger in triggerList.toList()) {
                                if (trigger == this) {
                                    triggerList.remove(trigger)
                                    ToastUtils.showLongToast("该触发源已存在")
                                }
                            }
                            // The time window is reset to empty, so a re-added duplicate loses its
                            // old window.
                            dev_time = ArrayList()
                            triggerList.add(this)
                            triggerAdapter.refreshList(triggerList)
                        }
                    }
                }
            }
        }
        val vTriggerTitle = findViewById<TitleLayout>(R.id.vTriggerTitle)
        // Behaves like the back key: it sets the result, then finishes.
        vTriggerTitle.findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            setActivityResult()
            finish()
        }
    }
}
