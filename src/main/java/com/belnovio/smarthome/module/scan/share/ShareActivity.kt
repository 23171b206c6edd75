/*
 * Shows a QR code for sharing either the Zigbee gateway or a single Wi-Fi device, chosen by the
 * "type" extra that startActivity sets. onCreate requests a share code on an IO thread. Back on
 * the main thread, it draws the code's rand_code into a 480x480 bitmap and sets a matching
 * caption. The Wi-Fi path also shows an auth-manager link that opens AuthManagerActivity for the
 * same device. Errors from either request are dropped, so the screen stays as laid out.
 */
package com.belnovio.smarthome.module.scan.share

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.talrarix.sourdough.etc.QRCodeUtil

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.gateway.ShareResult
import com.belnovio.smarthome.socketapi.gateway.GatewayApi
import com.belnovio.smarthome.utils.ConstantUtils
import com.belnovio.smarthome.wifisocket.activity.AuthManagerActivity
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ShareActivity : BaseActivity() {
    /**
     * Filled from the DEVICE_ID extra. Only the Wi-Fi branch reads it.
     */
    private var devId: String? = null
    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        val vTitle = findViewById<TextView>(R.id.vTitle)
        vTitle.text = getString(R.string.main_hone_popmenu_share)

        findViewById<ImageView>(R.id.vReturn)
                .setOnClickListener { finish() }
        devId = intent.getStringExtra(DEVICE_ID)
        type = intent.getStringExtra(TYPE)
        // Any type other than ZIGBEE_SHARE or WIFI_SHARE requests no code and wires nothing beyond
        // the title and the back button.
        if (type == ConstantUtils.ZIGBEE_SHARE) {
            val vAuthManager = findViewById<TextView>(R.id.vAuthManager)
            vAuthManager.visibility = View.GONE
            // The gateway request takes no device id, so devId is ignored on this path.
            GatewayApi.shareSn()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<ShareResult> { result ->
                        val bitmap = QRCodeUtil.createQRCodeBitmap(result.rand_code, 480, 480)
                        findViewById<ImageView>(R.id.vScanCode).setImageBitmap(bitmap)
                        val vShare_text = findViewById<TextView>(R.id.vShare_text)
                        vShare_text.text = getString(R.string.share_user_id)
                    }, Consumer<Throwable> { })

        } else if (type == ConstantUtils.WIFI_SHARE) {
            val vAuthManager = findViewById<TextView>(R.id.vAuthManager)
            vAuthManager.visibility = View.VISIBLE
            findViewById<TextView>(R.id.vAuthManager).text = getString(R.string.device_auth_manager)
            // Without a dev_id extra, no code is requested and the QR image keeps its layout
            // state.
            devId?.run {
                WIfiDevListApi.DeviceSharCode(devId!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<ShareResult> {
                            result ->
                            val bitmap = QRCodeUtil.createQRCodeBitmap(result.rand_code, 480, 480)
                            findViewById<ImageView>(R.id.vScanCode).setImageBitmap(bitmap)
                            val vShare_text = findViewById<TextView>(R.id.vShare_text)
                            vShare_text.text = getString(R.string.share_device_auth)

                        }, Consumer<Throwable> { })
            }
            // The click checks devId again, so with no id the link does nothing.
            findViewById<TextView>(R.id.vAuthManager).setOnClickListener {
                devId?.run { AuthManagerActivity.startActivity(this@ShareActivity, devId!!) }
            }
        }
    }

    companion object {

        private const val DEVICE_ID = "dev_id"
        private const val TYPE = "type"

        /**
         * For a code to load, type must equal ConstantUtils.ZIGBEE_SHARE or WIFI_SHARE. In the
         * Zigbee case, deviceId is stored but never used.
         */
        fun startActivity(context: Context, deviceId: String, type: String) {
            ShareActivity::class.start(context) {
                putExtra(DEVICE_ID, deviceId)
                putExtra(TYPE, type)
            }
        }
    }
}
