/*
 * Holds the Wi-Fi device feeds for the whole app: callers subscribe through the notify methods,
 * each of which stores its subscriber's emitter in a field, and the fetch methods then push
 * results into those emitters. initialize listens for device command-state replies and forwards
 * each one to the state emitter. For replies that carry data, it reloads the local Wi-Fi device
 * list and stores the new state in UserHomeCache. getWifiDevVerChange shows a toast for each
 * cached device that matches an update reply.
 */
package com.belnovio.smarthome.socketapi.devlist

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.bean.cmd.DeviceCmdResult
import com.belnovio.smarthome.bean.denfense.DefenseCmdResResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi
import com.belnovio.smarthome.wifisocket.wifidevstate.WifiDevStateResApi

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.norvezo.kdroid.kandy.etc.toast

object WifiDevice {
    /**
     * Each field holds the emitter of the most recent subscriber only, so a newer subscription
     * replaces the older one; while a field is null, pushes are dropped.
     */
    private  var wifiDevListObservableEmitter: ObservableEmitter<ArrayList<LocalDevInfo>> ?= null
    private  var wifiDevStateObservableEmitter: ObservableEmitter<IPair<DeviceCmdResult>> ?= null
    private  var wifiDefenseStateObservableEmitter: ObservableEmitter<IPair<DefenseCmdResResult>> ?= null


    fun initialize() {
        WifiDevStateResApi.getCmdState().doOnNext {
            wifiDevStateObservableEmitter?.onNext(it)

        }.subscribe {
            // Replies without data only reach the state emitter; with data, the whole list is
            // fetched again to find the device with the same id.
            it.data?.let { wifiDevUpdate ->
                WIfiDevListApi.getWifiLocalDevList().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {

                        for (devInfo in it) {
                            if (devInfo.devListBean.dev_id == wifiDevUpdate.dev_id) {
                                devInfo.cmd = wifiDevUpdate.state
                                // The fetched list replaces the cache only once a device id
                                // matches; if none matches, the cache keeps its old contents.
                                UserHomeCache.wifiLocalDev = it
                                break
                            }
                        }
                    }
            }
        }
    }



    fun getWifiDev() {
        App.wifi_devList_ver = ""
        // Results reach subscribers through the list emitter as a side effect; the empty subscribe
        // below only starts the request.
        WIfiDevListApi.getWifiLocalDevList().doOnNext {
            wifiDevListObservableEmitter?.onNext(it)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {  }
    }




    fun getWifiDevVerChange(context: Context) {
        WIfiDevListApi.wifiDevVerChange().subscribeOn (Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {  wifiDevUpdate ->
                wifiDevUpdate?.data?.let {
                    // Only the cached device list is checked; if it is null no toast appears, and
                    // every cached entry with a matching id shows its own toast.
                    UserHomeCache.wifiDevList?.let {
                        for (devListBean in it.dev_list) {
                            Log.e("devListBean----------",devListBean.dev_id)
                            Log.e("dev_id----------",wifiDevUpdate.data!!.dev_id)
                            if (devListBean.dev_id == wifiDevUpdate.data!!.dev_id) {
                                toast(context.applicationContext,devListBean.dev_name+context.getString(
                                    R.string.device_update_ok
                                ), Toast.LENGTH_SHORT)
                            }
                        }
                    }
                }
            }

    }

    /**
     * Observable.create runs its block at subscription, so the emitter field is set only when
     * someone subscribes, not when this method returns.
     */
    fun wifiDefenseListObservableNotify(): Observable<ArrayList<LocalDevInfo>> {
        return Observable.create { wifiDevListObservableEmitter = it }
    }

    fun wifiDevStateNotify(): Observable<IPair<DeviceCmdResult>> {
        return Observable.create { wifiDevStateObservableEmitter = it }
    }
    fun wifiDefenseStateNotify(): Observable<IPair<DefenseCmdResResult>> {
        return Observable.create { wifiDefenseStateObservableEmitter = it }
    }
}
