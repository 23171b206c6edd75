/*
 * Gson TypeToken capturing only Any, used by WifiLightOpenParser.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken

class WifiLightOpenType : TypeToken<Any>()
