/*
 * Scans a QR code with the camera or from a cropped gallery image, then handles the decoded text
 * according to its type. Music and Wi-Fi device codes go to their own add calls. Gateway, app and
 * MAC codes add a gateway serial number, switch to it, update the cached home and notify
 * listeners. The scanner view is set up only after the camera permission is granted. Gallery
 * decoding runs on an IO thread and sends any non-empty result to the same handler the camera
 * uses, and lifecycle callbacks start and stop the camera.
 */
package com.belnovio.smarthome.module.scan.share

import android.Manifest
import android.os.Bundle
import android.os.Vibrator
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener
import cn.finalteam.rxgalleryfinal.utils.Logger
import cn.talrarix.sourdough.etc.ALog

import com.blankj.utilcode.utils.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.model.AspectRatio
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.EditTextDialog
import com.belnovio.smarthome.bean.gateway.AddSnResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.DeviceFragment
import com.belnovio.smarthome.socketapi.gateway.GatewayApi
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.norvezo.kdroid.kandy.etc.toast


class QRcodeActivity : BaseActivity() ,QRCodeView.Delegate {
    /**
     * Looked up from the activity layout in onCreate, then replaced by the freshly inflated
     * scanner once the camera permission is granted.
     */
    private var vQRzxing: ZXingView? = null
    /**
     * Local record of the flashlight state, starting off and flipped after each tap.
     */
    private var  isLight = false
    /**
     * Empty until a scan's add call succeeds; the switch success handler and the rename dialog
     * both read it.
     */
    var currentSn:String = ""
    /**
     * Built on first use. On confirm it renames gateway currentSn, copies the new name into the
     * cached gateway info, writes that info back and closes the screen; on failure the screen
     * stays open.
     */
    private val editSnDialog by lazy {
        EditTextDialog(this,"","加入网关,可修改名称"){ name->
            GatewayApi.editGwName(currentSn,name).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        showToast("修改成功")
                        var gwInfo = UserHomeCache.gatewayInfo
                        gwInfo?.let { it.gw_info.gw_name = name }
                        UserHomeCache.gatewayInfo = gwInfo
                        finish()
                    }, { showToast("修改失败") })
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)
        vQRzxing = findViewById(R.id.vQRzxingView) as ZXingView
        // requestEach emits one result per permission, but each branch reacts only to CAMERA;
        // storage and vibrate results do nothing here.
        RxPermissions(this)
                .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
                .subscribe { permission ->
                    when {
                        permission.granted -> when(permission.name){
                            Manifest.permission.CAMERA->{
                                // Must run before initliaze, because it swaps vQRzxing for the
                                // newly inflated view that initliaze then wires and starts.
                                initZXingView()
                                initliaze()
                            }
                        }
                        permission.shouldShowRequestPermissionRationale -> when (permission.name) {
                            Manifest.permission.CAMERA -> toast(resources.getString(R.string.permission_camera_jue))
                        }
                        else -> when (permission.name) {
                            Manifest.permission.CAMERA ->toast(resources.getString(R.string.permission_camera_no))
                        }
                    }
                }
    }

    private fun initliaze() {
        vQRzxing!!.setDelegate(this)
        findViewById<LinearLayout>(R.id.vOpenLight).setOnClickListener {
            if (!isLight) {
                vQRzxing!!.openFlashlight()
            } else {
                vQRzxing!!.closeFlashlight()
            }
            isLight = !isLight
        }
        findViewById<TextView>(R.id.vPhoto).setOnClickListener { selectDrawable() }
        vQRzxing!!.startCamera()
        vQRzxing!!.startSpotAndShowRect()
    }

    private fun initZXingView() {
        // Clearing the container first keeps repeated grants from stacking scanner views.
        findViewById<LinearLayout>(R.id.zxingLayout).removeAllViews()
        layoutInflater.inflate(R.layout.scan_qr_code, findViewById(R.id.zxingLayout) as LinearLayout)
        vQRzxing = findViewById<LinearLayout>(R.id.zxingLayout).findViewById(R.id.vQRzxing) as ZXingView
    }

    /**
     * Restarts the camera and recognition that onStop shut down.
     */
    override fun onRestart() {
        super.onRestart()
        vQRzxing!!.startCamera()
        vQRzxing!!.startSpotAndShowRect()
    }

    override fun onStop() {
        vQRzxing!!.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        // Clears this screen's crop listener from the shared listener instance so it no longer
        // points at a destroyed activity.
        RxGalleryListener.getInstance().setRadioImageCheckedListener(null)
        vQRzxing!!.onDestroy()
        super.onDestroy()
    }

    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 ms.
        vibrator.vibrate(200)
    }

    override fun onScanQRCodeSuccess(result: String) {
        ALog.i("扫描结果：" + result)
        vibrate()
        // Stops recognition so no further results arrive while the request runs; only the error
        // branch turns it back on.
        vQRzxing!!.stopSpot()

        var type = QrCodeUrl(result).type()
        // A null type means the text matched no known QR type.
        if (type==null){
            showToast("无法识别该设备类型")
            return
        }
        // Music and Wi-Fi device codes return early and never reach the gateway switch below.
        when(type){
            QrCodeUrl.VALUE_MUSIC->{
                scanMusic(result)
                return
            }
            QrCodeUrl.VALUE_SHARE_WIFI_DEVICE->{
                scanAddWifiDevice(result)
                return
            }
        }
        // Unknown types get an observable that fails at once
        var addSnOb = when(type){
            QrCodeUrl.VALUE_GATEWAY_PT->GatewayApi.scanGwAddSn(result)
            QrCodeUrl.VALUE_APP->GatewayApi.scanAppAddSn(result)
            QrCodeUrl.VALUE_GATEWAY_MAC->GatewayApi.scanAiAddSn(result)
            else->Observable.create<AddSnResult> { it.onError(IllegalArgumentException(type)) }
        }

        // The serial number is stored before switching so the success handler and rename dialog
        // can use it; the value emitted downstream is the switch result, which supplies gw_info
        // and user_info.
        addSnOb.flatMap {
            currentSn = it.sn;
            GatewayApi.switchSn(it.sn)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ToastUtils.showShortToast("加入网关:"+it.gw_info.gw_name)
                    // The safe calls skip any emitter that is not set.
                    DeviceFragment.switchSnObservableEmitter?.onNext(true)
                    UserHomeCache.switchGateway(it, currentSn)
                    MainActivity.chooseSnObservableEmitter?.onNext(true)
                    // Levels "1" and "2" get the rename dialog filled in with the current gateway
                    // name; any other level closes the screen at once.
                    when(it.user_info.level){
                        "1","2"->{
                            editSnDialog.vName.setText(it.gw_info.gw_name)
                            editSnDialog.dialog.show()
                        }
                        else->{ finish() }
                    }
                }, { e ->
                    showToast(if (e is IllegalArgumentException) "无法识别该设备类型" else "加入网关失败")
                    // Resumes recognition so the user can scan again after a failed add.
                    vQRzxing!!.startSpotAndShowRect()
                })


    }

    private fun scanMusic(result: String) {
        GatewayApi.scanMusicGiveSn(result).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            showToast("添加背景音乐成功")
            finish()
        }, { showToast("添加背景音乐失败") })
    }

    private fun scanAddWifiDevice(result: String) {
        WIfiDevListApi.ScanAddDevice(result).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showToast("添加设备成功")
                    finish()
                }, { showToast("添加设备失败") })
    }


    override fun onScanQRCodeOpenCameraError() {
        ToastUtils.showShortToast(resources.getString(R.string.main_hone_popmenu_scan_open_camera_error))
    }

    /**
     * Picks one image without cropping and decodes its original path off the main thread; a null
     * decode is sent as an empty string, which the handler treats as a failure.
     */
    private fun openPhoto(){
        RxGalleryFinalApi.openRadioSelectImage(this,object : RxBusResultDisposable<ImageRadioResultEvent>(){
            override fun onEvent(t: ImageRadioResultEvent) {
                var uri = t.result.originalPath
                Observable.create<String> { emitter ->
                    val result = QRCodeDecoder.syncDecodeQRCode(uri)
                    if (result != null) {
                        emitter.onNext(result)
                    } else {
                        emitter.onNext("")
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { s->if (s.isNotEmpty()){ onScanQRCodeSuccess(s) }else{ showToast("二维码解析失败") } }.subscribe()
            }
        },true)
    }

    /**
     * Brightness changes are ignored.
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    /**
     * Opens a single-image gallery with a square crop. The subscriber's onEvent is empty, so the
     * decoded result arrives only through the crop listener registered next.
     */
    private fun selectDrawable() {
        RxGalleryFinal
                .with(this)
                .imageLoader(ImageLoaderType.GLIDE)
                .image()
                .radio()
                .cropAspectRatioOptions(0, AspectRatio("3:3", 3f, 3f))
                .crop()
                .subscribe(object : RxBusResultDisposable<ImageRadioResultEvent>() {
                    override fun onEvent(imageRadioResultEvent: ImageRadioResultEvent) {

                    }

                }).openGallery()
        // Each call replaces the listener on the shared instance, and onDestroy clears it.
        RxGalleryListener.getInstance().setRadioImageCheckedListener(object : IRadioImageCheckedListener {
            override fun cropAfter(t: Any) {
                Logger.i("裁剪完成")
                // The crop result is turned into a path string with toString and decoded on an IO
                // thread, using the same empty-string failure rule as openPhoto.
                var uri =  t.toString()
                Observable.create<String> { emitter ->
                    val result = QRCodeDecoder.syncDecodeQRCode(uri)
                    if (result != null) {
                        emitter.onNext(result)
                    } else {
                        emitter.onNext("")
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { s-> if (s.isNotEmpty()){onScanQRCodeSuccess(s) }else{ showToast("二维码解析失败") } }.subscribe()
            }

            override fun isActivityFinish(): Boolean {
                Logger.i("返回false不关闭，返回true则为关闭")
                return true
            }
        })
    }

}
