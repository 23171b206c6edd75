/*
 * Opens a row's trigger dialog and collects, from the shielded scene list, the trigger devices of
 * one type.
 */
package com.belnovio.smarthome.module.device.adapter.ctrinterface

import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.socketapi.scene.SceneListApi
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

interface DevTriggerInterface {
    fun onClickTriggerDialog()

    fun triggerDevList(triggerType:String): Observable<ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>> {
        val devList = Observable.create<ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>> {
            it.onNext(arrayListOf())
        }

        // The second source emits one empty list and never completes, so zip yields at most one
        // result, for the first scene list.
        return Observable.zip(SceneListApi.getShieldSceneList(),devList, BiFunction { scenListBean,trigger->
            val list = ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>()
            scenListBean.filter {it.trigger_dev_list != null && it.trigger_dev_list.size > 0}.forEach {
                // Matches keep scene order, and duplicates across scenes are kept.
                val triggerList = it.trigger_dev_list.filter { it.dev_type == triggerType }
                list.addAll(triggerList)
            }
            return@BiFunction list
        })
    }

}
