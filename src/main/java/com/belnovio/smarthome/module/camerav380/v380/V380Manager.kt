/*
 * Wraps the camera SDK's LAN scanning, Wi-Fi provisioning and device account calls in RxJava
 * Observables. The two smart-connection methods subscribe immediately on the io scheduler and
 * discard the SDK's result code. The other public methods return Observables that call the SDK
 * only when subscribed and set no scheduler, so the caller chooses the thread. A missing SDK
 * result is either replaced with an empty list or reported as a CameraException carrying a result
 * code.
 */
package com.belnovio.smarthome.module.camerav380.v380

import android.annotation.SuppressLint
import android.content.Context

import com.macrovideo.sdk.media.ILoginDeviceCallback
import com.macrovideo.sdk.media.LoginHandle
import com.macrovideo.sdk.media.LoginHelper
import com.macrovideo.sdk.objects.DeviceInfo
import com.macrovideo.sdk.objects.LoginParam
import com.macrovideo.sdk.setting.AccountConfigInfo
import com.macrovideo.sdk.setting.DeviceAccountSetting
import com.macrovideo.sdk.setting.DeviceNetworkSetting
import com.macrovideo.sdk.tools.DeviceScanner
import com.belnovio.smarthome.base.activity.BaseActivity

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * Suppresses the lint warning about ignoring the Disposable returned by subscribe() in the
 * fire-and-forget methods below.
 */
@SuppressLint("CheckResult")
object V380Manager {


    /**
     * 开始智能连接
     *
     * @param ssid    WiFi路由器SSID
     * @param wifiPwd WiFi路由器密码
     */
    fun startConnection(ssid: String, wifiPwd: String) {
        // The SDK call runs on an io thread; its result code is emitted with no consumer, so
        // callers never see whether starting succeeded.
        Observable.create { e: ObservableEmitter<Int> ->
            e.onNext(DeviceScanner.startSmartConnection(5, ssid, wifiPwd))
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * 停止智能连接
     */
    fun stopSmartConnection() {
        // Stopping uses the same fire-and-forget pattern, so its result code is also dropped.
        Observable.create { e: ObservableEmitter<Int> ->
            e.onNext(DeviceScanner.stopSmartConnection())
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * 扫描局域网内的摄像机设备
     *
     * @return 设备信息列表
     */
    fun getDeviceList(): Observable<ArrayList<DeviceInfo>> {
        return Observable.create { e: ObservableEmitter<ArrayList<DeviceInfo>> ->
            val deviceListFromLan = DeviceScanner.getDeviceListFromLan(5)
            // A null scan result becomes an empty list, so subscribers always receive a non-null
            // list.
            if (deviceListFromLan != null) {
                e.onNext(deviceListFromLan)
            } else {
                e.onNext(ArrayList<DeviceInfo>())
            }
        }
    }

    /**
     * 停止扫描局域网内的摄像机设备
     */
    fun stopScanDev() {
        // Also called at the start of startScanDev, so each scan there begins from a reset
        // scanner.
        DeviceScanner.reset()
    }

    /**
     * 开始连接摄像机WiFi热点传递SSID和密码
     *
     * @param ssid    WiFi路由器SSID
     * @param wifiPwd WiFi路由器密码
     * @param device  设备信息
     * @param context 用于登录设备的页面
     * @return 网络配置结果码
     */
    fun startWifiHotspotConnection(ssid: String, wifiPwd: String, device: DeviceInfo, context: BaseActivity): Observable<Int> {
        return Observable.create { e: ObservableEmitter<Int> ->
            val loginParam = LoginParam(device, 2)
            // Login is callback-based, so all emissions below happen inside the SDK callback
            // rather than on the subscribing thread.
            LoginHelper.loginDevice(context as Context,
                    loginParam, object : ILoginDeviceCallback {
                override fun onLogin(loginHandle: LoginHandle?) {
                    // 256 表示登录成功
                    if (loginHandle != null && loginHandle.getnResult() == 256) {
                        // After a successful login, the router SSID and password are sent through
                        // the logged-in handle, and the SDK's configuration result code is
                        // emitted.
                        val networkConfigInfo = DeviceNetworkSetting.setNetworkConfig(loginHandle, device, 1002, ssid, wifiPwd)
                        e.onNext(networkConfigInfo.getnResult())
                        // Only this success path completes the stream; the other branches end it
                        // with an error.
                        e.onComplete()
                    } else if (loginHandle == null) {
                        // A null handle still produces a CameraException, with a fixed code
                        // instead of an SDK result.
                        e.onError(CameraException(-257))
                    } else {
                        // Any other login result code is passed through unchanged in the
                        // exception.
                        e.onError(CameraException(loginHandle.getnResult()))
                    }
                }
            })
        }
    }

    /**
     * 开始扫描局域网内的摄像机设备
     *
     * @return 局域网内的摄像机设备列表
     */
    fun startScanDev(): Observable<ArrayList<DeviceInfo>> {
        // Unlike getDeviceList, this resets the scanner first and calls the scan overload without
        // an argument.
        return Observable.create<ArrayList<DeviceInfo>> { e ->
            stopScanDev()
            val deviceListFromLan = DeviceScanner.getDeviceListFromLan()
            e.onNext(deviceListFromLan ?: ArrayList<DeviceInfo>())
        }
    }

    /**
     * 设置设备账号
     *
     * @param device      当前的设备信息
     * @param newUserName 设置的用户名
     * @param newPwd      设置的用户密码
     * @return 设置后的账号信息
     */
    fun setAccountMessage(device: DeviceInfo,
                          newUserName: String,
                          newPwd: String,
                          nUserID:Int,
                          loginHandle: LoginHandle): Observable<AccountConfigInfo> {
        return Observable.create { e ->
            val accountConfigInfo = DeviceAccountSetting.setAccountConfig(device,
                    newUserName,
                    newPwd,
                    nUserID, loginHandle)
            // A null account result becomes CameraException(-1), so subscribers get either a
            // config or an error; getAccountMessage applies the same rule.
            if (accountConfigInfo != null) {
                e.onNext(accountConfigInfo)
            } else {
                e.onError(CameraException(-1))
            }
        }
    }

    /**
     * 获取设备账号
     *
     * @param loginHandle 当前设备登录句柄
     */
    fun getAccountMessage(device: DeviceInfo,
                          loginHandle: LoginHandle):Observable<AccountConfigInfo>{
        return Observable.create {
            e->
            val accountConfig = DeviceAccountSetting.getAccountConfig(device,loginHandle)
            if (accountConfig != null) e.onNext(accountConfig) else e.onError(CameraException(-1))
        }
    }

}
