/*
 * Sends one open or close command to a list of devices through the roomDevCmd socket API.
 */
package com.belnovio.smarthome.socketapi.room

import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi

object RoomDevCmdApi : SocketApi() {

    /**
     * These are the cmd values passed to allOpenClose.
     */
    const val OPEN = "1"
    const val CLOSE = "0"

    override val api: String = "roomDevCmd"

    fun allOpenClose( dev_id_list: List<String>, cmd: String ){
        send(hashMapOf( "dev_id_list" to dev_id_list,
            "cmd" to cmd )).subscribe(RxSafeObserver())
        fetch<Any>()
    }

}
