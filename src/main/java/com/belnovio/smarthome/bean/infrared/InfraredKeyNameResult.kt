/*
 * Wraps a two-level map in which each string key holds its own string-to-Any map.
 */
package com.belnovio.smarthome.bean.infrared

import java.util.HashMap

class InfraredKeyNameResult(val list: HashMap<String, HashMap<String, Any>>)
