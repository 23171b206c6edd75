/*
 * Lists nearby Wi-Fi networks so the user can pick the one the gateway should join. Each resume,
 * and each tap on vRefresh, goes through getWifiList, which requests location permission. Once
 * permission is granted, it fills wifiList with deduplicated scan results and passes that list to
 * the adapter. A tapped row is looked up in wifiList by position and prefills the SSID field of a
 * two-field dialog; confirming starts GatewayIntoNetActivity with the entered name and password
 * and closes this screen. permissionDenied is shared between onResume and the permission callback,
 * so a refused request is not repeated on every resume.
 */
package com.belnovio.smarthome.module.gateway.config

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.tbruyelle.rxpermissions2.RxPermissions
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.NotLoginBaseActivity
import com.belnovio.smarthome.base.dialog.InputTwoLineDialog
import com.belnovio.smarthome.base.start

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_connected_gateway.*

/**
 * Class: 选择wifi列表界面
 */
class ChooseWifiActivity : NotLoginBaseActivity() {
    // Starts empty; its contents come from refreshList after each granted scan.
    private val wifiScanResultAdapter: WifiScanResultAdapter by lazy {
        WifiScanResultAdapter(arrayListOf<ScanResult>())
    }
    // Row positions reported by the adapter index this list, so it must hold the same items in the
    // same order as the adapter.
    private val wifiList = arrayListOf<ScanResult>()
    private var permissionDenied = false
    private val wifiInputDialog: InputTwoLineDialog by lazy {
        InputTwoLineDialog(this) {
                // finish removes this screen from the back stack once the network screen has been
                // launched.
                ssid, pwd -> GatewayIntoNetActivity.start(this, ssid, pwd)
            finish()
        }.apply {
            vTitleOne.text = "Wi-Fi名"
            vTitleTwo.text = "密码"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connected_gateway)
        initialize()
    }

    override fun onResume() {
        super.onResume()
        if (!permissionDenied) {
            getWifiList()
        }
    }

    private fun initialize(){
        // Manual refresh ignores permissionDenied, so this is how a user who refused earlier can
        // be asked again.
        vRefresh.setOnClickListener {
            getWifiList()
        }
        vList.layoutManager = LinearLayoutManager(vList.context)
        vList.adapter = wifiScanResultAdapter
        wifiScanResultAdapter.clickListener().subscribe {
            val data = wifiList[it]
            wifiInputDialog.vNameOne.setText(data.SSID)
            wifiInputDialog.dialog.show()
        }
    }

    private fun getWifiList(){
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 判断GPS是否正常启动
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Only a warning; the permission request and the scan still go ahead.
            showToast("未打开GPS定位, 可能获取不到wifi列表")
        }
        // Held until the answer arrives, which comes after the resume that closes the dialog.
        permissionDenied = true
        RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
            // On refusal the flag stays true, so later resumes skip the automatic scan.
            permissionDenied = !it
            if (it){
                wifiList.clear()
                wifiList.addAll(scanWifiList())
                wifiScanResultAdapter.refreshList(wifiList)
            } else {
                showToast("请打开相关权限以获得wifi列表")
            }
        }
    }

    /*
     * 返回按SSID和加密方式去重后的wifi扫描列表
     */
    private fun scanWifiList(): ArrayList<ScanResult> {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var wifiScanList: List<ScanResult>? = wifiManager.scanResults
        val scanWifiList = arrayListOf<ScanResult>()
        if (wifiScanList != null && wifiScanList.isNotEmpty()) {
            val sameSSIDMap: HashMap<String, Int> = hashMapOf()
            for (i in 0 until wifiScanList.size) {
                val scanResult:ScanResult = wifiScanList[i]
                // Hidden networks report an empty SSID and are dropped.
                if (scanResult.SSID.isEmpty()) {
                    continue
                }
                val buffer = StringBuffer()
                buffer.append(scanResult.SSID).append(" ").append(scanResult.capabilities)
                val key = buffer.toString()
                // Only the first result for each key is kept, in scan order: two "Home" entries
                // with the same capabilities string collapse to one row, while a "Home" with a
                // different security string stays as a second row. A null or empty scan gives an
                // empty list.
                if (!sameSSIDMap.containsKey(key)) {
                    sameSSIDMap[key] = i
                    scanWifiList.add(scanResult)
                }
            }
        }
        return scanWifiList
    }

    companion object {
        fun start(context: Context){
            start(ChooseWifiActivity::class, context)
        }
    }
}
