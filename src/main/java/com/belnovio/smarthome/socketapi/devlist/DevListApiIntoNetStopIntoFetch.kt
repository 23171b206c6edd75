/*
 * Parses a reply string into an untyped Any, using a TypeToken of Any.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object DevListApiIntoNetStopIntoFetch : Function1<String, Any> by { Json.parse<Any>(it, DevListApiIntoNetStopIntoFetchType().type) }
