/*
 * Captures ArrayList<DevModifyInfo> as a runtime Type so Gson knows each element's class.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.device.DevModifyInfo

class DeviceModifyParserType : TypeToken<ArrayList<DevModifyInfo>>()
