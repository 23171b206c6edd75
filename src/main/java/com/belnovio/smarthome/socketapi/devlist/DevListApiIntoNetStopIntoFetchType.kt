/*
 * Gson TypeToken of Any, which the stop parser passes to Json.parse.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken

class DevListApiIntoNetStopIntoFetchType : TypeToken<Any>()
