/*
 * Member list of a gateway, Serializable together with each entry.
 */
package com.belnovio.smarthome.bean.member

import java.io.Serializable

/**
 * 网关成员列表
 */
class MemberResult : Serializable {
    var auth_list: ArrayList<AuthListBean> = arrayListOf()

    /**
     * One member, identified by union_id, with level and authorization time as strings.
     */
    class AuthListBean : Serializable {
        var union_id: String = ""
        var user_name: String = ""
        var pic: String = ""
        var level: String = ""
        var auth_time: String = ""
    }
}
