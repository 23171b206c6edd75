/*
 * Holds one global emitter for device conditions. Subscribing to devConditionListener stores its
 * emitter here so other code can push conditions; each new subscription replaces the previous one.
 */
package com.belnovio.smarthome.module.set.system.scene.step.condition

import com.belnovio.smarthome.bean.scene.StepResult.ScenListBean.DevConditionListBean
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object DevConditionObservable {
    var devConditionObservableEmitter: ObservableEmitter<DevConditionListBean?>? = null

    fun devConditionListener(): Observable<DevConditionListBean?> {
        return Observable.create { emitter ->
            devConditionObservableEmitter = emitter
        }
    }
}
