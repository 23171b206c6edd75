/*
 * A Gson TypeToken that captures plain Any as the Type AddBindAddParser parses into.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken

class AddBindAddParserType : TypeToken<Any>()
