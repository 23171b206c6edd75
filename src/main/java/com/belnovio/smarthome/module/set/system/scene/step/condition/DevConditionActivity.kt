/*
 * Edits the list of device-state conditions for a scene step. The list arrives in the
 * CONDITION_LIST extra and is shown through DevConditionAdapter. Rows are added from
 * ChooseDevStateConditionActivity, up to 10, or deleted through the adapter's delete stream. On
 * start, the local device list is loaded; the adapter uses it for names and icons, and conditions
 * whose dev_id is not in it are dropped. `conditionList` is the one list that gets changed, and
 * the adapter is refreshed from it after every change, so the rows always show this list.
 */
package com.belnovio.smarthome.module.set.system.scene.step.condition

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrarix.sourdough.context.startForResult as rxStartForResult
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx_activity_result2.Result

class DevConditionActivity : BaseActivity() {
    /**
     * Created with its own empty list, so rows appear only once refreshList is called with
     * conditionList.
     */
    private val conditionAdapter: DevConditionAdapter
    var conditionList = ArrayList<StepResult.ScenListBean.DevConditionListBean>()

    init {
        conditionAdapter = DevConditionAdapter(ArrayList<StepResult.ScenListBean.DevConditionListBean>())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_dev_condition)
        // If the extra is missing, the cast yields null and the empty default list is kept.
        conditionList =
            intent.getSerializableExtra(CONDITION_LIST) as ArrayList<StepResult.ScenListBean.DevConditionListBean>? ?: conditionList
        initialize()
        initData()
    }

    /**
     * Sets the result without finishing, so the caller must finish afterwards. Both exits, back
     * and the title's return icon, call it, so each returns the current list.
     */
    private fun setActivityResult() {
        val intent = Intent()
        intent.putExtra(CONDITION_LIST, conditionList)
        setResult(RESULT_CODE_CONDITION_LIST, intent)
    }

    override fun onBackPressed() {
        setActivityResult()
        super.onBackPressed()
    }

    private fun initialize() {
        val vConditionList = findViewById<RecyclerView>(R.id.vConditionList)
        vConditionList.layoutManager = LinearLayoutManager(vConditionList.context)
        vConditionList.adapter = conditionAdapter
        // Subscribing here stores the adapter's emitter; until then, taps on the delete button
        // emit nothing. Each emitted value is a row position, removed here by index.
        conditionAdapter.deleteListener().subscribe { index: Int ->
            conditionList.removeAt(index)
            conditionAdapter.refreshList(conditionList)
        }
        findViewById<ImageView>(R.id.vAdd).setOnClickListener {
            // With 10 conditions already, a tap only shows the toast, so the list never grows past
            // 10.
            if (conditionList.size >= 10) {
                showToast("条件数量不能超过10个")
                return@setOnClickListener
            }
            // Only RESULT_CODE_CONDITION adds a condition; any other result, such as backing out
            // of the picker, leaves the list unchanged.
            ChooseDevStateConditionActivity.startForResult(this,"condition")
                .subscribe { result ->
                    if (result.resultCode() == ChooseDevStateConditionActivity.RESULT_CODE_CONDITION){
                val condition =     result.data().getSerializableExtra(ChooseDevStateConditionActivity.CONDITION) as StepResult.ScenListBean.DevConditionListBean
                    conditionList.add(condition)
                conditionAdapter.refreshList(conditionList)
            }
        }
        }
        val vConditionTitle = findViewById<TitleLayout>(R.id.vConditionTitle)
        vConditionTitle.findViewById<ImageView>(R.id.vReturn).setOnClickListener { view: View ->
            setActivityResult()
            finish()
        }
    }

    private fun initData() {
        // Loads devices off the main thread and applies them on it. For example, conditions for
        // devices A and B with only A still present leave just A's condition.
        DevListApi.getOriginalLocalDevList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                conditionAdapter.setDevList(it)
                // keep only conditions whose device still exists
                conditionList.filter { condition ->
                    it.map { info->info.devListBean.dev_id}.contains(condition.dev_id)
                }.let{
                // filter returned a new list, so clearing conditionList here does not empty the
                // items about to be re-added.
                conditionList.clear()
                conditionList.addAll(it)
                   conditionAdapter.refreshList(conditionList) }
            }
    }

    companion object {
        const val CONDITION_LIST = "condition_list"
        /**
         * Callers compare against this code to know the returned extra holds the edited list.
         */
        const val RESULT_CODE_CONDITION_LIST = 12
        fun startForResult(
            activity: Activity,
            conditionList: ArrayList<StepResult.ScenListBean.DevConditionListBean?>?
        ): Observable<Result<Activity>> {
            // The returned Observable emits the launched activity's result, which carries the list
            // under CONDITION_LIST.
            return DevConditionActivity::class.rxStartForResult(activity) {
                putExtra(CONDITION_LIST, conditionList)
            }
        }
    }
}
