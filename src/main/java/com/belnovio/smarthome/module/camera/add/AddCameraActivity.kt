/*
 * Checks whether one camera, identified by its serial, is reachable, and opens the camera guide
 * screen for it if it reports online. onCreate switches the SDK to local login, registers this
 * activity as a device listener, then asks for the device's status. The answer arrives later
 * through onDeviceStatusChanged, which matches it against the stored serial. onDestroy removes the
 * listener, and the other listener callbacks are left empty.
 */
package com.belnovio.smarthome.module.camera.add

import android.os.Bundle
import com.lib.funsdk.support.FunSupport
import com.lib.funsdk.support.OnFunDeviceListener
import com.lib.funsdk.support.models.FunDevStatus
import com.lib.funsdk.support.models.FunDevice
import com.lib.funsdk.support.models.FunLoginType
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.module.camera.ActivityGuideDeviceCamera
import com.belnovio.smarthome.module.camera.CameraManager

class AddCameraActivity : BaseActivity(), OnFunDeviceListener {

    /**
     * Serial of the device whose status is awaited; status callbacks carrying any other serial are
     * ignored.
     */
    private var mCurrDevSn = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_add)
        FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL)
        // Registration comes before the request below so the status answer has a listener to
        // reach.
        FunSupport.getInstance().registerOnFunDeviceListener(this)

        // The serial is a fixed literal, so every launch queries the same device.
        mCurrDevSn = "2a0fa7d09a7e0575"
        requestDeviceStatus(mCurrDevSn)
    }

    override fun onDestroy() {
        FunSupport.getInstance().removeOnFunDeviceListener(this)
        super.onDestroy()
    }

    private fun requestDeviceStatus(devSN: String) {
        // An empty serial returns before the wait dialog is shown or a request is sent, so no
        // dialog is left waiting for an answer.
        if (devSN.isEmpty()) {
            showToast("设备序列号出错")
            return
        }
        showWaitDialog(R.string.device_stauts_unknown)
        // The device type is read from the shared CameraManager.mCurrDevType, not from this
        // activity.
        FunSupport.getInstance()
            .requestDeviceStatus(CameraManager.mCurrDevType, devSN)
    }

    override fun onDeviceStatusChanged(funDevice: FunDevice?) {
        // The wait dialog is hidden only when a callback for the stored serial arrives; callbacks
        // for other devices leave it showing.
        if (funDevice != null && mCurrDevSn == funDevice.devSn) {
            showToast("设备登录成功")
            hideWaitDialog()
            if (funDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
                // The guide screen gets the serial under INTENT_DEV_SN.
                ActivityGuideDeviceCamera::class.start(this) {
                    putExtra(ActivityGuideDeviceCamera.INTENT_DEV_SN, mCurrDevSn)
                }
            } else {
                showToast(R.string.device_stauts_offline)
            }
        }
    }

    override fun onAPDeviceListChanged() {
    }

    override fun onDeviceAddedFailed(errCode: Int?) {
    }

    override fun onDeviceAddedSuccess() {
    }

    override fun onDeviceListChanged() {
    }

    override fun onDeviceRemovedFailed(errCode: Int?) {
    }

    override fun onDeviceRemovedSuccess() {
    }

    override fun onLanDeviceListChanged() {
    }
}
