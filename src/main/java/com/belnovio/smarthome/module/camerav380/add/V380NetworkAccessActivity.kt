/*
 * Lets the user add a camera found on the local network by entering its ID and a new password. A
 * scan starts when the screen opens and fills the deviceInfo list. A valid submit matches the ID
 * against the list's names, logs into that camera, sets the new password on it and then registers
 * it through CameraApi. The changeDevicePwd flag records a successful password change, so a retry
 * after a failed registration skips straight to registration. A socket-disconnect listener also
 * tries to reconnect while the screen is alive.
 */
package com.belnovio.smarthome.module.camerav380.add

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import com.macrovideo.sdk.objects.DeviceInfo
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.module.camerav380.v380.DeviceLoginManager
import com.belnovio.smarthome.module.camerav380.v380.V380Manager
import com.belnovio.smarthome.socketapi.camera.CameraApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class V380NetworkAccessActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * Scan results gathered by searchDevice. Each new scan clears the list, and each emission of
     * the scan is appended to it.
     */
    private var deviceInfo = ArrayList<DeviceInfo>()
    /**
     * Holds the scanned entry picked by searchDeviceLogin for the current attempt.
     */
    private var device: DeviceInfo? = null
    /**
     * 判断设置密码是否成功
     */
    private var changeDevicePwd: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_access)
        findViewById<ToggleButton>(R.id.editPwdBtn).setOnCheckedChangeListener(this)
        findViewById<ToggleButton>(R.id.confirmPwdBtn).setOnCheckedChangeListener(this)
        findViewById<TextView>(R.id.okConnection).setOnClickListener {
            val deviceMac = findViewById<EditText>(R.id.deviceID).text.toString()
            val devicePasswd = findViewById<EditText>(R.id.editPasswd).text.toString()
            val confirmPasswd = findViewById<EditText>(R.id.confirmPwd).text.toString()
            // Checks run in order, and only the first failing one shows its toast. For example,
            // "abc" fails the length check and never reaches the format check.
            when {
                TextUtils.isEmpty(deviceMac) -> {
                    showToast(R.string.device_id_not_null)
                    return@setOnClickListener
                }

                TextUtils.isEmpty(devicePasswd) -> {
                    showToast(R.string.device_pwd_not_null)
                    return@setOnClickListener
                }
                devicePasswd.length < 6 -> {
                    showToast(R.string.device_pwd_length)
                    return@setOnClickListener
                }
                // The allowed characters come from a string resource compiled as a regex, so
                // changing that resource changes what counts as valid.
                !devicePasswd.matches(Regex(getString(R.string.device_pwd_format_string))) -> {
                    showToast(R.string.device_pwd_format_not)
                    return@setOnClickListener
                }
                TextUtils.isEmpty(confirmPasswd) -> {
                    showToast(R.string.confirm_pwd_not_null)
                    return@setOnClickListener
                }
                devicePasswd != confirmPasswd -> {
                    showToast(R.string.confirm_pwd_not_equal)
                    return@setOnClickListener
                }
                else -> {
                    // An empty list means no camera has been seen yet, so another scan starts and
                    // the user must press the button again.
                    if (deviceInfo.isEmpty()) {
                        searchDevice()

                    } else {
                        searchDeviceLogin(deviceInfo, deviceMac, devicePasswd)
                    }
                }
            }
        }
        searchDevice() //搜索摄像头设备
        // Bound to DESTROY so the listener stops with the screen. A reconnect is tried only when
        // the client is not already connecting, which avoids stacking attempts.
        SocketApiManager.socketDisconnectedListen()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    //连接被断开
                    if (!SocketApiManager.socketClient.localSocketClient.isConnecting) {
                        //如果没连接则连接一次
                        checkSocketConnect()
                    }
                }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Any toggle other than editPwdBtn is treated as the confirm-password toggle.
        if (buttonView == findViewById<ToggleButton>(R.id.editPwdBtn)) {
            val editText = findViewById<EditText>(R.id.editPasswd)
            showhiddenPwd(editText, isChecked)
        } else {
            val editText = findViewById<EditText>(R.id.confirmPwd)
            showhiddenPwd(editText, isChecked)
        }
    }

    /**
     * Checked shows the text in plain form and unchecked masks it.
     */
    private fun showhiddenPwd(editText: EditText, isChecked: Boolean) {
        if (isChecked) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        val content = editText.text.toString()
        // The cursor is put back after the last character once the transformation changes. This
        // step is skipped for empty text.
        if (!TextUtils.isEmpty(content)) {
            editText.setSelection(content.length)
        }
    }

    /**
     * On success the dialog is hidden and the screen closes. A reply with a non-null e only hides
     * the dialog and leaves the screen open for a retry. The empty subscribe handlers take in
     * errors that doOnError has already reported.
     */
    fun addCameraApi(deviceMac: String, devicePwd: String) {
        CameraApi.add(deviceMac, devicePwd).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    hideWaitDialog()
                    if (it.e == null) {
                        showToast("摄像设备添加成功")
                        finish()
                    }
                }
                .doOnError {
                    showToast("摄像设备添加失败")
                    hideWaitDialog()
                }
                .subscribe({}, {})
    }

    /**
     * 获取设备信息，登陆设备,修改设备密码
     */
    private fun searchDeviceLogin(devices: ArrayList<DeviceInfo>, deviceMac: String, devicePwd: String) {
        // Matching is an exact comparison of the entered ID with each scanned entry's strName.
        val search = devices.filter {
            it.strName == deviceMac
        }
        if (!search.isEmpty()) {
            // Only the first scanned entry whose name equals the entered ID is logged into, so
            // device ends up as that match.
            for (devInfo in search.take(1)) {
                device = devInfo
                //登陆设备
                loginDevice(devInfo, deviceMac, devicePwd)
            }
        } else {
            // The button is disabled until searchDevice receives a non-empty list and enables it
            // again.
            findViewById<TextView>(R.id.okConnection).isEnabled = false
            Toast.makeText(this, R.string.not_search_device, Toast.LENGTH_LONG).show()
            searchDevice()
        }
    }

    private fun searchDevice() {
        deviceInfo.clear()
        V380Manager.startScanDev()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    if (!it.isEmpty()) {
                        findViewById<TextView>(R.id.okConnection).isEnabled = true
                    }
                    deviceInfo.addAll(it)
                }
    }

    /**
     * 用于登陆设备，修改设备密码
     * @param deviceInfo 当前使用的设备信息
     * @param devicePwd 设备密码
     */
    private fun loginDevice(deviceInfo: DeviceInfo, deviceMac: String, devicePwd: String) {
        // Once the password change has succeeded, a repeated attempt skips login and the account
        // change.
        if (!changeDevicePwd) {
            showWaitDialog()
            DeviceLoginManager(this).getLoginHandle(deviceInfo, this, 2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The login handle from the previous step is used to set the entered
                        // password on the device's existing username.
                        V380Manager.setAccountMessage(deviceInfo, deviceInfo.strUsername, devicePwd, deviceInfo.nDevID, it)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // Only a non-null result whose nResult equals 256 is treated
                                    // as success. Any other outcome clears the flag so the next
                                    // attempt goes through login again.
                                    if (it != null && it.nResult == 256) {
                                        changeDevicePwd = true
                                        addCameraApi(deviceMac, devicePwd)
                                    } else {
                                        changeDevicePwd = false
                                        showToast(R.string.device_add_fail)
                                        hideWaitDialog()
                                    }
                                }
                    }, {
                        // Reached when getting the login handle fails. The dialog is closed so the
                        // user can try again.
                        showToast(R.string.device_change_pwd_fail)
                        hideWaitDialog()
                    })
        } else {
            showWaitDialog()
            addCameraApi(deviceMac, devicePwd)
        }
    }

}
