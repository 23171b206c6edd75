/*
 * Subclassing TypeToken keeps ArrayList<BindInfoMode> available at runtime as a Gson Type.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.bind.BindInfoMode

class BindDevListGetListFetchType : TypeToken<ArrayList<BindInfoMode>>()
