/*
 * Logs in to a camera through the SDK's LoginHelper and, on success, opens NVPlayerPlayActivity
 * with the returned handle. A single DeviceInfo built in init is shared across calls, and
 * loginDevice2 and getDeviceInfo overwrite its device ID and domain in place. getLoginHandle wraps
 * the callback login in an Observable that emits one handle or fails with a CameraException
 * carrying the SDK result code. loginDevice2 subscribes to it, routes the handle by camera type
 * and maps each failure code to an alert, with a wait dialog shown for the duration.
 */
package com.belnovio.smarthome.module.camerav380.v380

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.macrovideo.sdk.defines.Defines
import com.macrovideo.sdk.media.ILoginDeviceCallback
import com.macrovideo.sdk.media.LoginHandle
import com.macrovideo.sdk.media.LoginHelper
import com.macrovideo.sdk.objects.DeviceInfo
import com.macrovideo.sdk.objects.LoginParam
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeviceLoginManager(val activity: BaseActivity) {
    private  val TAG = "@DeviceLoginManager"
    companion object {
        const val PWD = "DEVICE_PASSWORD_PLACEHOLDER"
        internal var num = 0;
        internal val HANDLE_MSG_CODE_LOGIN_RESULT = 1 shl 4
        internal val HANDLE_MSG_CODE_LOGIN_RESULT2 = (1 shl 4) + 1
    }

    /**
     * Mutable and reused: every loginDevice2 or getDeviceInfo call changes this same object,
     * including one already returned by getDeviceInfo.
     */
    private val sharedDeviceInfo = DeviceInfo()

    /**
     * Fixed connection defaults; within this class only the device ID, domain and password change
     * afterwards.
     */
    init {
        sharedDeviceInfo.setnID(-1)
        sharedDeviceInfo.setStrIP("192.168.1.1")
        sharedDeviceInfo.setnPort(8800)
        sharedDeviceInfo.setStrUsername("admin")
        sharedDeviceInfo.setStrPassword(PWD)
        sharedDeviceInfo.setStrMac("ABC")
        sharedDeviceInfo.setnSaveType(Defines.SERVER_SAVE_TYPE_ADD)
     }


    private fun getString(resId: Int) = activity.getString(resId)

    /**
     * A null or empty devPwd keeps the password stored earlier, which is PWD until some call
     * passes a non-empty one. For example, devId 12345 gives the domain 12345.nvdvr.net.
     */
    fun loginDevice2(devId: Int,devName:String,context:Context?,connectType:Int,devPwd :String?,roomId:String?) {
        activity.showWaitDialog()
        sharedDeviceInfo.setnDevID(devId)
        sharedDeviceInfo.setStrDomain(devId.toString() + ".nvdvr.net")
        if (!TextUtils.isEmpty(devPwd)) {
            sharedDeviceInfo.setStrPassword(devPwd)
        }
        // doFinally hides the wait dialog on success, error or disposal. Only CameraException
        // errors produce an alert; the subscriber takes every error, so none reaches the app.
        getLoginHandle(sharedDeviceInfo,context,connectType)
                .doOnNext { loginHandle ->
                    val camType = loginHandle.getCamType()
                    // Camera types 1 and 2 are panoramic cameras
                    if (camType == 1 || camType == 2) {
                        activity.showToast("全景摄像头暂不支持")
                    } else {
                        var intent = Intent(activity,NVPlayerPlayActivity::class.java)
                        // The player gets the login handle under device_param and the shared
                        // DeviceInfo under intent_device_info, the same key CameraShowActivity
                        // reads.
                        val bundle = Bundle()
                        bundle.putString("name",devName)
                        bundle.putString("room_id",roomId)
                        bundle.putParcelable("device_param",loginHandle)
                        bundle.putParcelable("intent_device_info",sharedDeviceInfo)
                        intent!!.putExtras(bundle)
                        activity.startActivity(intent)
                    }
                }
                .doFinally {
                    activity.hideWaitDialog()
                }
                .doOnError { e ->
                    if (e is CameraException) {
                        // Login result codes reported by the SDK
                        when(e.code) {
                            -261 ->
                                showAlert(getString(R.string.alert_title_login_failed),
                                        getString(R.string.notice_Result_PWDError))
                            -260 ->
                                showAlert(getString(R.string.alert_title_login_failed),
                                        getString(R.string.notice_Result_UserNoExist))
                            -259 ->
                                showAlert(getString(R.string.alert_title_login_failed),
                                        getString(R.string.notice_Result_VerifyFailed))
                            -257 -> {
                                // getLoginHandle also reports -257 when the SDK returns no handle,
                                // so a missing handle ends up in this connect-tips alert.
                                showAlert(getString(R.string.alert_title_login_failed) + "  (" +
                                        getString(R.string.notice_Result_BadResult) + ")",
                                        getString(R.string.alert_connect_tips));
                            }
                            -262 -> {
                                // Codes not matched above fall to the last branch, which shows a
                                // connect-server failure title with an empty message.
                                showAlert(getString(R.string.alert_title_login_failed),
                                        getString(R.string.notice_Result_Old_Version));
                            }
                            else ->
                                showAlert(getString(R.string.alert_title_login_failed) + "  (" +
                                        getString(R.string.notice_Result_ConnectServerFailed) + ")", "");
                        }
                    }
                }
                .subscribe({}, {})
    }

    /**
     * Returns the shared instance itself, so a later call with another devId changes the object
     * the caller already holds.
     */
    fun getDeviceInfo(devId :Int): DeviceInfo {
        sharedDeviceInfo.setnDevID(devId)
        sharedDeviceInfo.setStrDomain(devId.toString() + ".nvdvr.net")
        return sharedDeviceInfo
    }
    /**
     * The Observable is cold, so each subscription runs a new SDK login. The login starts on an io
     * thread, and results arrive on the main thread, which lets loginDevice2 use the activity from
     * doOnNext and doOnError.
     */
    fun getLoginHandle(info: DeviceInfo, context: Context?, connectType: Int): Observable<LoginHandle> {
        return Observable.create(ObservableOnSubscribe<LoginHandle> { emitter ->
            val param = LoginParam(info, connectType)
            LoginHelper.loginDevice(context, param, object : ILoginDeviceCallback {
                override fun onLogin(handle: LoginHandle?) {
                    // 256 is the successful login result
                    if (handle != null && handle.getnResult() == 256) {
                        // One handle and then completion, so doOnNext in loginDevice2 runs at most
                        // once per login.
                        emitter.onNext(handle)
                        emitter.onComplete()
                    } else {
                        if (handle == null) {
                            emitter.onError(CameraException(-257))
                        } else {
                            // Any result other than 256 is passed on unchanged; for example, -261
                            // becomes the password-error alert.
                            emitter.onError(CameraException(handle.getnResult()))
                        }
                    }
                }
            })
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Any exception from building or showing the dialog is swallowed here. The OK button only
     * closes the dialog.
     */
    private fun showAlert(title: String, msg: String) {
        try {
            AlertDialog.Builder(activity).apply {
                setTitle(title)
                setMessage(msg)
                setPositiveButton(getString(R.string.tips_ok)) { _, _ -> }
            }.show()
        } catch (e: Exception) {

        }
    }

}
