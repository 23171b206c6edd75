/*
 * Subscribes to server push notifications and reacts to each one by its type: it updates version
 * numbers in the cached gateway info, clears the shield list, refreshes user info, rebuilds the
 * local device cache, or shows a toast with the result of a firmware update. Call initialize once
 * with a context to start listening. devStateNotify hands its emitter to devStateEmitter, so a
 * subscriber hears about device status pushes. A push is dropped if it carries an error or no
 * data, and it is not acted on when no gateway info is cached.
 */
package com.belnovio.smarthome.socketapi.notify

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.notify.NotifyResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.socketapi.cmd.DevStatusApi
import com.belnovio.smarthome.socketapi.cmd.TimingSocketStateApi
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.gateway.GatewayApi
import com.belnovio.smarthome.socketapi.user.UserApi
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import org.norvezo.kdroid.kandy.etc.toast

object YaNotify {
    /**
     * Holds the emitter of the latest devStateNotify subscription only; it stays null until
     * something subscribes.
     */
    var devStateEmitter: ObservableEmitter<Unit>? = null

    @SuppressLint("CheckResult")
    fun initialize(context: Context) {
        // Results are handled on the main thread, so cache updates and toasts run there.
        NotifyApi.notify_2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                if (res.e != null) return@subscribe
                val notify = res.data ?: return@subscribe
                val gatewayInfo = UserHomeCache.gatewayInfo
                if (gatewayInfo != null) {
                    when (notify.type) {
                        // Only the version number is stored here; data that depends on it is not
                        // fetched in this method.
                        NotifyApi.TYPE_ROOM -> gatewayInfo.data_ver.room_ver = notify.ver
                        NotifyApi.TYPE_DEV_STATUS -> {// 设备状态通知
                            devStateEmitter?.onNext(Unit)    // 更新缓存的关联列表和本地设备
                            updateLocalDev()
                        }
                        NotifyApi.TYPE_DEVICE -> gatewayInfo.data_ver.dev_ver = notify.ver
                        NotifyApi.TYPE_SCEN -> gatewayInfo.data_ver.scene_ver = notify.ver
                        // Setting this to null drops the cached list, so the next read has to load
                        // it again.
                        NotifyApi.TYPE_BLACK -> UserHomeCache.shieldList = null
                        // Fetches the user's info again on an io thread and ignores its result.
                        NotifyApi.TYPE_AUTH -> UserApi.getInfo(MyUser.getUid()).subscribeOn(Schedulers.io()).subscribe()
                        NotifyApi.TYPE_DEV_OTA -> updateOtaResult(notify.result,context)
                        NotifyApi.TYPE_INFRARED_KEY_NAME -> GatewayApi.getInfraredKeyName()
                    }
                }
                // Writes the same reference back, which is null when no gateway info was cached.
                UserHomeCache.gatewayInfo = gatewayInfo
            })
    }

    @SuppressLint("CheckResult")
    private fun updateOtaResult(result: NotifyResult.OtaResult, context: Context) {
        Log.e("result_mac----------", result.status)
        // A status other than "1", or no cached device list, shows the failure toast instead.
        if (UserHomeCache.devList != null && result.status == "1") {
            // Emits the name of each cached device whose mac matches the pushed mac, then an empty
            // string, which the subscriber skips.
            Observable.create<String>{
                for (item in UserHomeCache.devList!!.dev_list) {
                    Log.e("result_mac----------", item.mac)
                    Log.e("result_mac----------", result.mac)
                    if (item.mac == result.mac){
                        it.onNext(item.dev_name)
                    }
                }
                it.onNext("")
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { name ->
                    if (!TextUtils.isEmpty(name)) {
                        Log.e("it----------", name)
                        context.applicationContext.toast(name + context.getString(R.string.device_update_ok), Toast.LENGTH_LONG)
                    }
                }
        } else {
            context.applicationContext.toast(context.getString(R.string.device_update_error), Toast.LENGTH_LONG)
        }
    }

    /**
     * 更新本地设备缓存
     */
    @SuppressLint("CheckResult")
    private fun updateLocalDev() {
        // The device list, the states and the timing socket list are fetched and then zipped into
        // one merged list.
        val devListSrc = DevListApi.getOriginalDevList().map { it.dev_list }
        val statesSrc = DevStatusApi.getDevStateList()
        val tsListSrc = TimingSocketStateApi.getTimingSocketList()
        Observable.zip(devListSrc, statesSrc, tsListSrc, Function3 { list, stateMap, tsList ->
            DevListApi.devListStateMerge(list, stateMap, tsList)
        }).doOnNext {
            // The merged list replaces the cached local devices; errors are swallowed by the empty
            // error handler.
            UserHomeCache.localDev = it
        }.subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    /**
     * Each new subscription overwrites devStateEmitter, so only the latest subscriber gets events.
     */
    fun devStateNotify(): Observable<Unit> = Observable.create { devStateEmitter = it }
}
