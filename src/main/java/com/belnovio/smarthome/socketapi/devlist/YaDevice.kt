/*
 * Keeps the cached local device list in step with pushed device-state and defense-state events,
 * and passes each event on to one listener per stream. initialize subscribes to both event
 * streams. Each event first goes to the emitter held for that stream, if any. Then a freshly
 * fetched local list has the matching device's cmd replaced and is stored in UserHomeCache.
 * Defense events also record alarm times per device and may raise the message count. Nothing
 * reaches devStateNotify or denfenseStateNotify subscribers until initialize runs, and each call
 * to initialize subscribes again.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.cmd.DeviceCmdResult
import com.belnovio.smarthome.bean.denfense.DefenseCmdResResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.defense.DefenseCmdResApi
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.defense.DefenseWarMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.DefenseMode

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object YaDevice {
    /**
     * Holds the emitter of the latest devStateNotify subscriber; it stays null until someone
     * subscribes, and events arriving before then are dropped.
     */
    private var devStateObservableEmitter: ObservableEmitter<IPair<DeviceCmdResult>>? = null
    private var defenseStateObservableEmitter: ObservableEmitter<IPair<DefenseCmdResResult>>? = null

    //初始化yaDevice
    fun initialize() {
        //订阅设备运行时状态(事务响应)
        DevStateResApi.getCmdState().doOnNext { devStateObservableEmitter?.onNext(it) }
            .subscribe {
                // Events that carry no data are still forwarded to the listener above, but they
                // leave the cache unchanged.
                val cmdResult = it.data ?: return@subscribe
                // The device list is fetched again for every event, on the thread that delivers the
                // events, so the cache is written on the main thread in the order the states came.
                DevListApi.getOriginalLocalDevList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { localDevList ->
                        for (localDev in localDevList) {
                            if (localDev.devListBean.dev_id == cmdResult.dev_id) {
                                localDev.cmd = cmdResult.state
                                // The same list is written to both cache entries; the defense path
                                // below writes only localDev.
                                UserHomeCache.localDev = localDevList
                                UserHomeCache.localDevList = localDevList
                                break
                            }
                        }
                    }
            }
        //订阅建防状态
        DefenseCmdResApi.getDefenseCmdRes().doOnNext { defenseStateObservableEmitter?.onNext(it) }
            .subscribe {
                // Events carrying an error are skipped only here; they have already been forwarded
                // to the defense listener.
                if (it.e != null) return@subscribe
                val denfenseCmdResult = it.data ?: return@subscribe
                DevListApi.getOriginalLocalDevList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { localDevList ->
                        for (localDev in localDevList) {
                            if (localDev.devListBean.dev_id == denfenseCmdResult.dev_id) {
                                localDev.cmd = denfenseCmdResult.dev_state
                                UserHomeCache.localDev = localDevList
                                //有告警时间时更新告警记录,新告警累加消息数
                                val newWarTime = DefenseMode.warTime(localDev.cmd)
                                // An empty alarm time means the state carries no alarm, so the
                                // alarm map and message count stay as they are.
                                if (newWarTime.isNotEmpty()) {
                                    val localDevWarTimeMap =
                                        UserHomeCache.warTimeMap ?: UserHomeCache.getNewestWarTimeMap(localDevList)
                                    // An existing entry is changed in place. A device without one
                                    // gets a new DefenseWarMode, which is added to the map; the
                                    // also applies only to that new branch.
                                    val warMode = localDevWarTimeMap[localDev.devListBean.dev_id]?.apply {
                                        this.newWarTime = newWarTime
                                    } ?: DefenseWarMode(localDev.devListBean.dev_id).apply { this.newWarTime = newWarTime }
                                        .also { localDevWarTimeMap.put(localDev.devListBean.dev_id, it) }
                                    if (warMode.isNew()) {
                                        var messageNumValue = UserHomeCache.messageNum
                                        // A null count stays null, so alarms are counted only once
                                        // a count has been cached.
                                        if (messageNumValue != null) {
                                            messageNumValue++
                                        }
                                        UserHomeCache.messageNum = messageNumValue
                                    }
                                    // The map is written back even when it was only changed in
                                    // place, so it is cached when it was built from the list.
                                    UserHomeCache.warTimeMap = localDevWarTimeMap
                                }
                                break
                            }
                        }
                    }
            }

    }

    /**
     * Each subscription replaces the stored emitter, so only the most recent subscriber gets
     * events.
     */
    fun devStateNotify(): Observable<IPair<DeviceCmdResult>> {
        return Observable.create { devStateObservableEmitter = it }
    }

    fun denfenseStateNotify(): Observable<IPair<DefenseCmdResResult>> {
        return Observable.create { defenseStateObservableEmitter = it }
    }
}
