/*
 * Holds the user id from that reply, empty until parsed.
 */
package com.belnovio.smarthome.wifisocket.bean

/**
 * identify_wifi 的返回
 */
class WifiIdentifyResult {
    var user_id: String = ""
}
