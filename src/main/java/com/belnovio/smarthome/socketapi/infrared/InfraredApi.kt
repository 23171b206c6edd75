/*
 * Wraps the infrared-device socket routes: sending commands, looking up brands and models, adding
 * devices, learning keys and managing key names. Each nested object extends SocketApi, names its
 * route in api, puts its parameters into a map and returns the Observable from fetch, typed to the
 * reply it expects. CodeMaker works differently: it registers a SocketReceiver with
 * SocketApiManager before sending, then turns both replies and errors into IPair items. The
 * top-level functions only forward to these objects.
 */
package com.belnovio.smarthome.socketapi.infrared

import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.infrared.BrandTypeResult
import com.belnovio.smarthome.bean.infrared.CodeMakerBean
import com.belnovio.smarthome.bean.infrared.InfraredKeyNameResult
import com.belnovio.smarthome.bean.infrared.InfraredStudyResult
import com.belnovio.smarthome.bean.infrared.SmartBrandLibResult
import com.belnovio.smarthome.bean.infrared.SmartBrandResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object InfraredApi {

    /**
     * Sends a control command to an infrared device. The command goes inside a nested dev_cmd map.
     */
    object Cmd : SocketApi() {
        override val api = "hw_dev_cmd"

        /**
         * The dev_cmd entry depends on the device type. If getDeviceType1 returns "05" and
         * dev_type equals AIR_CONDITIONER.id, the result is {"cmd": cmdStr}. Any other "05" type
         * gets {"key": cmdStr}.
         */
        fun cmd(mac: String, lid: String, dev_id: String, dev_type: String, cmdStr: String): Observable<Any> {
            val deviceType1 = DeviceEnum.getDeviceType1(dev_type)
            // LinkedHashMap keeps the keys in the order they are put, so the parameters come out
            // in the order written here.
            val param = LinkedHashMap<String, Any>()
            param["mac"] = mac
            param["lid"] = lid
            param["dev_id"] = dev_id
            param["dev_type"] = dev_type
            val cmd = LinkedHashMap<String, Any>()
            // For any other deviceType1, dev_cmd is sent as an empty map and cmdStr is dropped.
            if (deviceType1 == "05") {
                if (dev_type == DeviceEnum.AIR_CONDITIONER.id) {
                    cmd["cmd"] = cmdStr
                } else {
                    cmd["key"] = cmdStr
                }
            }
            param["dev_cmd"] = cmd
            return fetch<Any>(param)
        }
    }

    object GetBrand : SocketApi() {
        override val api = "get_brand"
        /**
         * The route's parameter is named "type", not "dev_type".
         */
        fun getList(dev_type: String): Observable<List<String>> {
            val param = LinkedHashMap<String, Any>()
            param["type"] = dev_type
            return fetch<List<String>>(param)
        }
    }

    object GetModel : SocketApi() {
        override val api = "get_model"
        /**
         * Sends both brand and type, so models are listed for one brand within one device type.
         */
        fun getList(brand: String, dev_type: String): Observable<List<BrandTypeResult>> {
            val param = LinkedHashMap<String, Any>()
            param["brand"] = brand
            param["type"] = dev_type
            return fetch<List<BrandTypeResult>>(param)
        }
    }

    object AddInfrarednDev : SocketApi() {
        override val api = "add_hw_dev"

        /**
         * Every argument, is_hide included, is sent as a string under a key with the same name.
         */
        fun add(dev_name: String, room_id: String, dev_type: String, mac: String, brand: String, model: String, lid: String, is_hide: String): Observable<Any> {
            val param = LinkedHashMap<String, Any>()
            param["dev_name"] = dev_name
            param["room_id"] = room_id
            param["dev_type"] = dev_type
            param["mac"] = mac
            param["brand"] = brand
            param["model"] = model
            param["lid"] = lid
            param["is_hide"] = is_hide
            return fetch<Any>(param)

        }
    }

    object SmartBrand : SocketApi() {
        override val api: String = "get_kt_brand"

        fun getSmartBrandList(): Observable<List<SmartBrandResult>> {
            // Passes a bare Any() instead of a map, so no named parameters are given.
            return fetch<List<SmartBrandResult>>(Any())
        }
    }

    object SmartBrandCount : SocketApi() {
        override val api = "get_lid_by_brand"

        /**
         * The only parameter is the brand id; the result type comes from the reply.
         */
        fun getSmartBrandCount(brandId: String): Observable<SmartBrandLibResult> {
            val param = LinkedHashMap<String, Any>()
            param["brand_id"] = brandId
            return fetch<SmartBrandLibResult>(param)
        }
    }

    object CodeMaker : SocketApi() {
        override val api = "one_key_code"

        /**
         * Unlike fetch-based calls, errors reach the subscriber as an IPair whose e and errorData
         * are set. Successful replies fill data instead.
         */
        fun code(mac: String, dev_type: String): Observable<IPair<ArrayList<CodeMakerBean>>> {
            val param = LinkedHashMap<String, Any>()
            param["mac"] = mac
            param["dev_type"] = dev_type
            // The request goes out when the returned Observable is subscribed, right after the
            // receiver that catches the reply is registered.
            // Errors are delivered as an IPair through onNext instead of terminating the stream
            return Observable.create<IPair<ArrayList<CodeMakerBean>>> { em ->
                val socketReceiver = object : SocketReceiver {
                    override val route = api
                    // Holds a reference to this anonymous receiver so both callbacks can
                    // unregister it by the same reference.
                    private val receiver = this
                    override fun onReceiver(data: String) {
                        // Unregisters first, so only the first reply on this route reaches this
                        // emitter. Later replies are not delivered to it.
                        SocketApiManager.removeReceiver(receiver)
                        val result = IPair<ArrayList<CodeMakerBean>>()
                        // The TypeToken carries the full ArrayList<CodeMakerBean> type, which a
                        // plain class reference would lose to erasure.
                        val type = object : TypeToken<ArrayList<CodeMakerBean>>() {}.type
                        result.data = Json.parse<ArrayList<CodeMakerBean>>(data, type)
                        em.onNext(result)
                    }

                    override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                        SocketApiManager.removeReceiver(receiver)
                        val result = IPair<ArrayList<CodeMakerBean>>()
                        result.e = e
                        val type = object : TypeToken<HashMap<String, Any>>() {}.type
                        // Error payloads are parsed as a generic string-keyed map, not as the bean
                        // list.
                        result.errorData = Json.parse<HashMap<String, Any>>(data, type)
                        em.onNext(result)
                        // The IPair is emitted before the application-wide error handler runs.
                        BaseApplication.instance.handleHttpError(e)
                    }
                }
                // The receiver is registered before send, so a reply cannot arrive while nothing
                // is listening.
                SocketApiManager.addReceiver(socketReceiver)
                // Disposing the subscription removes the receiver, so it does not stay registered
                // after the subscriber leaves.
                em.setCancellable { SocketApiManager.removeReceiver(socketReceiver) }
                // The Observable from send is only subscribed through RxSafeObserver; the payload
                // comes through the receiver above.
                send(param).subscribe(RxSafeObserver())
            }
                    .subscribeOn(Schedulers.io())
        }
    }

    object StudyKey : SocketApi() {
        override val api = "cmd_study_hw"

        /**
         * Asks the device identified by mac to learn the signal for the named key of dev_id.
         */
        fun studyKey(mac: String, dev_id: String, key: String): Observable<InfraredStudyResult> {
            val param = LinkedHashMap<String, Any>()
            param["mac"] = mac
            param["dev_id"] = dev_id
            param["key"] = key
            return fetch<InfraredStudyResult>(param)
        }
    }

    object CancelStudy : SocketApi() {
        override val api = "cmd_cancel_study_hw"

        /**
         * Uses a plain HashMap, which is harmless here because there is only one key.
         */
        fun cancel(mac: String): Observable<Any> {
            val param = HashMap<String, Any>()
            param["mac"] = mac
            return fetch<Any>(param)
        }
    }

    @Deprecated("弃用")
    object CommitStudyKey : SocketApi() {
        override val api = "add_hw_code"

        /**
         * All six values are sent as strings under keys with the same names.
         */
        fun commit(code: String, lid: String, key: String, brand: String, model: String, type: String): Observable<Any> {
            val param = LinkedHashMap<String, Any>()
            param["code"] = code
            param["lid"] = lid
            param["key"] = key
            param["brand"] = brand
            param["model"] = model
            param["type"] = type
            return fetch<Any>(param)
        }
    }

    object StudyedKey: SocketApi(){
        override val api = "get_studyed_key"

        /**
         * Looks up by lid alone and expects a list of strings.
         */
        fun getList(lid: String): Observable<ArrayList<String>>{
            val param = LinkedHashMap<String,Any>()
            param["lid"] = lid
            return fetch<ArrayList<String>>(param)
        }
    }

    object EditKeyName: SocketApi(){
        override val api = "edit_key_name"

        /**
         * The whole name map is nested as the value of "list", beside dev_id.
         */
        fun editKeyName(dev_id: String, list: Map<String, String>): Observable<Any>{
            val param = LinkedHashMap<String,Any>()
            param["dev_id"] = dev_id
            param["list"] = list
            return fetch<Any>(param)
        }
    }

    object GetKeyName: SocketApi(){
        override val api = "get_all_key_name"

        /**
         * Like SmartBrand, sends a bare Any() with no named parameters.
         */
        fun getKeyName(): Observable<InfraredKeyNameResult>{
            return fetch<InfraredKeyNameResult>(Any())
        }
    }

    object DeleteKeyName: SocketApi(){
        override val api = "delete_key_name"

        /**
         * Identifies the target only by dev_id.
         */
        fun deleteKeyName(dev_id: String): Observable<Any>{
            val param = LinkedHashMap<String,Any>()
            param["dev_id"] = dev_id
            return fetch<Any>(param)
        }
    }

    /**
     * Facade functions from here on only forward their arguments to the matching object.
     */
    fun cmd(mac: String, lid: String, dev_id: String, dev_type: String, cmdStr: String): Observable<Any> {
        return Cmd.cmd(mac, lid, dev_id, dev_type, cmdStr)
    }

    fun addDev(dev_name: String, room_id: String, dev_type: String, mac: String, brand: String, model: String, lid: String, is_hide: String): Observable<Any> {
        return AddInfrarednDev.add(dev_name, room_id, dev_type, mac, brand, model, lid, is_hide)
    }

    fun getBrand(dev_type: String) = GetBrand.getList(dev_type)

    fun getSmartBrand() = SmartBrand.getSmartBrandList()

    fun getSmartBrandCount(brandId: String) = SmartBrandCount.getSmartBrandCount(brandId)

    fun getBrandModel(brand: String, dev_type: String) = GetModel.getList(brand, dev_type)

    /**
     * Callers get the IPair stream, so they must check e on each item rather than rely on onError.
     */
    fun codeMaker(mac: String, dev_type: String) = CodeMaker.code(mac, dev_type)

    fun studyKey(mac: String, dev_id: String, key: String) = StudyKey.studyKey(mac, dev_id, key)

    fun commitStudyKey(code: String, lid: String, key: String, brand: String, model: String, type: String) = CommitStudyKey.commit(code, lid, key, brand, model,type)

    fun getStudyedKey(lid: String) = StudyedKey.getList(lid)

    fun editKeyName(dev_id: String, list: Map<String,String>) = EditKeyName.editKeyName(dev_id, list)

    fun getKeyName() = GetKeyName.getKeyName()

    fun delKeyName(dev_id: String) = DeleteKeyName.deleteKeyName(dev_id)

    fun cancelStudy(mac: String) = CancelStudy.cancel(mac)
}
