/*
 * Captures ArrayList<BindInfoMode> as a runtime Type so the element class survives generic
 * erasure.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.bind.BindInfoMode

class BindDevListGetListParserType : TypeToken<ArrayList<BindInfoMode>>()
