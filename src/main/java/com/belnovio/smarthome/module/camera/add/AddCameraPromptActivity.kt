/*
 * Offers three ways to put a camera on the network and opens a different screen for each. All
 * three text views share this activity as their click listener, and onClick dispatches on the
 * clicked view's id.
 */
package com.belnovio.smarthome.module.camera.add

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.module.camerav380.add.V380NetworkAccessActivity

class AddCameraPromptActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_camera_prompt)

        findViewById<TextView>(R.id.hotspotView).setOnClickListener(this)
        findViewById<TextView>(R.id.wifiConnectionRout).setOnClickListener(this)
        findViewById<TextView>(R.id.wifiConnection).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // hotspotView opens WifiHotspotConnectionActivity, wifiConnection opens
        // V380NetworkAccessActivity and wifiConnectionRout opens ActivityGuideDeviceWifiConfig.
        // Any other id does nothing, and no extras are passed to any of the three screens.
        when (v!!.id) {
            R.id.hotspotView -> {
                val intent = Intent()
                intent.setClass(this, WifiHotspotConnectionActivity::class.java)
                startActivity(intent)
            }
            R.id.wifiConnection -> {
                val intent = Intent()
                intent.setClass(this, V380NetworkAccessActivity::class.java)
                startActivity(intent)
            }
            R.id.wifiConnectionRout -> {
                val intent = Intent()
                intent.setClass(this, ActivityGuideDeviceWifiConfig::class.java)
                startActivity(intent)
            }
        }
    }
}
