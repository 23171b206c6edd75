/*
 * A Gson TypeToken for Any, supplying the type used by SuperWifiJsonParser.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken

class SuperWifiTypeToken: TypeToken<Any>()
