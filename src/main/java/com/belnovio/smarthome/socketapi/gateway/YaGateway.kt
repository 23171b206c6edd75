/*
 * Tracks whether the gateway is online and reports newly added gateways, using notification
 * streams from GatewayApi that start only after initialize is called. Each online notification
 * updates a flag and a BehaviorSubject, which online() exposes read-only. Each add-SN notification
 * shows a toast on the main thread and is passed to the emitter held from the latest onAddNewSn
 * subscription. snInfo reads and writes the gateway info kept in UserHomeCache.
 */
package com.belnovio.smarthome.socketapi.gateway

import cn.talrarix.sourdough.etc.ALog
import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.bean.gateway.AddSnNotifyResult
import com.belnovio.smarthome.bean.gateway.GatewayInfo
import com.belnovio.smarthome.cache.UserHomeCache
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * 亚的连接模板
 */

object YaGateway {
    /**
     * Starts as false, so a new subscriber gets a state at once and then the latest value.
     */
    val onlineSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    var isOnline = false

    fun initialize() {
        //监听网关连接状态
        GatewayApi.onlineNotify()
                .filter { !it.hasError() }
                .doOnNext {
                    // A null payload counts as offline.
                    isOnline = it.data ?: false
                    onlineSubject.onNext(isOnline)
                    ALog.d("online: $isOnline")
                }.subscribe()

        GatewayApi.addSnNotify()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { !it.hasError() }
                .doOnNext {
                    ToastUtils.showLongToast("成功添加网关:${it.data?.sn}")
                    it.data?.let {
                        addSnObservableEmitter?.onNext(it)
                    }
                }.subscribe()
    }

    fun online(): Observable<Boolean> {
        return onlineSubject.hide()
    }

    //以下部分为添加新联网的网关
    var addSnObservableEmitter: ObservableEmitter<AddSnNotifyResult>? = null

    /**
     * 添加新联网的网关
     */
    fun onAddNewSn(): Observable<AddSnNotifyResult> {
        // Each new subscription replaces the stored emitter, so only the latest subscriber gets
        // results, and results that arrive before any subscription are dropped.
        return Observable.create { emitter ->
            addSnObservableEmitter = emitter
        }
    }

    var snInfo: GatewayInfo?
        get() = UserHomeCache.gatewayInfo
        set(info) {
            UserHomeCache.gatewayInfo = info
        }


}
