/*
 * Gate screen: the next button opens AddCameraPromptActivity, and the check box turns that button
 * on or off.
 */
package com.belnovio.smarthome.module.camera.add

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity

class CameraPromptActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener,
    View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_prompt)

        // The button follows the box only after the box changes; until then its enabled state
        // comes from the layout.
        findViewById<CheckBox>(R.id.vPromptCheckBox).setOnCheckedChangeListener(this)
        findViewById<Button>(R.id.btnWifiNext).setOnClickListener(this)
    }

    /**
     * Only the next button is registered, so every click goes straight to the prompt screen
     * without checking the view.
     */
    override fun onClick(v: View?) {
        val intent = Intent()
        intent.setClass(this, AddCameraPromptActivity::class.java)
        startActivity(intent)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val nextButton = findViewById<Button>(R.id.btnWifiNext)
        nextButton.isEnabled = isChecked
    }
}
