/*
 * Captures Any as the Gson target type that AddBindAddFetch parses into.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken

class AddBindAddFetchType : TypeToken<Any>()
