/*
 * Lists the V380 cameras found by a device scan and lets the user add one. Tapping a row stores
 * that device's ID in currentMac and opens a confirm dialog. Confirming logs into the device with
 * an empty password, and retries once with DeviceLoginManager.PWD when the login fails with code
 * -261. intoNet then either writes PWD into the device account first or checks that PWD was used,
 * before addCameraApi registers currentMac through CameraApi. The scan runs on open and on
 * refresh, and is stopped in onDestroy.
 */
package com.belnovio.smarthome.module.camerav380.add

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrarix.sourdough.etc.ALog

import com.macrovideo.sdk.media.LoginHandle
import com.macrovideo.sdk.objects.DeviceInfo
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.module.camera.WifiOkCameraAdapter
import com.belnovio.smarthome.module.camerav380.v380.CameraException
import com.belnovio.smarthome.module.camerav380.v380.DeviceLoginManager
import com.belnovio.smarthome.module.camerav380.v380.V380Manager
import com.belnovio.smarthome.socketapi.camera.CameraApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class V380WifiOkCameraListActivity : BaseActivity() {
    /**
     * Holds the latest scan result. Click positions from the adapter index into this list, so it
     * must keep the same order as the list passed to refreshList.
     */
    private val cameraList = arrayListOf<DeviceInfo>()
    private val wifiCameraAdapter by lazy {
        WifiOkCameraAdapter(arrayListOf())
    }
    /**
     * The callback's parameter is this ConfirmDialog, which is passed down the chain so
     * addCameraApi can dismiss it once the add succeeds.
     */
    private val comfirmDialog: ConfirmDialog by lazy {
        ConfirmDialog(this, "是否加入该设备") {
            showWaitDialog("正在加入设备...")
            val deviceLoginManager = DeviceLoginManager(this)
            // currentMac is only set from getnDevID before the dialog is shown, so it parses back
            // to the numeric device ID here.
            val deviceInfo = deviceLoginManager.getDeviceInfo(currentMac.toInt())
            // The first login attempt always uses an empty password, whatever the deviceInfo held
            // before.
            deviceInfo.strPassword = ""
            deviceLoginManager.getLoginHandle(deviceInfo, this, 2)
                    .doOnNext { loginHandle ->
                        intoNet(loginHandle, deviceInfo, it)
                    }
                    .doOnError { throwable ->
                        hideWaitDialog()
                        if (throwable is CameraException) {
                            // -261: login with an empty password was rejected, retry with the app password
                            if (throwable.code == -261) {
                                // The second attempt is made only for -261. Any error on it ends
                                // with a reset hint, and there is no further retry.
                                deviceInfo.strPassword = DeviceLoginManager.PWD
                                deviceLoginManager.getLoginHandle(deviceInfo, this, 2)
                                        .doOnNext { loginHandle ->
                                            intoNet(loginHandle, deviceInfo, it)
                                        }
                                        .doOnError { showToast("设备验证失败,请重置该设备") }
                                        .subscribe({}, {})
                            } else {
                                // Other CameraException codes are only shown as a toast. Errors of
                                // any other type just close the wait dialog.
                                showToast("错误码" + throwable.code)
                            }
                        }
                    }
                    .subscribe({}, {})
        }
    }
    /**
     * Holds the device ID as text, not a MAC. The same value drives both the login lookup and the
     * CameraApi.add call.
     */
    var currentMac: String = ""

    companion object {
        fun start(context: Context) {
            V380WifiOkCameraListActivity::class.start(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_wifi_ok_list)
        initialize()
    }

    override fun onDestroy() {
        // Stops the scan started by startScan so it does not outlive the screen.
        V380Manager.stopScanDev()
        super.onDestroy()
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.vList).let { list ->
            list.layoutManager = LinearLayoutManager(list.context)
            list.adapter = wifiCameraAdapter
            // Each emission is a row position, looked up in cameraList.
            wifiCameraAdapter.clickItemLitener()
                    .doOnNext {
                        currentMac = cameraList[it].getnDevID().toString()
                        comfirmDialog.dialog.show()
                    }
                    .subscribe()
        }

        findViewById<TextView>(R.id.vRefresh).let {
            it.setOnClickListener { startScan() }
        }
        startScan()
    }

    /**
     * Chooses between two paths by the password on the login handle. If it is empty, the account
     * is configured with PWD before adding. Otherwise the device is added only if the login used
     * PWD.
     */
    fun intoNet(loginHandle: LoginHandle, deviceInfo: DeviceInfo, dialog: ConfirmDialog) {
        if (loginHandle.strPassword.isEmpty()) {
            V380Manager.getAccountMessage(deviceInfo, loginHandle)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { accountConfigInfo ->
                        val resultCode = accountConfigInfo.getnResult()
                        ALog.i("resultCode=$resultCode")
                        // 256 is the success result here and for setAccountMessage. Any other
                        // value ends with a failure toast that includes the code.
                        if (resultCode == 256) {
                            // Writes PWD for the existing username and user ID, so later logins
                            // succeed on the PWD retry path.
                            V380Manager.setAccountMessage(deviceInfo, deviceInfo.strUsername, DeviceLoginManager.PWD, accountConfigInfo.getnUserID(), loginHandle)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext { resultInfo ->
                                        if (resultInfo.getnResult() == 256) {
                                            addCameraApi(dialog)
                                            return@doOnNext
                                        }
                                        showToast("摄像设备添加失败,请重试")
                                        hideWaitDialog()
                                    }
                                    .doOnError { throwable ->
                                        hideWaitDialog()
                                        if (throwable is CameraException) {
                                            showToast("摄像设备添加失败,请重试:setAccountMessage:" + throwable.code)
                                            ALog.i("摄像设备添加失败,请重试:setAccountMessage:" + throwable.code)
                                        }
                                    }
                                    .subscribe({}, {})
                            // Returns early so the getAccountMessage failure toast below is
                            // skipped once the account write has started.
                            return@doOnNext
                        }
                        hideWaitDialog()
                        showToast("摄像设备添加失败,请重试:getAccountMessage:" + accountConfigInfo.getnResult())
                        ALog.i("摄像设备添加失败,请重试:getAccountMessage:" + accountConfigInfo.getnResult())
                    }
                    .doOnError { throwable ->
                        hideWaitDialog()
                        if (throwable is CameraException) {
                            showToast("摄像设备添加失败,请重试:getAccountMessage:" + throwable.code)
                            ALog.i("摄像设备添加失败,请重试:getAccountMessage:" + throwable.code)
                        }
                    }
                    .subscribe({}, {})
            return
        }
        // A non-empty handle password is accepted only when the login was made with PWD.
        if (deviceInfo.strPassword == DeviceLoginManager.PWD) {
            addCameraApi(dialog)
        } else {
            showToast("设备验证失败,请重置该设备")
            hideWaitDialog()
        }
    }

    fun addCameraApi(dialog: ConfirmDialog) {
        // Registers the device with an empty second argument. The wait dialog is closed on both
        // success and error.
        CameraApi.add(currentMac, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    hideWaitDialog()
                    // A null e means success. On failure, the confirm dialog stays open so the
                    // user can try again.
                    if (it.e == null) {
                        showToast("摄像设备添加成功")
                        dialog.dialog.dismiss()
                    }
                }
                .doOnError { hideWaitDialog() }
                .subscribe({}, {})
    }

    private fun startScan() {
        // The wait dialog is hidden on the first result, and every later emission replaces the
        // whole list.
        showWaitDialog()
        V380Manager
                .startScanDev()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    cameraList.clear()
                    cameraList.addAll(it)
                    wifiCameraAdapter.refreshList(cameraList)
                    hideWaitDialog()
                }
                .subscribe()
    }

}
