/*
 * Subclassing TypeToken keeps ArrayList<String> available at runtime as a Gson Type.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken

class DevicePicGetDevPicFetchType : TypeToken<ArrayList<String>>()
