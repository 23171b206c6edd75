/*
 * Wraps the sub-gateway list, which starts empty rather than null.
 */
package com.belnovio.smarthome.bean.gateway

/**
 * 子网关列表
 */
class ChildGatewayInfo {
    var list: List<ChildGatewayResult> = arrayListOf()
}
