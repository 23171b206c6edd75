/*
 * Gates device setup behind a checkbox: the next button is enabled only while the box is checked.
 * Tapping it opens WiFiConfigurationActivity and closes this screen. The activity listens to both
 * views itself.
 */
package com.belnovio.smarthome.module.wifi

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start

import kotlinx.android.synthetic.main.activity_wifi_front_part.*

/**
 * 添加设备前置页面
 */
class WiFiFrontPartActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_front_part)
        initView()

    }

    private fun initView() {
        vWifiCheckBox.setOnCheckedChangeListener(this)
        btnWifiNext.setOnClickListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        btnWifiNext.isEnabled = isChecked
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.btnWifiNext) {
            // 下一页
            WiFiConfigurationActivity::class.start(this)
            // Finishing here means leaving the configuration screen does not return to this page.
            finish()
        }
    }
}
