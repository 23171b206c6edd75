/*
 * Switches the home security mode by sending a "switchSecuModel" request that carries one of the
 * mode codes declared below. The switch is fire-and-forget: the request is sent and nothing is
 * returned to the caller.
 */
package com.belnovio.smarthome.socketapi.defense

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.denfense.DefenseSwitchResquest
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * @description 设防模式切换 <br></br>
 */
object DefenseSwitchModelApi:SocketApi() {

    override val api: String = "switchSecuModel"

    /**
     * 在家模式
     */
    const val AT_HOME_MODE = "0101";

    /**
     * 离家模式
     */
    const val LEAVE_HOME_MODE = "0102";

    /**
     * 撤防模式
     */
    const val CANCEL_DEFENSE_MODE = "0103";

    /**
     * 自定义模式
     */
    const val CUSTOM_DEFENSE_MODE = "0104";

    /**
     * Any string is accepted and sent unchanged, so callers are expected to pass one of the mode
     * constants above.
     */
    fun switch(model: String) {
        val resquest = DefenseSwitchResquest()
        resquest.mode = model
        // The send outcome goes to RxSafeObserver, and no success or failure reaches the caller.
        send(resquest).subscribe(RxSafeObserver())
        Observable.create(observableEmitter())
            .map { return@map Json.parse<Any>(it, object : TypeToken<Any>() {}.type) }
            .subscribeOn(Schedulers.io())
    }
}
