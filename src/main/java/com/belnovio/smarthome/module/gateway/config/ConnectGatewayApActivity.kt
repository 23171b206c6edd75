/*
 * Guides the user to connect the phone to the gateway's own hotspot before network setup. Every
 * resume that is not already waiting on a permission answer requests Wi-Fi state and location
 * permissions. Once these are granted, API 26 and above first require GPS to be on, and a dialog
 * offers the location settings if it is off. On all versions the current SSID is then compared
 * with the configured hotspot name: a match relabels vGoto as next, and a mismatch relabels it and
 * shows the how-to-connect dialog. Tapping vGoto rechecks the network, then either continues to
 * ChooseWifiActivity or opens the system Wi-Fi settings.
 */
package com.belnovio.smarthome.module.gateway.config

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView

import cn.talrarix.sourdough.etc.ALog

import com.tbruyelle.rxpermissions2.RxPermissions
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.NotLoginBaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.utils.netstate.NetUtils

import kotlinx.android.synthetic.main.activity_connected_gateway_wifi.*

/**
 * Class: 连接网关ap热点界面
 */

@Suppress("DEPRECATION")
class ConnectGatewayApActivity : NotLoginBaseActivity() {
    // One instance serves both the vHowConnect link and the wrong-network case.
    private val dialog: ConnectGatewayWifiDialog by lazy {ConnectGatewayWifiDialog(this)}
     private val wifiManager:WifiManager by lazy {
         getSystemService(WIFI_SERVICE) as WifiManager
     }
    // Its confirm action opens the location settings; coming back resumes this screen and runs the
    // check again.
    private val notifyDialog:ConfirmDialog by lazy {
        ConfirmDialog(this,getString(R.string.gps_open_configuration)){
            openGpsSettings()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connected_gateway_wifi)
        initialize()
    }

    // True from the start of a request until its answer arrives, and shared by onResume and all
    // three callbacks.
    private var asking = false

    override fun onResume() {
        super.onResume()
        // The permission dialog pauses and resumes this screen; that resume does not ask again.
        if (asking) return
        asking = true
        // On API 29 and above, only foreground location is requested. The callback gets true only
        // when every listed permission is granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            RxPermissions(this).request(
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ).subscribe{
                // Cleared before the result is handled, so the next ordinary resume, for example
                // after returning from Wi-Fi or location settings, checks again.
                asking = false
                if(it){
                    gpsOpen()
                }else{
                    showToast("请打开wifi及定位权限")
                }
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            RxPermissions(this).request(
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ).subscribe{
                asking = false
                if(it){
                    gpsOpen()
                }else{
                    showToast("请打开wifi及定位权限")
                }
            }
        }else{
            // Below API 26 the GPS check is skipped and the SSID is compared at once.
            RxPermissions(this).request(
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ).subscribe{
                asking = false
                if(it){
                    val wifiState:Boolean = isRightWifi()
                    switchWifiState(wifiState)
                }else{
                    showToast("请打开wifi及定位权限")
                }
            }
        }
    }

    //gps是否开启
    private fun gpsOpen() {
        if (!NetUtils.isOpenGps(applicationContext)) {
            notifyDialog.dialog.show()
        } else {
            val wifiState:Boolean = isRightWifi()
            switchWifiState(wifiState)
        }
    }

    private fun initialize(){
        // Builds the instruction text with the hotspot name in double quotes between the before
        // and after strings.
        val tips = resources.getString(R.string.gateway_config_internet_config_tips_before)+
                "\""+
                resources.getString(R.string.gateway_config_internet_config_wifi_name)+
                "\""+
                resources.getString(R.string.gateway_config_internet_config_tips_after)
        vTips.text = tips

        val titleLayout = findViewById<TitleLayout>(R.id.layoutTitle)
        titleLayout.findViewById<ImageView>(R.id.vReturn).setOnClickListener {
              // Back leads to the main screen rather than to whichever screen opened this one.
              finish()
              MainActivity.start(this)
        }

        vHowConnect.setOnClickListener {
            dialog.dialog.show()
        }

        vGoto.setOnClickListener{
            // Reads the SSID again at tap time, because the label set on resume may be out of
            // date.
            if(isRightWifi()){
                ChooseWifiActivity.start(this)
            }else{
                gotoSystemWifi()
                // Called only on the wrong-network path, right after the settings screen is
                // launched.
                SocketApiManager.socketClient.localSocketClient.disconnect()
            }
        }
    }

    private fun gotoSystemWifi(){
        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    //当前wifi名和要连接wifi名进行对比，是否一致
    private fun isRightWifi():Boolean{
        // Prefix match: with a configured name "Gateway", a current SSID "Gateway_1A2B" is cut to
        // its first 7 characters and matches, while "Gate" is shorter and returns false at once.
        var currentSSID:String = getSSIDByNetWorkId()
        val forSSID = resources.getString(R.string.gateway_config_internet_config_wifi_name)
        if(currentSSID.length < forSSID.length ){
            return false
        }
        currentSSID = currentSSID.substring(0 ,forSSID.length)
        ALog.i("isRightWifi===="+currentSSID)
        if(currentSSID == forSSID){
            ALog.i("isRightWifi====true")
            return true
        }else{
            ALog.i("isRightWifi====false")
            return false
        }
    }

    //根据当前连接去wifi切换按钮文本
    private fun switchWifiState(isRight:Boolean){
        if(isRight){
            vGoto.text = resources.getString(R.string.common_next)
        }else{
            vGoto.text = resources.getString(R.string.gateway_config_internet_config_next_set)
            // Shown on every resume that finds the phone on the wrong network.
            dialog.dialog.show()
        }
    }

    //获取手机连接的wifi名
    private fun getSSIDByNetWorkId():String {
        val wifiInfo: WifiInfo = wifiManager.connectionInfo
        // Strips the double quotes that WifiManager puts around readable SSIDs, so the comparison
        // sees the bare name.
        return wifiInfo.ssid.replace("\"", "")
    }

    // Called from notifyDialog's confirm action.
    internal fun openGpsSettings() {
        val intent = Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    companion object{
        fun start(context: Context){
            context.startActivity(Intent(context,ConnectGatewayApActivity::class.java))
        }
    }
}
