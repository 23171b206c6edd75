/*
 * Works the same as the device adapter but shows a home-specific layout when the list is empty.
 */
package com.belnovio.smarthome.module.device.adapter

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo

import java.util.ArrayList

class HomeDeviceAdapter(list: ArrayList<LocalDevInfo>) : DeviceAdapter(list) {
    override var setNullDateLayout = R.layout.adapter_device_home_item_null
}
