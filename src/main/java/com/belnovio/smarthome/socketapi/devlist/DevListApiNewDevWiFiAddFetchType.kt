/*
 * Gson TypeToken that captures AddWiFiResult for the Wi-Fi add reply parser.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.device.AddWiFiResult

class DevListApiNewDevWiFiAddFetchType : TypeToken<AddWiFiResult>()
