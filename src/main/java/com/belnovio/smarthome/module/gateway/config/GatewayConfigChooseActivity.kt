/*
 * Offers four ways to configure a gateway. Two rows open the QR code scanner, one opens the
 * checklist help page, and the super AI row opens Wi-Fi super configuration only when the cached
 * home gateway has a supported type.
 */
package com.belnovio.smarthome.module.gateway.config

import android.os.Bundle
import android.widget.RelativeLayout

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.scan.share.QRcodeActivity
import com.belnovio.smarthome.module.wifi.WiFiSuperConfigurationActivity

class GatewayConfigChooseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_config_list)
        initialize()
    }

    private fun initialize() {

        findViewById<RelativeLayout>(R.id.layoutSimple).setOnClickListener {
            QRcodeActivity::class.start(this)
        }

        findViewById<RelativeLayout>(R.id.layoutSmart).setOnClickListener {
            GatewayConfigHelpOneActivity::class.start(this)
        }

        findViewById<RelativeLayout>(R.id.layoutAI).setOnClickListener {
            QRcodeActivity::class.start(this)
        }

        findViewById<RelativeLayout>(R.id.layoutSuperAI).setOnClickListener {
            val gatewayInfo = UserHomeCache.gatewayInfo
            // A missing gateway info, gw_info or type becomes an empty string, which falls through
            // to the toast below.
            val type = gatewayInfo?.gw_info?.type ?: ""
            //网关超级AI配置
            if (type == "11" || type == "12") {
                WiFiSuperConfigurationActivity.startActivity(this, type, "")
            } else {
                showToast(R.string.super_ai_tips)
            }
        }

    }
}
