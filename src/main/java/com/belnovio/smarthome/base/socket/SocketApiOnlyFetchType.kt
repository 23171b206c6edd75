/*
 * Declares a named TypeToken subclass whose captured target type is Any.
 */
package com.belnovio.smarthome.base.socket

import com.google.gson.reflect.TypeToken

class SocketApiOnlyFetchType : TypeToken<Any>()
