/*
 * A Gson TypeToken that captures plain Any for DeleteBindDeleteParser to parse into.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken

class DeleteBindDeleteParserType : TypeToken<Any>()
