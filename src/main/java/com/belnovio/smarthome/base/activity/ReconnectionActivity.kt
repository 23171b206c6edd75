/*
 * Keeps two socket links up for a logged-in user: the main socket (SocketApiManager) and the wifi
 * socket (WifiSocketApiManager). The links are connected and identified before gateway and device
 * modules start. checkSocketConnect leads to initUid, which fetches a uid; initData then connects
 * whichever socket is down and runs its identification, and chooseGateway ends by picking a
 * gateway serial through chooseSn. StarSocketCheck starts three repeating timers that read shared
 * counters in ConstantUtils and identify flags in App, and they force a reconnect when these go
 * stale. The nullable Observable fields and the identifyEnd/wifiIdentifyEnd flags are in-flight
 * guards shared by all these paths, so a running request is not started twice.
 */
package com.belnovio.smarthome.base.activity

import cn.talrarix.sourdough.etc.ALog
import cn.talrarix.sourdough.http.HttpObserver

import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.push.alibaba.AlibabaPushManager
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.bean.identify.IdentifyResult
import com.belnovio.smarthome.bean.user.TokenResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.set.character.room.LocalRoom
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.module.user.UserService
import com.belnovio.smarthome.socketapi.devlist.WifiDevice
import com.belnovio.smarthome.socketapi.devlist.YaDevice
import com.belnovio.smarthome.socketapi.gateway.GatewayApi
import com.belnovio.smarthome.socketapi.gateway.YaGateway
import com.belnovio.smarthome.socketapi.music.YaMusic
import com.belnovio.smarthome.socketapi.notify.YaNotify
import com.belnovio.smarthome.utils.ConstantUtils
import com.belnovio.smarthome.utils.LiveDataBus
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.belnovio.smarthome.wifisocket.bean.WifiIdentifyResult
import com.belnovio.smarthome.wifisocket.wifinotify.WifiYaNotify

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

abstract class ReconnectionActivity : NotLoginBaseActivity() {
    /**
     * Non-null while a uid request is pending; initUid will not start another until it is reset to
     * null by the success or error path.
     */
    var uidResult: Observable<TokenResult>? = null
    var identifyResult: Observable<IdentifyResult>? = null
    var wifiIdentifyResult: Observable<WifiIdentifyResult>? = null
    var identifyDisposable: Disposable? = null
    var socketDisposable: Disposable? = null
    var WifiDisposable: Disposable? = null
    /**
     * Counts identifyCheck ticks in a row where identification was not complete; it is reset to 0
     * on success or when the error dialog is shown.
     */
    var connectNum = 0

    var List2: ArrayList<LocalRoom> = ArrayList()

    /**
     * 标识认证流程是否已结束，两者都为 true 时 [initUid] 才会重新请求
     */
    var wifiIdentifyEnd = true
    var identifyEnd = true


     /**
      * Called by subclasses and again by the check timers to reconnect; it does nothing unless
      * MyUser.checkLogin passes.
      */
     open fun checkSocketConnect() {
        if (MyUser.checkLogin(this))
            initUid()
    }

