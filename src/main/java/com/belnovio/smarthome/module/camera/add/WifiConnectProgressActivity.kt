/*
 * Runs the SDK's Wi-Fi quick configuration for a camera while a two-minute countdown is shown, and
 * opens the camera list when the SDK reports a configured device. Callers launch it through the
 * companion start, which packs seven values into extras; onCreate reads them back and hands them
 * to startQuickSetting. The countdown's expiry callback and the single button share the isTimeOut
 * flag. While it is false the button closes the screen, and once it is true the button restarts
 * configuration. onDestroy stops configuration and unregisters the listener.
 */
package com.belnovio.smarthome.module.camera.add

import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.lib.funsdk.support.FunSupport
import com.lib.funsdk.support.FunWifiPassword
import com.lib.funsdk.support.OnFunDeviceWiFiConfigListener
import com.lib.funsdk.support.models.FunDevice
import com.lib.funsdk.support.utils.MyUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.CountDownProgressBar
import com.belnovio.smarthome.module.camera.WifiOkCameraListActivity

class WifiConnectProgressActivity : BaseActivity(), OnFunDeviceWiFiConfigListener {

    companion object {
        /**
         * Extra keys: start writes each value and onCreate reads it back under the same key.
         */
        const val INTENT_SSID = "intent_ssid"
        const val INTENT_DATA = "intent_data"
        const val INTENT_INFO = "intent_info"
        const val INTENT_WIFIDHCPGATEWAY = "intent_wifidhcpgateway"
        const val INTENT_PWDTYPE = "intent_pwdtype"
        const val INTENT_MAC = "intent_mac"
        const val INTENT_WIFIPWD = "intent_wifipwd"

        fun start(
            context: Context,
            ssid: String,
            data: String,
            info: String,
            wifiDhcpGateway: Int,
            pwdType: Int,
            mac: String,
            wifiPwd: String
        ) {
            WifiConnectProgressActivity::class.start(context) {
                putExtra(INTENT_SSID, ssid)
                putExtra(INTENT_DATA, data)
                putExtra(INTENT_INFO, info)
                putExtra(INTENT_WIFIDHCPGATEWAY, wifiDhcpGateway)
                putExtra(INTENT_PWDTYPE, pwdType)
                putExtra(INTENT_MAC, mac)
                putExtra(INTENT_WIFIPWD, wifiPwd)
            }
        }
    }

    /**
     * Set true only by the countdown's expiry callback and reset to false at each start; it
     * decides what the button does.
     */
    var isTimeOut = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_connect_progress)

        val ssid = intent.getStringExtra(INTENT_SSID)
        val data = intent.getStringExtra(INTENT_DATA)
        val info = intent.getStringExtra(INTENT_INFO)
        // Both int extras fall back to -1 when absent.
        val wifiDhcpGateway = intent.getIntExtra(INTENT_WIFIDHCPGATEWAY, -1)
        val pwdType = intent.getIntExtra(INTENT_PWDTYPE, -1)
        val mac = intent.getStringExtra(INTENT_MAC)
        val wifiPwd = intent.getStringExtra(INTENT_WIFIPWD)

        // The listener is registered before the first start so the success callback has somewhere
        // to go.
        FunSupport.getInstance().registerOnFunDeviceWiFiConfigListener(this)
        //开启快速配置
        startQuickSetting(ssid, data, info, wifiDhcpGateway, pwdType, mac, wifiPwd)

        findViewById<Button>(R.id.vConnect).setOnClickListener {
            if (isTimeOut) {//处于超时状态则重新配置
                startQuickSetting(ssid, data, info, wifiDhcpGateway, pwdType, mac, wifiPwd)
            } else {
                finish()
            }
        }
    }

    override fun onDestroy() {
        stopQuickSetting()
        FunSupport.getInstance().removeOnFunDeviceWiFiConfigListener(this)
        super.onDestroy()
    }

    private fun startQuickSetting(
        ssid: String,
        data: String,
        info: String,
        wifiDhcpGateway: Int,
        pwdType: Int,
        mac: String,
        wifiPwd: String
    ) {
        // Reset first so that a retry after a timeout puts the button back into close mode.
        isTimeOut = false
        findViewById<Button>(R.id.vConnect).text = "取消"
        // 120 * 1000 gives 120000 ms, two minutes. The callback passed here shows a toast, marks
        // the timeout and relabels the button so the next press retries.
        findViewById<CountDownProgressBar>(R.id.vProgress).setDuration(
            120 * 1000
        ) {
            showToast("连接超时,请重试")
            isTimeOut = true
            findViewById<Button>(R.id.vConnect).text = "重新连接"
        }
        // The integer gateway is turned into an address string by MyUtils.formatIpAddress, and 0
        // and -1 are passed as fixed values. The Wi-Fi password is saved for the SSID after every
        // start, retries included.
        FunSupport.getInstance().startWiFiQuickConfig(
            ssid,
            data.toString(),
            info.toString(),
            MyUtils.formatIpAddress(wifiDhcpGateway),
            pwdType,
            0,
            mac,
            -1
        )
        // 保存WIFI密码
        FunWifiPassword.getInstance().saveWifiPassword(ssid, wifiPwd)
    }

    private fun stopQuickSetting() {
        FunSupport.getInstance().stopWiFiQuickConfig()
    }

    /**
     * A null device is ignored. For any other device, its serial is filled into the success format
     * string before the camera list is opened.
     */
    override fun onDeviceWiFiConfigSetted(funDevice: FunDevice?) {
        if (funDevice != null) {
            showToast(String.format(
                resources.getString(R.string.camera_opt_set_wifi_success),
                funDevice.devSn
            ))
            WifiOkCameraListActivity::class.start(this@WifiConnectProgressActivity)
        }
    }
}
