/*
 * A Gson TypeToken that captures plain Any for EditBindParser to parse into.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken

class EditBindParserType : TypeToken<Any>()