    /**
     * Synchronized on the activity so two callers cannot both see uidResult as null and fire two
     * uid requests.
     */
    @Synchronized
    fun initUid() {
        // Nothing happens when both sockets are already connected; one link down is enough to go
        // on.
        if (!SocketApiManager.isConnected || !WifiSocketApiManager.wifiSocketIsConnected) {
            ALog.i("initUid=====>$uidResult")
            // A new request starts only when none is pending and both identify flows have ended.
            if (uidResult == null && identifyEnd && wifiIdentifyEnd) {
                // doOnError clears the guard so a later call can retry; the subscriber's own error
                // consumer is empty.
                uidResult = UserService.getUid(MyUser.getToken()).doOnError {
                    ALog.i("doOnError=====>")
                    uidResult = null
                }
                uidResult!!.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        uidResult = null
                        // Both flags go false before initData, which blocks further initUid calls
                        // until each identification path sets its flag back to true.
                        identifyEnd = false
                        wifiIdentifyEnd = false
                        initData()
                    }, {})

            }

        }
    }

    /**
     * Treats each socket on its own. A socket that is down gets connected, one that is connected
     * but has no cached identity gets identified, and an identified main socket is just marked as
     * ended.
     */
    private fun initData() {
        if (!SocketApiManager.isConnected) {
            ALog.i("initSocket=====>")
            initSocket()
        } else if (UserHomeCache.identifyInfo == null) {
            ALog.i("Socket=====>已连接 ,身份信息为空")
            showWaitDialog()
            chooseGateway()
        } else {
            identifyEnd = true
        }
        if (!WifiSocketApiManager.wifiSocketIsConnected) {
            // The 500 ms timer staggers the wifi connect behind the main socket's; initWifiSocket
            // moves its blocking connect to the io scheduler itself.
            Observable.timer(500, TimeUnit.MILLISECONDS).subscribe {
                ALog.i("initWifiSocket=====>")
                initWifiSocket()
            }

        } else if (UserHomeCache.wifiIdentifyInfo == null) {
            ALog.i("wifiSocket=====>已连接 ,身份信息为空")
            goToWifiIdentiFy()
        }

    }

    /**
     * The checkConnected chain is filtered and subscribed with no consumer. The second chain runs
     * the blocking connect() on an io thread and emits once it returns. The main thread then shows
     * the wait dialog and starts identification.
     */
    private fun initSocket() {
        SocketApiManager.checkConnected()
            .subscribeOn(Schedulers.io())
            .filter {
                it
            }.subscribe()

        Observable.create(ObservableOnSubscribe<Boolean> {
            SocketApiManager.connect()
            it.onNext(true)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                ALog.i("socketApiManager===Single==>开始认证")
                showWaitDialog()
                chooseGateway()
            }

    }

    /**
     * Same shape as initSocket: blocking connect on io, then wifi identification on the main
     * thread.
     */
    private fun initWifiSocket() {
        Observable.create(ObservableOnSubscribe<Boolean> {
            WifiSocketApiManager.connect()
            it.onNext(true)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                ALog.i("WifiSocketApiManager=====>开始认证")
                showWaitDialog()
                goToWifiIdentiFy()
            }

    }

    private fun goToWifiIdentiFy() {
        ALog.i("wifiIdentifyResult ==>$wifiIdentifyResult")
        // The pending Observable doubles as the guard, so a second call while identification runs
        // is ignored.
        if (wifiIdentifyResult == null) {
            wifiIdentifyResult = MyUser.wifiIdentiFy()
            wifiIdentifyResult!!
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    wifiIdentifyResult = null
                    wifiIdentifyEnd = true
                    ALog.i("wifiIdentifyResult ==>  ")
                }
                .doOnError {
                    wifiIdentifyResult = null
                    wifiIdentifyEnd = true
                    ALog.i("doOnError ==>  ")
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(HttpObserver.with({
                    // The hook sets App.identifyWifiIsOk before initWifi starts the wifi device
                    // modules; identifyCheck waits on that flag.
                    onConnectIdentifyWifiSuccess()
                    initWifi()
                    ALog.i("Success ==> 0")
                    hideWaitDialog()
                }, {
                    // Repeats the reset done in doOnError, so the guard is clear even for errors
                    // that HttpObserver reports without an upstream error.
                    wifiIdentifyResult = null
                    wifiIdentifyEnd = true
                    ALog.i("error ==> wifiIdentiFy")
                    hideWaitDialog()
                }))
        }

    }

    /**
     * 认证
     */
    private fun chooseGateway() {
        ALog.i("identifyResult---》$identifyResult")

        // Uses the same guard pattern as goToWifiIdentiFy: one pending identify request at a time,
        // cleared on result or error.
        if (identifyResult == null) {
            identifyResult = MyUser.identify()
            identifyResult!!
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                        identifyResult = null
                        identifyEnd = true
                        ALog.i("identifyResult ==>  ")
                    }
                    .doOnError {
                        identifyResult = null
                        identifyEnd = true
                        ALog.i("doOnError ==>  ")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(HttpObserver.with({
                        // Gateway-side modules are initialised before the success hook and before
                        // the identify result is posted to observers with postValue.
                        initYa()
                        onConnectIdentifySuccess()
                        LiveDataBus.getMemberInfoMutableLiveData().postValue(it)
                        ALog.i("chooseGateway ==> 0")
                        //从缓存获取网关SN
                        val currentSn = UserHomeCache.gatewayInfo?.sn_number
                        val gwInfo: List<IdentifyResult.GwInfoBean> = it.gw_info
                        if (gwInfo.isNotEmpty()) {
                            ALog.i("chooseGateway ==> 1")
                            // Example: gw_info [A, B] with cached B selects B. With cached C it
                            // falls back to A, and with no cache it also takes A.
                            when (currentSn) {
                                null -> {
                                    ALog.i("chooseGateway ==> 2")
                                    chooseSn(gwInfo[0].sn)
                                }
                                else -> {
                                    ALog.i("chooseGateway ==> 3")
                                    // The filtered list only serves as a membership test for the
                                    // cached serial.
                                    val collect = gwInfo.filter { bean ->
                                        bean.sn == currentSn
                                    }
                                    if (collect.isNotEmpty()) {
                                        chooseSn(currentSn)
                                        ALog.i("chooseGateway ==> 4")
                                    } else {
                                        chooseSn(gwInfo[0].sn)
                                        ALog.i("chooseGateway ==> 5")
                                    }
                                }
                            }
                        } else {
                            // With no gateways chooseSn is never called, so the wait dialog is
                            // hidden here, and onlineSubject is still pushed true for listeners.
                            ALog.i("chooseGateway ==> 6")
                            onConnectSnIsNull()
                            hideWaitDialog()
                            YaGateway.onlineSubject.onNext(true)
                        }
                        //注册推送
                        AlibabaPushManager.registerAlibabapush()
                    },
                            {
                                // Releases the guard and end flag on failure so initUid can try
                                // again later.
                                identifyResult = null
                                identifyEnd = true
                                hideWaitDialog()
                                ALog.i("chooseGateway ==> 7")
                            }))
        }
    }

    /**
     * 初始化网关id
     */
    private fun chooseSn(sn: String) {
        // Switches the active gateway. The wait dialog is hidden on both outcomes, but
        // onConnectSnSuccess runs only when the switch succeeds.
        GatewayApi.switchSn(sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideWaitDialog()
                onConnectSnSuccess()
            }, {
                hideWaitDialog()
            })
    }

    /**
     * YaNotify is the only module here that receives the activity as context.
     */
    private fun initYa() {
        YaGateway.initialize()
        YaDevice.initialize()
        YaNotify.initialize(this)
        YaMusic.initialize()
    }

    private fun initWifi() {
        WifiDevice.initialize()
        WifiYaNotify.initialize()
        WifiDevice.getWifiDev()
        WifiDevice.getWifiDevVerChange(this)
    }

    /**
     * 认证校验 或者 Socket 校验
     */
    open fun StarSocketCheck() {
        // Each timer starts only if it is not already running and the user is online, so calling
        // this repeatedly starts no duplicates.
        if (identifyDisposable == null && MyUser.isOnline)
            identifyCheck()
        if (socketDisposable == null && MyUser.isOnline)
            socketCheck()
        if (WifiDisposable == null && MyUser.isOnline) {
            wifiSocketCheck()
        }

    }

    /**
     * Disposes all three timers and nulls them so a later StarSocketCheck can restart them.
     */
    open fun Dispose() {
        //停止认证 校验
        identifyDispos()
        //停止 Socket 校验
        socketDisposable?.dispose()
        socketDisposable = null

        WifiDisposable?.dispose()
        WifiDisposable = null
    }

    /**
     * Touching notifyDialog creates it lazily if it does not exist yet.
     */
    open fun dialogCheck() {
        if (notifyDialog.dialog.isShowing)
            notifyDialog.dialog.dismiss()
    }

    /**
     * Socket 校验
     */
    private fun socketCheck() {
        // The first tick comes after 60 s and the rest every 10 s, each adding 10 to the shared
        // counter. Counting from 0, the 13th tick, 180 s after start, reaches 130 and triggers a
        // reconnect.
        socketDisposable = Flowable.interval(60, 10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    ConstantUtils.unConnectToServerTimes += 10
                    ALog.i("SocketCheckUtils --> unConnectToServerTimes ${ConstantUtils.unConnectToServerTimes}")
                    ALog.i("SocketCheckUtils --> identifyIsOk ${App.identifyIsOk}")
                    if (ConstantUtils.unConnectToServerTimes >= 130) {
                        println("SocketCheckUtils --> 120秒没有数据-重新连接")
                        // The main socket is dropped, and the identify guards of both links are
                        // cleared so that initUid can start a fresh cycle.
                        if (SocketApiManager.isConnected) {
                            SocketApiManager.socketClient.localSocketClient.disconnect()
                        }
                        identifyEnd = true
                        identifyResult = null
                        wifiIdentifyEnd = true
                        wifiIdentifyResult = null
                        checkSocketConnect()
                    }
                }
    }

    private fun wifiSocketCheck() {
        // Mirrors socketCheck for the wifi link, using its own counter and the same 130 threshold.
        WifiDisposable = Flowable.interval(60, 10, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                ConstantUtils.unWifiConnectToServerTimes += 10
                ALog.i("SocketCheckUtils --> unWifiConnectToServerTimes ${ConstantUtils.unWifiConnectToServerTimes}")
                ALog.i("SocketCheckUtils --> identifyWifiIsOk ${App.identifyWifiIsOk}")
                if (ConstantUtils.unWifiConnectToServerTimes >= 130) {
                    println("SocketCheckUtils --Wifi> 120秒没有数据-重新连接")
                    if (WifiSocketApiManager.wifiSocketIsConnected) {
                        WifiSocketApiManager.wifiSocketClient.localSocketClient.disconnect()
                    }
                    identifyEnd = true
                    identifyResult = null
                    wifiIdentifyEnd = true
                    wifiIdentifyResult = null
                    checkSocketConnect()
                }
            }

    }

    /**
     * 认证校验
     */
    private fun identifyCheck() {
        // First tick after 5 s, then every 10 s. Ticks at 5, 15 and 25 s with identification
        // incomplete each force a full reconnect. The tick at 35 s shows the error dialog and
        // stops the timer.
        identifyDisposable = Flowable.interval(5, 10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    ALog.i("identifyCheck --> identifyIsOk ${App.identifyIsOk}")
                    ALog.i("identifyCheck --> identifyWifiIsOk ${App.identifyWifiIsOk}")
                    // The timer stops only when both links report identified; each flag is set by
                    // the onConnect hooks.
                    if (App.identifyIsOk && App.identifyWifiIsOk) {
                        connectNum = 0
                        identifyDispos()
                    } else {
                        connectNum++
                        if (connectNum <= 3) {
                            identifyEnd = true
                            wifiIdentifyEnd = true
                            identifyResult = null
                            wifiIdentifyResult = null
                            if (SocketApiManager.isConnected) {
                                SocketApiManager.socketClient.localSocketClient.disconnect()
                            }
                            if (WifiSocketApiManager.wifiSocketIsConnected) {
                                WifiSocketApiManager.wifiSocketClient.localSocketClient.disconnect()
                            }
                            checkSocketConnect()
                        } else {
                            connectNum = 0
                            notifyDialog.dialog.show()
                            identifyDispos()
                        }
                    }
                }
    }

    /**
     * Nulling the disposable lets StarSocketCheck start the check again.
     */
    private fun identifyDispos() {
        identifyDisposable?.dispose()
        identifyDisposable = null
    }

    /**
     * Confirming this dialog ends the whole process with exitProcess(0).
     */
    private val notifyDialog: ConfirmDialog by lazy {
        ConfirmDialog(this, getString(R.string.socket_identify_error)) {
            exitProcess(0)
        }
    }


    /**
     * An override that skips super leaves App.identifyIsOk unset, and identifyCheck then keeps
     * treating identification as failed.
     */
    open fun onConnectIdentifySuccess() {
        App.identifyIsOk = true
    }
    /**
     * The wifi counterpart: without super, App.identifyWifiIsOk stays unset and identifyCheck
     * keeps retrying.
     */
    open fun onConnectIdentifyWifiSuccess() {
        App.identifyWifiIsOk = true
    }

    /**
     * Empty hooks for subclasses, called after a gateway switch succeeds or when the account has
     * no gateway.
     */
    open fun onConnectSnSuccess() {}

    open fun onConnectSnIsNull() {}
}
