/*
 * Lets the user send a Wi-Fi network name and password to a gateway whose type and MAC arrive as
 * intent extras. onCreate reads those extras and wires the views. On Android O and later it also
 * asks for location permission and offers the location settings screen when GPS is off. Each
 * onResume reads the SSID and BSSID of the current connection again and pre-fills the name and any
 * saved password. The submit button checks the fields, the BSSID and the gateway's online flag in
 * that order, then calls DevListApi off the main thread and closes the screen on success.
 */
package com.belnovio.smarthome.module.wifi

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton

import com.tbruyelle.rxpermissions2.RxPermissions
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.gateway.YaGateway
import com.belnovio.smarthome.utils.WifiDataUtils
import com.belnovio.smarthome.utils.netstate.NetUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_wifi_configuration.*

class WiFiSuperConfigurationActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    // Filled by getConnectWifissid on every resume; used both to fill the name field and to look
    // up a saved password.
    private var wifiSSId: String? = null
    // BSSID of the current connection; submission is refused while it is empty, so the phone has
    // to be connected to a Wi-Fi network.
    private var wifiBSSId: String? = null
    private val wifiManager: WifiManager by lazy {
        getSystemService(Context.WIFI_SERVICE) as WifiManager
    }
    // Built lazily, so the dialog is only created when GPS turns out to be off; its confirm action
    // opens the location settings.
    private val notifyDialog: ConfirmDialog by lazy {
        ConfirmDialog(this, getString(R.string.gps_open_configuration)) { openGpsSettings() }
    }
    private var gatewayMac: String? = null
    private var gatewayType: String? = null

    companion object {
        private const val GATEWAY_MAC = "gateway_mac"
        private const val GATEWAY_TYPE = "gateway_type"

        /**
         * Entry point for other screens; the extras written here are read back in onCreate and are
         * null there if the activity is started without them.
         */
        fun startActivity(context: Context, type: String, mac: String) {
            WiFiSuperConfigurationActivity::class.start(context) {
                putExtra(GATEWAY_MAC, mac)
                putExtra(GATEWAY_TYPE, type)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_configuration)
        gatewayMac = intent.getStringExtra(GATEWAY_MAC)
        gatewayType = intent.getStringExtra(GATEWAY_TYPE)
        initView()
        needPermissions()
    }

    //初始化控件
    private fun initView() {
        editPwdBtn.setOnCheckedChangeListener(this)
        btnWifiQuickSetting.text = getString(R.string.submi)
        btnWifiQuickSetting.setOnClickListener {
            val wifiSsid = editWifiSSID.text.toString()
            val wifiPasswd = editWifiPasswd.text.toString()
            // The checks run in this order and only the first failing one shows a toast; for
            // example, a filled SSID with an empty password shows the password prompt without
            // checking the BSSID or the gateway.
            when {
                TextUtils.isEmpty(wifiSsid) -> showToast(R.string.wifi_input_name)
                TextUtils.isEmpty(wifiPasswd) -> showToast(R.string.wifi_input_pwd)
                TextUtils.isEmpty(wifiBSSId) -> showToast(R.string.prompt_wifi_configuration)
                !YaGateway.isOnline -> showToast(R.string.super_ai_offline_tips)
                else -> {
                    // If either extra is missing, nothing is sent and no message is shown.
                    gatewayType?.let {
                        gatewayMac?.let { it1 ->
                            DevListApi.setSuperWifiApi(it, it1, wifiSsid, wifiPasswd).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        // On success the activity finishes; errors are only
                                        // printed, so the screen stays open with no message.
                                        showToast(R.string.set_super_ai_wifi)
                                        finish()
                                    }, { e -> e.printStackTrace() })
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //获取连接的wifi网络的ssid
        getConnectWifissid()
        //输入当前连接的wifi网络ssid
        editWifiSSID.setText(wifiSSId)
        //获取保存的wifi密码
        val wifiPwd: String? = WifiDataUtils.getWifiPwd(this, wifiSSId)
        // A null or empty saved password clears the field, so a password typed for another network
        // does not carry over.
        if (!TextUtils.isEmpty(wifiPwd)) {
            editWifiPasswd.setText(wifiPwd)
        } else {
            editWifiPasswd.setText("")
        }
        editWifiSSID.setSelection(editWifiSSID.text.length)// 将光标移至文字末尾
    }

    //权限
    private fun needPermissions() {
        // On Q and later, background location is requested together with fine and coarse location;
        // below O nothing is requested and the GPS dialog never shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RxPermissions(this).request(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION).subscribe { hasPermission ->
                if (hasPermission) {
                    // The GPS prompt appears only when every requested permission is granted; a
                    // denial leaves the screen without any prompt.
                    if (!NetUtils.isOpenGps(applicationContext)) {
                        notifyDialog.dialog.show()
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RxPermissions(this).request(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION).subscribe { hasPermission ->
                if (hasPermission) {
                    if (!NetUtils.isOpenGps(applicationContext)) {
                        notifyDialog.dialog.show()
                    }
                }
            }
        }
    }

    fun openGpsSettings() {
        // Opens the system location settings screen; reached from the confirm action of
        // notifyDialog.
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun getConnectWifissid() {
        val connectionInfo = wifiManager.getConnectionInfo()
        // The system reports the SSID inside double quotes, for example "HomeNet" with quote marks
        // becomes HomeNet, so they are stripped before display and before the password lookup.
        wifiSSId = connectionInfo.ssid.replace("\"", "")
        wifiBSSId = connectionInfo.bssid
    }

    //checkbox的点击事件(密码的显示与隐藏)
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checked shows the password as plain text; unchecked masks it.
        if (isChecked) {
            editWifiPasswd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            editWifiPasswd.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        val pwd: String = editWifiPasswd.text.toString()
        // Puts the cursor back at the end after the display mode changes; skipped when the field
        // is empty.
        if (!TextUtils.isEmpty(pwd)) {
            editWifiPasswd.setSelection(pwd.length)
        }
    }
}
