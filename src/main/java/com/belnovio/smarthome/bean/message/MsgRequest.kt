/*
 * Message query by type and time, with an id, all strings.
 */
package com.belnovio.smarthome.bean.message

/**
 * 查询消息
 */
class MsgRequest {
    var msg_type: String = ""
    var msg_time: String = ""
    var id: String = ""
}
