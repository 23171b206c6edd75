/*
 * Holds a gateway's signal strength as a string value.
 */
package com.belnovio.smarthome.bean.gateway

/**
 * 网关信号强度
 */
class GatewaySignal {
    var value: String = ""
}
