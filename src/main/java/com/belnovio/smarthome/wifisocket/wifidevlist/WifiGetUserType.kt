/*
 * Gson TypeToken subclass that captures WifiUserListResult as the parse target.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.wifisocket.bean.WifiUserListResult

class WifiGetUserType : TypeToken<WifiUserListResult>()
