/*
 * Shows the user's scenes in a three-column grid where a tap runs the scene and a drag changes the
 * order. initData zips the scene list with the saved order of scene ids, sorts, and refills
 * sceneList in place. The adapter, the drag callback and the click handler all read sceneList by
 * index. A "scen" notification stores the new scene version in the cached gateway info and reloads
 * the list. After a drag, the new order is saved as ids, and that order drives the next sort.
 */
package com.belnovio.smarthome.module.set.system.scene

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.utils.ToastUtils
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.recycleview.SceneDragItemToucheHelper
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.cache.SceneOrderCache
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.notify.NotifyApi
import com.belnovio.smarthome.socketapi.scene.SceneListApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class SceneExecuteListActivity : BaseActivity() {
    private val sceneAdapter = SceneManagerAdapter(ArrayList())


    /**
     * The drag callback gets this same instance, and click positions index into it, so it is only
     * ever cleared and refilled, never reassigned.
     */
    private var sceneList = ArrayList<SceneListResult.ScenListBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_execute_list)
        initialize()
    }

    private fun initialize() {
        val recyclerView = findViewById<RecyclerView>(R.id.vSceneList)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        recyclerView.adapter = sceneAdapter

        // The lambda saves the ids of the list it is given, in that order, as the current order,
        // then redraws the adapter with that list.
        val callback = SceneDragItemToucheHelper(sceneList, sceneAdapter, {
            val sceneKeyList = it.map { scene -> scene.scen_id }
            SceneOrderCache.setCurrentOrder(ArrayList(sceneKeyList))
            sceneAdapter.refreshList(it)
        })
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(recyclerView)

        sceneAdapter.clickItem().subscribe {
            // The click position is used directly as an index, so it is only correct while the
            // adapter shows sceneList in the same order.
            val sceneBean = sceneList[it]
            val scenId = sceneBean.scen_id
            SceneListApi.executeScene(scenId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                ToastUtils.showLongToast(sceneBean.scen_name + "执行成功")
            }
        }

        NotifyApi.notify_2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    // The handler acts only on a result with no error whose data has type "scen";
                    // it ignores anything else.
                    if (it.e == null) {
                        val notifyResult = it.data
                        if (notifyResult != null && notifyResult.type == "scen") {
                            val gatewayInfo = UserHomeCache.gatewayInfo
                            if (gatewayInfo != null) {
                                // The notified version becomes the cached scene version, and
                                // gatewayInfo is assigned back so the cache holds the change
                                // before the reload.
                                gatewayInfo.data_ver.scene_ver = notifyResult.ver
                            }
                            UserHomeCache.gatewayInfo = gatewayInfo
                            initData()
                        }
                    }
                }
        initData()
    }

    private fun initData() {
        val observableList = SceneListApi.getShieldSceneList()
        val observableOrder = SceneOrderCache.getCurrentOrder()
        val observable = Observable.zip(observableList, observableOrder, BiFunction<ArrayList<SceneListResult.ScenListBean>, ArrayList<String>, ArrayList<SceneListResult.ScenListBean>> { scenes, orderIds ->
            // order scenes by their position in the saved order; unknown ones come first
            if (scenes.size>1){
                // Scenes whose id is missing from the order get index -1, and sortBy is stable.
                // For example, with order [b, a] and scenes [a, c, b], the keys are 1, -1 and 0,
                // which gives [c, b, a].
                scenes.sortBy{
                    orderIds.indexOf(it.scen_id)
                }
            }
            return@BiFunction scenes
        })
        // This work stops when the activity is destroyed, so a late result does not touch the list
        // after onDestroy clears it.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    // The list is refilled in place so the drag callback and the click handler
                    // still see the current contents.
                    sceneList.clear()
                    sceneList.addAll(it)
                    sceneAdapter.refreshList(sceneList)
                }
    }

    override fun onDestroy() {
        sceneList.clear()
        super.onDestroy()
    }
}
