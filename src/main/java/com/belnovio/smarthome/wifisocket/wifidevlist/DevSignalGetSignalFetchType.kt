/*
 * Subclassing TypeToken keeps ArrayList<DevSignalInfo> available at runtime as a Gson Type.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.device.DevSignalInfo

class DevSignalGetSignalFetchType : TypeToken<ArrayList<DevSignalInfo>>()
