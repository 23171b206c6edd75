/*
 * Exposes a stream of trigger items whose emitter is stored in a shared field, so other code can
 * push items to the current subscriber.
 */
package com.belnovio.smarthome.module.set.system.scene.trigger

import com.belnovio.smarthome.bean.scene.SceneListResult

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object DevTriggerObservable {
    /**
     * Stays null until the first subscription, and each new subscription replaces the emitter.
     */
    var triggerObservableEmitter: ObservableEmitter<SceneListResult.ScenListBean.TriggerDevListBean>? = null

    fun devTriggerListener(): Observable<SceneListResult.ScenListBean.TriggerDevListBean> {
        return Observable.create {
            triggerObservableEmitter = it
        }
    }
}
