/*
 * Shows the user's scenes in a three-column grid, where they can be dragged to reorder, tapped to
 * edit, or added. sceneList is the one backing list for all of this: initData refills it, the drag
 * helper reorders it, and the click handler indexes into it. After a drag, the new order and the
 * full list are written to UserHomeCache. A gateway notification of type "scen" updates the cached
 * scene version and reloads the list.
 */
package com.belnovio.smarthome.module.set.system.scene

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.recycleview.SceneDragItemToucheHelper
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.notify.NotifyApi
import com.belnovio.smarthome.socketapi.scene.SceneListApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_scene_manager.*

class SceneManagerActivity : BaseActivity() {

    private val sceneAdapter: SceneManagerAdapter = SceneManagerAdapter(ArrayList())

    // Never reassigned here, because the drag helper keeps this same reference. Reloads must use
    // clear and addAll in place.
    private var sceneList = ArrayList<SceneListResult.ScenListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_manager)
        initialize()
    }

    private fun initialize() {
        with(vSceneList) {
            this.layoutManager = GridLayoutManager(context, 3)
            this.adapter = sceneAdapter
        }
        // The callback gets the reordered list. The sort IDs go to the cache first, then the full
        // list.
        val itemTouchCallback =
            SceneDragItemToucheHelper(sceneList, sceneAdapter) { sceneList: ArrayList<SceneListResult.ScenListBean> ->
                //更新缓存：先更新排序ID，再更新全部数据
                 UserHomeCache.sceneSortList = ArrayList(sceneList.map{ it.scen_id })

                val sceneListCache = SceneListResult()
                // Keeps the cached scene_ver. The !! throws if no scene list has been cached yet.
                sceneListCache.scene_ver = UserHomeCache.sceneList!!.scene_ver
                sceneListCache.scen_list = sceneList
                UserHomeCache.sceneList = sceneListCache
                // Rows are bound again, so a tap opens the scene now shown there.
                sceneAdapter.refreshList(sceneList)
           }
        ItemTouchHelper(itemTouchCallback).attachToRecyclerView(vSceneList)

        sceneAdapter.clickItem()
            .subscribe {
                // The position comes from the bound row. Because the adapter is refreshed with
                // this same list, it points at the scene shown there.
                SceneModifyActivity.start(this, this.sceneList[it])
            }

        vAdd.setOnClickListener {
            // Capped at 100 scenes. At exactly 100 a toast appears instead of opening the add
            // screen.
            if (sceneList.size >= 100){
                showToast("情景个数不能超过100个")
            } else {
                SceneModifyActivity.addStart(this)
            }
        }

        // Bound to the lifecycle. Only an error-free message with data of type "scen" triggers a
        // reload.
        NotifyApi.notify_2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe{
                val e = it.e
                if (e == null){
                    val data = it.data
                    if (data != null){
                        if (data.type == "scen"){
                            val gatewayInfo = UserHomeCache.gatewayInfo
                            // If gatewayInfo is null, nothing is updated and null is written back.
                            gatewayInfo?.let {
                                it.data_ver.scene_ver = data.ver
                            }
                            UserHomeCache.gatewayInfo = gatewayInfo
                            initData()
                        }
                    }
                }
            }
        initData()
    }

    private fun initData(){
        SceneListApi.getShieldSceneList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // The contents are replaced in place, so the drag helper sees the new scenes.
                this.sceneList.clear()
                this.sceneList.addAll(it)
                sceneAdapter.refreshList(this.sceneList)
            }
    }
}
