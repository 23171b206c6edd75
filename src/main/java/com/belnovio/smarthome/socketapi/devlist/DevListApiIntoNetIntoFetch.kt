package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

/**
 * Parses a reply string with the Gson type held by IntoNetType, so callers
 * receive a plain Any with no fixed shape.
 */
object DevListApiIntoNetIntoFetch : Function1<String, Any> by { Json.parse<Any>(it, IntoNetType().type) }
