/*
 * Behaves like WifiDeviceAdapter, but shows a home-specific layout when the device list is empty.
 */
package com.belnovio.smarthome.wifisocket.adapter

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo

import java.util.ArrayList

class WifiHomeDeviceAdapter(list: ArrayList<LocalDevInfo>) : WifiDeviceAdapter(list) {
     override var setNullDateLayout = R.layout.adapter_device_home_item_null
}
