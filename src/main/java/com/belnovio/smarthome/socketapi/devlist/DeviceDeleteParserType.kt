/*
 * A Gson TypeToken that captures plain Any for DeviceDeleteParser to parse into.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken

class DeviceDeleteParserType : TypeToken<Any>()
