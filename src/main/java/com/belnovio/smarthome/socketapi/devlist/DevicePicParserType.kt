/*
 * Captures ArrayList<String> as a runtime Type for DevicePicParser's JSON parsing.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken

class DevicePicParserType : TypeToken<ArrayList<String>>()
