/*
 * Shows a screen that checks whether the phone is joined to the device's own Wi-Fi and sets the
 * button label to match. The SSID and password arrive as intent extras from start(). On each
 * resume, if GPS is off, a dialog offers the location settings; otherwise the label is refreshed.
 * Tapping the button opens WiFiInfoNetActivity when the network matches. If it does not match, the
 * button opens the system Wi-Fi settings and disconnects both local socket clients.
 */
package com.belnovio.smarthome.module.wifi

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.net.wifi.WifiManager

import androidx.appcompat.app.AppCompatActivity

import cn.talrarix.sourdough.etc.ALog

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.NotLoginBaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.utils.netstate.NetUtils
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager

import kotlinx.android.synthetic.main.activity_wifi_socket.*

class WiFiSocketActivity : NotLoginBaseActivity() {
    companion object {
        private const val INTENT_SSID = "ssid"
        private const val INTENT_WIFIPWD="pwd"


        /**
         * The extras are stored under the same keys that onCreate reads back.
         */
        fun start(activity: AppCompatActivity, ssid: String,wifiPwd:String) {
            start(
                WiFiSocketActivity::class,activity){
                putExtra(INTENT_SSID, ssid)
                putExtra(INTENT_WIFIPWD, wifiPwd)
            }
        }
    }

    private var ssid = ""
    private var wifiPwd=""
    // The dialog is built on first use, and confirming it opens the location settings.
    private val notifyDialog by lazy {
        ConfirmDialog(
            this, getString(R.string.gps_open_configuration)
        ) { openGpsSettings() }
    }
    private val wifiManager by lazy {
        getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_socket)
        // Missing extras become empty strings, so later string use never sees null.
        ssid = intent.getStringExtra(INTENT_SSID) ?: ""
        wifiPwd= intent.getStringExtra(INTENT_WIFIPWD) ?: ""

        vGotoWiFi.setOnClickListener {
            if (isRightWifi()) {
                WiFiInfoNetActivity.start(this, ssid,wifiPwd)    //等待接收wifi硬件数据
            }else{
                //连接系统wifi
                gotoSystemWifi()
                // Both local socket clients are dropped while the user switches networks.
                SocketApiManager.socketClient.localSocketClient.disconnect()
                WifiSocketApiManager.wifiSocketClient.localSocketClient.disconnect()

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from the Wi-Fi or location settings re-checks
        // GPS and relabels the button.
        gpsOpen()
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) private fun gotoSystemWifi() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        startActivity(intent)
    }

    fun openGpsSettings(){
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun gpsOpen(){
        if (!NetUtils.isOpenGps(applicationContext)) {
            notifyDialog.dialog.show()
        }else{
            switchWifiState(isRightWifi())
        }
    }

    private fun switchWifiState(isRight: Boolean){
        if (isRight) {
            vGotoWiFi!!.text = resources.getString(R.string.common_next)
        } else {
            vGotoWiFi!!.text = resources.getString(R.string.gateway_config_internet_config_next_set)
        }
    }

    /**
     *判断连接的WiFi是否是设备WiFi
     */
    private fun isRightWifi() : Boolean {
        // A match needs the SSID prefix, cut to the length of wifi_name, to equal either resource
        // string and a nonzero IP. If wifi_name has 6 characters, only the first 6 of the SSID are
        // compared, even against wifi_new_name.
        var connectWiFi = getSSIDByNetWorkId()

        val wifi_name = resources.getString(R.string.wifi_config_internet_config_wifi_name)
        val wifi_new_name = resources.getString(R.string.wifi_config_internet_config_wifi_new_name)

        // This early return keeps substring from throwing when the SSID is shorter than the
        // prefix.
        if (connectWiFi.length < wifi_name.length){
            return false
        }
        val wifiSsid = connectWiFi.substring(0, wifi_name.length)
        ALog.i("isRightWifi====$wifiSsid")
        if ((wifiSsid == wifi_name || wifiSsid == wifi_new_name)
                        && getSSIDByNetWorkIp() > 0) {
            ALog.i("isRightWifi====true")
            return true
        }else{
            ALog.i("isRightWifi====false")
            return false
        }
    }

    private fun getSSIDByNetWorkId(): String {
        val wifiInfo = wifiManager.connectionInfo
        var currentWifiSSID = wifiInfo.ssid
        // WifiManager reports the SSID wrapped in double quotes, so they are stripped before
        // comparing.
        currentWifiSSID = currentWifiSSID.replace("\"", "")
        return currentWifiSSID
    }

    private fun getSSIDByNetWorkIp() : Int {
        val wifiInfo = wifiManager.connectionInfo
        // A zero address, or null connection info, counts as not connected.
        return wifiInfo?.ipAddress ?: 0
    }
}
