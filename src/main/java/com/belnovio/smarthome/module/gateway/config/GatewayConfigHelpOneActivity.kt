/*
 * Shows a gateway configuration help page whose Next button continues to ConnectGatewayApActivity
 * only after the user ticks its confirmation checkbox.
 */
package com.belnovio.smarthome.module.gateway.config

import android.os.Bundle
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity

class GatewayConfigHelpOneActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_config)
        initialize()
    }

    private fun initialize() {
        findViewById<RelativeLayout>(R.id.layoutCheck).setOnClickListener {
            // Tapping anywhere on the row flips the checkbox, so the whole row acts as its toggle.
            findViewById<CheckBox>(R.id.vChoose).isChecked = !findViewById<CheckBox>(R.id.vChoose).isChecked
        }
        findViewById<TextView>(R.id.vNext).setOnClickListener {
            if (findViewById<CheckBox>(R.id.vChoose).isChecked) {
                ConnectGatewayApActivity.start(this)
            } else {
                // When the box is unchecked, the user stays on this page and is asked to tick it.
                showToast("请勾选")
            }
        }
    }

}
