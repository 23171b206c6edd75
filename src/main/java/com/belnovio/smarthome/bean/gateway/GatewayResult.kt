/*
 * One gateway's sn, name, id and type, with signal null until set.
 */
package com.belnovio.smarthome.bean.gateway

/**
 * getSn 返回的网关列表项；signal 在本地查询后填入
 */
class GatewayResult {
    var sn: String = ""
    var gwName: String = ""
    var gwId: String = ""
    var type: String = ""
    var signal: GatewaySignal? = null
}
