/*
 * List-update notice with type, version and device id; result carries a firmware upgrade status
 * and mac.
 */
package com.belnovio.smarthome.bean.notify

/**
 * 列表更新通知
 */
class NotifyResult {
    var type: String = ""
    var ver: String = ""
    var dev_id: String = ""
    var result: OtaResult = OtaResult()

    /**
     * 固件升级结果
     */
    class OtaResult {
        var status: String = ""
        var mac: String = ""
    }
}
