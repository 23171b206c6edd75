/*
 * Captures Any as the Gson target type that IntoNetIntoFetch parses into.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken

class IntoNetIntoFetchType : TypeToken<Any>()
