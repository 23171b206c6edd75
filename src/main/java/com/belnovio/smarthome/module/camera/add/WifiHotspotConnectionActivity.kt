/*
 * Drives a two-step camera setup: the user picks a camera hotspot from a Wi-Fi scan and the phone
 * joins it, and once the system reports that network as connected, the screen switches to a form
 * for choosing a home network and password. Scan results from DeviceWifiManager are split by an
 * "MV" SSID prefix into two lists, each shown by its own WifiHotspotAdapter. Connection changes
 * come through a BroadcastReceiver before Lollipop and a NetworkCallback from Lollipop on, and
 * both compare the current SSID with the chosen scanResult. Pressing OK scans for devices through
 * V380Manager, matches one by name against deviceSSID and starts V380WifiHotspotProgressActivity
 * with the form's values.
 */
package com.belnovio.smarthome.module.camera.add

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.lib.funsdk.support.utils.DeviceWifiManager
import com.macrovideo.sdk.objects.DeviceInfo
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.module.camera.WifiHotspotAdapter
import com.belnovio.smarthome.module.camerav380.add.V380WifiHotspotProgressActivity
import com.belnovio.smarthome.module.camerav380.v380.V380Manager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_wifi_hotspot_connection.*

import org.norvezo.kdroid.kandy.etc.toast

class WifiHotspotConnectionActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    var wifiManager: DeviceWifiManager? = null
    var receiver: NetworkReceiver? = null
    var connectivityManager: ConnectivityManager? = null
    var networkCallback: NetworkCallbackImpl? = null
    /**
     * The hotspot the user tapped. It stays null until a tap, and both connection listeners ignore
     * events while it is null.
     */
    var scanResult: ScanResult? = null
    /**
     * Filled by the device scan when OK is pressed; if several devices match deviceSSID, the last
     * one wins.
     */
    var deviceInfo: DeviceInfo? = null
    /**
     * Holds the entries whose SSID starts with "MV", ignoring case, in the same order given to
     * wifiHotspotAdapter, because click indexes from that adapter are looked up here.
     */
    private val wifiHotspot = ArrayList<ScanResult>()
    private val wifiHotspotAdapter by lazy { WifiHotspotAdapter(ArrayList()) }
    private val allWifiAdapter by lazy { WifiHotspotAdapter(ArrayList()) }
    private val allWifiList = ArrayList<ScanResult>()
    /**
     * The chosen hotspot SSID without its first two characters, so "MV12345" becomes "12345". It
     * is compared with DeviceInfo.strName after OK.
     */
    var deviceSSID = ""
    /**
     * Created lazily on the first showDialog call. Its confirm action opens the system Wi-Fi
     * settings so the user can join the hotspot by hand.
     */
    private val wifiDialog by lazy {
        ConfirmDialog(this, getString(R.string.camera_hotspot_connect_fail), {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_hotspot_connection)
        wifiManager = DeviceWifiManager.getInstance(applicationContext)
        initialize()
        refreshTv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                updateWifi()
            }
        })
        // Exactly one of receiver and networkCallback is set, and onDestroy uses that to
        // unregister only what was registered here.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            receiver = NetworkReceiver(this)
            val filter = IntentFilter()
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(receiver, filter)
        } else {
            connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            networkCallback = NetworkCallbackImpl(this)
            connectivityManager!!.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
        }
    }

    private fun initialize() {
        wifiHotspotRv.layoutManager = LinearLayoutManager(wifiHotspotRv.context)
        wifiHotspotRv.adapter = wifiHotspotAdapter
        updateWifi()
        // Tapping a hotspot drops the current Wi-Fi and adds the hotspot with an empty password.
        // The outcome is not seen here; it arrives later through the receiver or the network
        // callback, which read scanResult.
        wifiHotspotAdapter.clickItemLitener()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    scanResult = wifiHotspot[it]
                    // substring(2) cannot go out of range, because every entry in wifiHotspot
                    // passed the "MV" prefix filter and so has at least two characters.
                    deviceSSID = scanResult!!.SSID.substring(2, scanResult!!.SSID.length)
                    wifiManager!!.disconnect()
                    wifiManager!!.addNetWork(scanResult!!.SSID, "", 1)
                })

        wifiRv.layoutManager = LinearLayoutManager(wifiRv.context)
        wifiRv.adapter = allWifiAdapter
        allWifiAdapter.refreshList(allWifiList)
        // Tapping a home network puts its SSID in wifiSSID and its BSSID in the view's tag. The
        // tag stays null until such a tap, which makes the OK step show the error toast.
        allWifiAdapter.clickItemLitener()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val wifiHotspot = allWifiList[it]
                    wifiSSID.text = wifiHotspot.SSID
                    wifiSSID.tag = wifiHotspot.BSSID
                })
        editPwdBtn.setOnCheckedChangeListener(this)
        wifiScan.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                updateWifi()
            }
        })
        okTv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The device scan runs on an io thread and its result is handled on the main
                // thread. finish() runs on both branches, so a failed match still closes this
                // screen after the toast.
                V380Manager.startScanDev()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<ArrayList<DeviceInfo>>{
                        override fun accept(t: ArrayList<DeviceInfo>) {
                            for (info in t.filter { it.strName == deviceSSID }) {
                                deviceInfo = info
                            }
                            if (deviceInfo != null && wifiSSID.text != null && editWifiPasswd.text != null && wifiSSID.tag != null )
                                V380WifiHotspotProgressActivity.start(this@WifiHotspotConnectionActivity, wifiSSID.text.toString(), editWifiPasswd.text.toString(), wifiSSID.tag.toString(), deviceInfo!!)
                            else
                                toast(this@WifiHotspotConnectionActivity, getString(R.string.data_obtain_error), Toast.LENGTH_SHORT)
                            finish()
                        }

                    })
            }
        })
    }

    /**
     * Rebuilds both lists from a fresh scan. For results "MV0012", "HomeNet" and "mvCam", the
     * first and third go to the hotspot list because the prefix check ignores case, and "HomeNet"
     * goes to the home network list.
     */
    private fun updateWifi() {
        wifiHotspot.clear()
        allWifiList.clear()
        wifiManager!!.updateWifiList(0)
        val wifiList = wifiManager!!.wifiList
        wifiHotspot.addAll(wifiList.filter { it.SSID.startsWith("MV", true) })
        allWifiList.addAll(wifiList.filter { !it.SSID.startsWith("MV", true) })
        wifiHotspotAdapter.refreshList(wifiHotspot)
        allWifiAdapter.refreshList(allWifiList)
    }

    /**
     * Holds the activity strongly until the activity unregisters it in onDestroy. Only connected
     * NETWORK_STATE_CHANGED broadcasts are acted on.
     */
    class NetworkReceiver(activity: WifiHotspotConnectionActivity) : BroadcastReceiver(){
        var connectionActivity: WifiHotspotConnectionActivity? = activity
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent!!.action == WifiManager.NETWORK_STATE_CHANGED_ACTION){
                val networkInfo:NetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO) as NetworkInfo
                if (networkInfo.state == NetworkInfo.State.CONNECTED){
                    val systemService:WifiManager = context!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val connectionInfo = systemService.connectionInfo
                    // no hotspot chosen yet, e.g. the sticky broadcast right after registering
                    val scanResult = connectionActivity!!.scanResult ?: return
                    // WifiInfo reports an SSID that decodes as UTF-8 wrapped in double quotes, so
                    // the scan SSID is quoted before comparing.
                    val addressSSID = "\"${scanResult.SSID}\""
                    if (connectionInfo.ssid == addressSSID){
                        connectionActivity!!.initViewStub()
                    }

                }
            }
        }
    }

    /**
     * Runs on a ConnectivityManager thread, which is why initViewStub and showDialog post to the
     * UI thread.
     */
    class NetworkCallbackImpl(activity: WifiHotspotConnectionActivity) : ConnectivityManager.NetworkCallback() {
        var connectionActivity: WifiHotspotConnectionActivity? = activity
        /**
         * Any network that matches the default request reaches this method. When a hotspot has
         * been chosen but the current Wi-Fi SSID differs from it, the failure dialog is shown
         * instead of the form.
         */
        override fun onAvailable(network: Network?) {
            super.onAvailable(network)
            val systemService = connectionActivity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val connectionInfo = systemService.connectionInfo
            if(connectionActivity!!.scanResult != null && connectionInfo != null){
                val ssid = connectionInfo.ssid
                val connectSSID = "\"${connectionActivity!!.scanResult!!.SSID}\""
                if(ssid == connectSSID){
                    connectionActivity!!.initViewStub()
                } else {
                    connectionActivity!!.showDialog()
                }
            }
        }
        override fun onCapabilitiesChanged(network: Network?, networkCapabilities: NetworkCapabilities?) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            if (networkCapabilities!!.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)){
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                }
            }
        }
    }

    /**
     * Checked shows the password in plain text, and unchecked masks it again.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked){
            editWifiPasswd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }else{
            editWifiPasswd.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Swapping the transformation method can move the cursor, so it is placed back at the end
        // of any text already typed.
        val editPWD = editWifiPasswd.text.toString()
        if(!TextUtils.isEmpty(editPWD)) {
            editWifiPasswd.setSelection(editPWD.length)
        }
    }

    /**
     * Swaps the hotspot list for the network form. It is called from the network listeners off the
     * main thread, so the change is posted to the UI thread.
     */
    fun initViewStub() {
        runOnUiThread({
            wifiHotspotLayout.visibility = View.GONE
            wifiHotsLayout.visibility = View.VISIBLE
        })
    }

    /**
     * The isShowing check keeps repeated onAvailable calls from stacking copies of the same
     * dialog.
     */
    fun showDialog() {
        runOnUiThread({
            if (!wifiDialog.dialog.isShowing) {
                wifiDialog.dialog.show()
            }
        })
    }

    /**
     * Unregisters whichever listener onCreate registered, based on the API level, before the
     * activity is torn down.
     */
    override fun onDestroy() {
        receiver?.run {
            unregisterReceiver(receiver)
        }
        networkCallback?.run {
            connectivityManager!!.unregisterNetworkCallback(networkCallback)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        hideWaitDialog()
    }
}
