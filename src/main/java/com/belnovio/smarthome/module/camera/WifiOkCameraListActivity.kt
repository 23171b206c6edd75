/*
 * Finds cameras on the local network through the FunSupport singleton and lets the user add one by
 * its serial. Setup sets local login, registers this activity as device listener and requests the
 * LAN list, showing a wait dialog; when FunSupport calls onLanDeviceListChanged, the list is
 * copied, shown as rows and followed by a status request. Tapping a row stores that device's
 * serial in currentMac and opens a confirm dialog whose callback sends it to CameraApi.add. The
 * listener is removed in onDestroy.
 */
package com.belnovio.smarthome.module.camera

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lib.funsdk.support.FunSupport
import com.lib.funsdk.support.OnFunDeviceListener
import com.lib.funsdk.support.models.FunDevice
import com.lib.funsdk.support.models.FunLoginType
import com.macrovideo.sdk.objects.DeviceInfo
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.socketapi.camera.CameraApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

@Deprecated("更换方案")
class WifiOkCameraListActivity: BaseActivity(), OnFunDeviceListener {
    companion object {
        fun start(context: Context) {
            WifiOkCameraListActivity::class.start(context)
        }
    }

    private val mLanDeviceList = ArrayList<FunDevice>()
    val wifiCameraAdapter: WifiOkCameraAdapter by lazy { WifiOkCameraAdapter(ArrayList<DeviceInfo>()) }
    /**
     * Built once on first use; the callback reads currentMac when confirmed, so it adds the most
     * recently tapped device.
     */
    val comfirmDialog: ConfirmDialog by lazy {
        ConfirmDialog(this, "是否加入该设备") { confirmDialog ->
            CameraApi.add(currentMac, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // A null e counts as success; otherwise the dialog stays open so the user
                        // can confirm again.
                        if (it.e == null) {
                            showToast("摄像设备添加成功")
                            confirmDialog.dialog.dismiss()
                        } else {
                            showToast("摄像设备添加失败")
                        }
                    })
        }
    }
    var currentMac: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_wifi_ok_list)
        initialize()
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.vList).run {
            layoutManager = LinearLayoutManager(context)
            adapter = wifiCameraAdapter
        }
        wifiCameraAdapter.clickItemLitener().subscribe(Consumer {
            // Row positions index mLanDeviceList directly, which holds because the adapter rows
            // are mapped from it in the same order.
            currentMac = mLanDeviceList[it].devSn
            comfirmDialog.dialog.show()
        })
        findViewById<TextView>(R.id.vRefresh).setOnClickListener { requestToGetLanDeviceList() }
        // Shows whatever LAN list FunSupport already holds before a fresh request is made.
        refreshLanDeviceList()
        // Login type and listener are set before the request so its result arrives through
        // onLanDeviceListChanged.
        FunSupport.getInstance().loginType = FunLoginType.LOGIN_BY_LOCAL
        FunSupport.getInstance().registerOnFunDeviceListener(this)
        requestToGetLanDeviceList()
    }

    override fun onDestroy() {
        FunSupport.getInstance().removeOnFunDeviceListener(this)
        super.onDestroy()
    }

    private fun requestToGetLanDeviceList() {
        // A false return means no request went out, so no wait dialog is shown.
        if (!FunSupport.getInstance().requestLanDeviceList()) {
            showToast("接口调用返回错误,请检查")
        } else {
            showWaitDialog()
        }
    }

    private fun refreshLanDeviceList() {
        hideWaitDialog()
        mLanDeviceList.clear()
        mLanDeviceList.addAll(FunSupport.getInstance().lanDeviceList)
        // The rows show each device by its serial, the id that adding it sends.
        wifiCameraAdapter.refreshList(mLanDeviceList.mapTo(ArrayList()) {
            DeviceInfo().apply { strName = it.devSn; strMac = it.devSn }
        })
        // The status request is skipped when no device was found, and otherwise runs on the main
        // thread after a 100 ms delay.
        if (mLanDeviceList.size > 0) {
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { FunSupport.getInstance().requestAllLanDeviceStatus() }
        }
    }

    override fun onDeviceStatusChanged(funDevice: FunDevice?) {
        wifiCameraAdapter.notifyDataSetChanged()
    }

    override fun onLanDeviceListChanged() {
        refreshLanDeviceList()
    }

    /**
     * The remaining listener callbacks are empty; only LAN list and status changes affect this
     * screen.
     */
    override fun onAPDeviceListChanged() {

    }

    override fun onDeviceListChanged() {

    }

    override fun onDeviceRemovedSuccess() {

    }

    override fun onDeviceRemovedFailed(errCode: Int?) {

    }

    override fun onDeviceAddedSuccess() {

    }

    override fun onDeviceAddedFailed(errCode: Int?) {

    }

}
