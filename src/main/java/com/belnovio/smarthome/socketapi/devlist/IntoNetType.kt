/*
 * A Gson TypeToken that captures plain Any as a Type for untyped JSON parsing.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken

class IntoNetType : TypeToken<Any>()
