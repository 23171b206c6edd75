/*
 * Collects the Wi-Fi name and password that a device should join, then passes them to one of two
 * network setup screens. On each resume it reads the connected network from WifiManager into
 * wifiSSId and wifiBSSId, fills the name field and restores any password WifiDataUtils has stored
 * for that name. Both buttons check the name, then the password, then the BSSID, store the pair
 * through WifiDataUtils and open WiFiSocketActivity or WiFiEspTouchActivity. From Android O
 * upward, onCreate asks for location permission and, once it is granted, offers the GPS settings
 * if GPS is off.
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
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ToggleButton

import com.tbruyelle.rxpermissions2.RxPermissions
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.utils.WifiDataUtils
import com.belnovio.smarthome.utils.netstate.NetUtils

/**
 * WiFi 配网
 */
class WiFiConfigurationActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * Set by getConnectWifissid on each resume; while it is null or empty, both buttons stop with
     * the prompt_wifi_configuration toast.
     */
    private var wifiBSSId: String? = null
    private var wifiSSId: String? = null
    private val wifiManager by lazy { getSystemService(Context.WIFI_SERVICE) as WifiManager }
    /**
     * Built on first use only, so later GPS prompts reuse one dialog; its confirm action opens the
     * location settings.
     */
    private val notifyDialog by lazy {
        ConfirmDialog(
            this,
            getString(R.string.gps_open_configuration)
        ) {
            openGpsSettings()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_configuration)
        initView()
        needPermissions()
    }

    private fun initView() {
        findViewById<ToggleButton>(R.id.editPwdBtn).setOnCheckedChangeListener(this)
        findViewById<Button>(R.id.btnWifiQuickSetting).setOnClickListener {
            val ssid = findViewById<EditText>(R.id.editWifiSSID).text.toString()
            val pwd = findViewById<EditText>(R.id.editWifiPasswd).text.toString()
            // Only the first failing check shows a toast; for example, a filled name with an empty
            // password gives wifi_input_pwd only.
            if (TextUtils.isEmpty(ssid)) {
                showToast(R.string.wifi_input_name)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(pwd)) {
                showToast(R.string.wifi_input_pwd)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(wifiBSSId)) {
                showToast(R.string.prompt_wifi_configuration)
                return@setOnClickListener
            }
            // Stored before leaving so that onResume can refill the password the next time the
            // same network is connected.
            WifiDataUtils.setWifiNamePwd(this, ssid, pwd)
            WiFiSocketActivity.start(this, ssid, pwd)
        }

        // 一键配网(EspTouch)：同样的检查，设备入网后这一页也关掉
        findViewById<Button>(R.id.btnWifiEspTouch).apply { visibility = View.VISIBLE }.setOnClickListener {
            val ssid = findViewById<EditText>(R.id.editWifiSSID).text.toString()
            val pwd = findViewById<EditText>(R.id.editWifiPasswd).text.toString()
            when {
                TextUtils.isEmpty(ssid) -> showToast(R.string.wifi_input_name)
                TextUtils.isEmpty(pwd) -> showToast(R.string.wifi_input_pwd)
                TextUtils.isEmpty(wifiBSSId) -> showToast(R.string.prompt_wifi_configuration)
                else -> {
                    WifiDataUtils.setWifiNamePwd(this, ssid, pwd)
                    // wifiBSSId is not null here, because TextUtils.isEmpty above is true for null
                    // and that branch has already shown its toast.
                    WiFiEspTouchActivity.start(this, ssid, wifiBSSId!!, pwd).subscribe {
                        // Only RESULT_OK closes this screen; any other result leaves it open for
                        // another attempt.
                        if (it.resultCode() == RESULT_OK) finish()
                    }
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so a network change made while the user was away shows up in
        // the fields.
        getConnectWifissid()
        findViewById<EditText>(R.id.editWifiSSID).setText(wifiSSId)
        val wifiPwd = WifiDataUtils.getWifiPwd(this, wifiSSId)
        // A network with no stored password clears the field, so text typed for an earlier network
        // is not kept.
        if (!TextUtils.isEmpty(wifiPwd)) {
            findViewById<EditText>(R.id.editWifiPasswd).setText(wifiPwd)
        } else {
            findViewById<EditText>(R.id.editWifiPasswd).setText("")
        }
        // Puts the caret after the filled-in name.
        findViewById<EditText>(R.id.editWifiSSID).setSelection(findViewById<EditText>(R.id.editWifiSSID).text.length)
    }

    private fun needPermissions() {
        // Below O nothing is requested here and the GPS prompt never appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RxPermissions(this)
                .request(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ).subscribe { isGranted ->
                if (isGranted) {
                    // Nothing more happens on denial; the dialog appears only when permission is
                    // granted and GPS is off.
                    if (!NetUtils.isOpenGps(applicationContext)) {
                        notifyDialog.dialog.show()
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RxPermissions(this)
                .request(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ).subscribe { isGranted ->
                if (isGranted) {
                    if (!NetUtils.isOpenGps(applicationContext)) {
                        notifyDialog.dialog.show()
                    }
                }
            }
        }
    }

    /**
     * 跳转GPS设置
     */
    internal fun openGpsSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }


    /**
     * 获取已连接Wi-Fi信息
     */
    private fun getConnectWifissid() {
        val wifiInfo = wifiManager.connectionInfo
        // WifiManager reports the SSID inside double quotes, so a network reported as "Home" with
        // quotes is stored as Home.
        wifiSSId = wifiInfo.ssid.replace("\"", "")
        wifiBSSId = wifiInfo.bssid
    }

    /**
     * A checked toggle shows the password as plain text, and an unchecked one masks it.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            findViewById<EditText>(R.id.editWifiPasswd).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            findViewById<EditText>(R.id.editWifiPasswd).transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
        // Moves the caret back to the end after the display mode changes, but only when the field
        // has text.
        val pwdString = findViewById<EditText>(R.id.editWifiPasswd).text.toString()
        if (!TextUtils.isEmpty(pwdString)) {
            findViewById<EditText>(R.id.editWifiPasswd).setSelection(pwdString.length)
        }
    }
}
