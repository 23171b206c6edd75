/*
 * Fetches the member list through the socket API call named get_user_list, sending an empty object
 * as the payload; the constants are member level codes.
 */
package com.belnovio.smarthome.socketapi.member

import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.member.MemberResult
import io.reactivex.Observable

object MemberApi : SocketApi() {

    const val LEVEL_SYSTEM_MANAGER = "1"//系统管理员
    const val LEVEL_TEMPORARY_MANAGER = "2"//临时管理员
    const val LEVEL_MEMBER = "3"//成员
    const val LEVEL_EXPERIENCE_USER = "4"// 体验用户

    fun getMemberList(): Observable<MemberResult> = fetch<MemberResult>(Any())

    override val api: String = "get_user_list"
}
