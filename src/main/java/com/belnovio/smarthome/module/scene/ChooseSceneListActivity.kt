/*
 * Shows the home's scenes in a three-column grid and hands the one the user taps back to the
 * caller. The list loads once on creation. It loads again whenever a scene-type notification
 * arrives, and that notification also writes the new scene version into the cached gateway info. A
 * tap puts the chosen bean under SCENE and finishes with result code RESULT_CODE_SCENE.
 */
package com.belnovio.smarthome.module.scene

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import cn.talrarix.sourdough.context.startForResult

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.set.system.scene.SceneManagerAdapter
import com.belnovio.smarthome.socketapi.notify.NotifyApi
import com.belnovio.smarthome.socketapi.scene.SceneListApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_scene_manager.*

import rx_activity_result2.Result

class ChooseSceneListActivity : BaseActivity() {
    /**
     * Starts empty and gets its contents through refreshList once initData's request returns.
     */
    private val sceneAdapter = SceneManagerAdapter(arrayListOf())

    /**
     * Click handling looks up the adapter's emitted index here, so this list must keep the same
     * order as the data passed to refreshList.
     */
    var sceneList: ArrayList<SceneListResult.ScenListBean> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_manager)
        initialize()
    }

    private fun initialize() {
        vSceneList.let {
            it.layoutManager = GridLayoutManager(it.context, 3)
            it.adapter = sceneAdapter
        }
        // The emitted value is used as a position into sceneList, and the picked bean goes back as
        // an extra keyed by SCENE.
        sceneAdapter.clickItem()
            .subscribe {
                val intent = Intent()
                intent.putExtra(SCENE,sceneList[it])
                // Uses the custom code 105 instead of RESULT_OK, so the caller must compare
                // against RESULT_CODE_SCENE to read the scene.
                setResult(RESULT_CODE_SCENE,intent)
                finish()
            }
        vAdd.visibility = View.INVISIBLE
        NotifyApi.notify_2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe { result ->
                if (result.e == null) {
                    val data = result.data
                    // Only scene notifications are handled; errored results and other types are
                    // ignored.
                    if (data != null && data.type == "scen") {
                        val gatewayInfo = UserHomeCache.gatewayInfo
                        if (gatewayInfo != null) {
                            // If no gateway info is cached, nothing is updated and null is written
                            // back to the cache.
                            gatewayInfo.data_ver.scene_ver = data.ver
                        }
                        UserHomeCache.gatewayInfo = gatewayInfo
                        initData()
                    }
                }
            }
        // Initial load; the notification handler above calls initData again after later scene
        // changes.
        initData()
    }

    private fun initData() {
        SceneListApi.getOriginalSceneList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                sceneList.clear()
                // Refills the same list object in place, so the click handler keeps reading the
                // current data.
                sceneList.addAll(result.scen_list)
                sceneAdapter.refreshList(sceneList)
            }
    }

    companion object {
        const val SCENE = "scene"
        const val RESULT_CODE_SCENE = 105
        /**
         * The returned Observable delivers the Result that carries this activity's result code and
         * intent.
         */
        fun startForResult(activity: Activity): Observable<Result<Activity>> {
            return ChooseSceneListActivity::class.startForResult(activity)
        }
    }

}
