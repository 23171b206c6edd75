/*
 * Captures WifiDevListResult as a Gson TypeToken so that its full type survives erasure for
 * deserialization.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.wifisocket.bean.WifiDevListResult

class WifiDevListFetchToken : TypeToken<WifiDevListResult>()
