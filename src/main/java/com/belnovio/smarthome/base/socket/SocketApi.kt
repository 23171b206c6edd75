/*
 * Builds socket requests for one api route and turns the replies for that route into RxJava
 * streams. send stringifies a map of the route, a fixed "co" value and the payload. The fetch
 * variants pair that send with a receiver registered in SocketApiManager for the same route, and
 * parse each reply string with a TypeToken taken from the reified type. reply() is the shared
 * receiving path: it registers at call time and replays the latest reply, so fetch and
 * Connection.create call it before send. onlyFetch and the listener classes never send; they wrap
 * each reply or error in an IPair.
 */
package com.belnovio.smarthome.base.socket

import android.text.TextUtils
import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import kotlin.ReplaceWith
import kotlin.jvm.internal.Ref

abstract class SocketApi {

    /**
     * Route name written under the "api" key of every request from send, and used as route by each
     * receiver built in this class.
     */
    abstract val api: String

    /**
     * The request is the map {api, co = "orange", data}, with data placed unchanged under "data";
     * each string that JsonObservable.stringify emits is passed to SocketApiSendConsumer as a side
     * effect.
     */
    fun send(data: Any): Observable<String> {
        return JsonObservable
                .stringify(mapOf("api" to api, "co" to "orange", "data" to data))
                .doOnNext(SocketApiSendConsumer())
    }

    /**
     * 自动接收消息，并解析data类型数据
     */
    inline fun <reified T> fetch(data: Any): Observable<T> {
        // The request is sent when fetch is called, after its receiver is registered.
        val reply = reply()
        send(data).subscribe(RxSafeObserver())
        // The TypeToken is built inside this inline body, so T is concrete; subscribeOn(io) only
        // moves the subscription to the replayed reply, because the receiver is already
        // registered.
        return reply
                .map { Json.parse<T>(it, object : TypeToken<T>() {}.type) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * 把接收的消息处理成Pair，e为错误信息，data为数据
     */
    inline fun <reified T> fetchHasError(data: Any): Observable<IPair<T>> {
        // Here the request goes out before the Observable exists;
        // SocketApiFetchHasErrorObservableEmitter runs only when the result is subscribed, and
        // gets this api and the captured type.
        send(data).subscribe(RxSafeObserver())
        return Observable.create(SocketApiFetchHasErrorObservableEmitter<T>(this, object : TypeToken<T>() {}.type))
                .subscribeOn(Schedulers.io())
    }

    /**
     * Listens without sending: every reply or error for api becomes one IPair, and the stream
     * never completes, so it lasts until disposed.
     */
    inline fun <reified T> onlyFetch(): Observable<IPair<T>> {
        // Taken here, not in the receiver below: a TypeToken made inside the SAM lambda keeps a
        // bare T, and Gson then gives maps instead of T.
        val type = object : TypeToken<T>() {}.type
        return Observable.create<IPair<T>> { emitter ->
            val receiver = object : SocketReceiver {
                override val route: String = api

                // Errors arrive as a value rather than through emitter.onError, so the stream
                // keeps running; the same exception also goes to handleHttpError.
                override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                    val pair = IPair<T>()
                    pair.e = e
                    emitter.onNext(pair)
                    BaseApplication.getInstance().handleHttpError(e)
                }

                override fun onReceiver(data: String) {
                    val pair = IPair<T>()
                    // An empty string or the literal "[]" counts as no data: a reply of "[]"
                    // yields an IPair with code -1001 and data left unset.
                    if (TextUtils.isEmpty(data) || data == "[]") {
                        pair.e = ErrorCode.CodeException(-1001, "数据为空", "")
                    } else {
                        pair.data = Json.parse<T>(data, type)
                    }
                    emitter.onNext(pair)
                }
            }
            // Registration happens inside create, so each subscription adds its own receiver.
            SocketApiManager.addReceiver(receiver)
            // removed again when this subscription ends
            emitter.setCancellable { SocketApiManager.removeReceiver(receiver) }
        }
                .subscribeOn(Schedulers.io())
                .onTerminateDetach()
    }

    /**
     * 只接收本 api 的下一条回复（请求已由调用者发出），并解析 data
     */
    inline fun <reified T> fetch(): Observable<T> {
        // Unlike fetch(data), nothing is sent; the receiver is registered now, so the caller may
        // send the request after this returns and a later subscriber still gets the replayed
        // reply.
        return reply()
                .map { Json.parse<T>(it, object : TypeToken<T>() {}.type) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * The replies of this api from now on: the receiver is registered when this is called, not when
     * the Observable is subscribed, and replay keeps a reply that arrives before the subscription.
     */
    fun reply(): Observable<String> {
        // replay(1) keeps only the latest reply, and connect() subscribes upstream at once, which
        // runs the emitter and registers the receiver before any downstream subscription.
        val reply = Observable.create(observableEmitter()).replay(1)
        val connection = reply.connect()
        // Disposing the returned Observable also disposes the connection, ending the upstream
        // subscription; other subscribers share that one connection.
        return reply.doOnDispose { connection.dispose() }
    }

    /**
     * 本 api 下一条回复的原始 data
     */
    fun observableEmitter(): (ObservableEmitter<String>) -> Unit = SocketApiFetchObservableEmitter(this)

    /**
     * All observableEmitter and fetchObservableEmitter overloads lead to
     * SocketApiFetchObservableEmitter; this one uses the given api's instance, so that api's route
     * is listened to, not this one's.
     */
    fun observableEmitter(api: SocketApi): (ObservableEmitter<String>) -> Unit = api.observableEmitter()

    /**
     * Runs the emitter logic directly on a supplied emitter, for use inside another
     * Observable.create.
     */
    fun observableEmitter(emitter: ObservableEmitter<String>) = observableEmitter().invoke(emitter)

    /**
     * Same result as observableEmitter() with no arguments.
     */
    fun fetchObservableEmitter(): (ObservableEmitter<String>) -> Unit = observableEmitter()

    /**
     * Same result as observableEmitter(api).
     */
    fun fetchObservableEmitter(api: SocketApi): (ObservableEmitter<String>) -> Unit = api.observableEmitter()

    /**
     * 发送 data，由 [Connection.create] 解析回复
     */
    fun connect(data: Any): Connection = Connection(data)

    /**
     * As an inner class, create uses the enclosing SocketApi's api for both reply and send; data
     * is held until create is called, and each create call sends it again.
     */
    inner class Connection(private val data: Any) {
        fun <T> create(parse: (String) -> T): Observable<T> {
            // As in fetch: the receiver is registered before the request is sent.
            val reply = reply()
            send(data).subscribe(RxSafeObserver())
            // No scheduler is set here, unlike fetch, so parse runs wherever the reply is
            // delivered.
            return reply.map { parse(it) }
        }
    }

    @Deprecated("不需要cls参数", ReplaceWith("fetch(data)"))
    inline fun <reified T> fetch(data: Any, cls: Class<T>): Observable<T> {
        // cls is ignored; T comes from the reified type alone.
        return fetch<T>(data)
    }

    @Deprecated("不需要cls参数", ReplaceWith("onlyFetch()"))
    inline fun <reified T> onlyFetch(cls: Class<T>): Observable<IPair<T>> {
        // cls is ignored; behaves exactly like onlyFetch().
        return onlyFetch<T>()
    }

    /**
     * Each invoke registers a receiver for api's route and stores it in listener, which gives the
     * caller the handle for removing it; no cancellable is set on the emitter.
     */
    class SocketApiListener2(private val api: SocketApi, private val listener: Ref.ObjectRef<SocketReceiver?>): (ObservableEmitter<IPair<Any?>>) -> Unit {
        override operator fun invoke(emitter: ObservableEmitter<IPair<Any?>>){
            val mSocketReceiver = object : SocketReceiver {

                override val route: String = api.api

                override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                    val result = IPair<Any?>()
                    result.e = e
                    emitter.onNext(result)
                    // The error is emitted as a value and then also passed to handleHttpError, as
                    // in onlyFetch.
                    BaseApplication.instance.handleHttpError(e)
                }

                override fun onReceiver(strResult: String) {
                    val result = IPair<Any?>()
                    // Same empty check as onlyFetch: "" or "[]" becomes code -1001 instead of
                    // data.
                    if(!TextUtils.isEmpty(strResult) && "[]" != strResult) {
                        result.data = Json.parse(strResult, object : TypeToken<Any?>() {}.type)
                    } else {
                        result.e = ErrorCode.CodeException(-1001, "数据为空", "")
                    }
                    emitter.onNext(result)
                }
            }
            SocketApiManager.addReceiver(mSocketReceiver)
            // A later invoke with the same ref replaces the receiver stored there.
            listener.element = mSocketReceiver
        }
    }

    /**
     * Same behaviour as SocketApiListener2, from the empty-data check to the stored receiver.
     */
    class SocketApiListener27(private val api: SocketApi, private val listener: Ref.ObjectRef<SocketReceiver?>): (ObservableEmitter<IPair<Any?>>) -> Unit {
        override operator fun invoke(emitter: ObservableEmitter<IPair<Any?>>){
            val mSocketReceiver = object : SocketReceiver {

                override val route: String = api.api

                override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                    val result = IPair<Any?>()
                    result.e = e
                    emitter.onNext(result)
                    BaseApplication.instance.handleHttpError(e)
                }

                override fun onReceiver(strResult: String) {
                    val result = IPair<Any?>()
                    if(!TextUtils.isEmpty(strResult) && "[]" != strResult) {
                        result.data = Json.parse(strResult, object : TypeToken<Any?>() {}.type)
                    } else {
                        result.e = ErrorCode.CodeException(-1001, "数据为空", "")
                    }
                    emitter.onNext(result)
                }
            }
            SocketApiManager.addReceiver(mSocketReceiver)
            listener.element = mSocketReceiver
        }
    }

    /**
     * TypeToken<Any?> and TypeToken<Any> both resolve to java.lang.Object, because nullability is
     * not part of the Java type, so this and every parser below pass Json.parse the same type.
     */
    object SocketApiParser3: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser4 : (String) -> Any? {

        override fun invoke(it: String): Any? {
            // The type is rebuilt on each call; it equals the one in SocketApiParser3.
            val type = object : TypeToken<Any>() {}.type
            return Json.parse(it, type)
        }
    }

    object SocketApiParser5 : (String) -> Any? {

        override fun invoke(it: String): Any? {
            val type = object : TypeToken<Any>() {}.type
            return Json.parse(it, type)
        }
    }

    object SocketApiParser6 : (String) -> Any? {

        override fun invoke(it: String): Any? {
            val type = object : TypeToken<Any>() {}.type
            return Json.parse(it, type)
        }
    }

    object SocketApiParser7 : (String) -> Any? {

        override fun invoke(it: String): Any? {
            val type = object : TypeToken<Any>() {}.type
            return Json.parse(it, type)
        }
    }

    object SocketApiParser8 : (String) -> Any? {

        override fun invoke(it: String): Any? {
            val type = object : TypeToken<Any>() {}.type
            return Json.parse(it, type)
        }
    }

    object SocketApiParser9 : (String) -> Any? {

        override fun invoke(it: String): Any? {
            val type = object : TypeToken<Any>() {}.type
            return Json.parse(it, type)
        }
    }

    /**
     * Identical to SocketApiParser3; only the name differs.
     */
    object SocketApiParser20: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser21: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser22: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser23: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser24: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser25: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser26: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    /**
     * Identical to SocketApiParser3.
     */
    object SocketApiParser28: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser29: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser30: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser31: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser32: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    object SocketApiParser33: (String) -> Any? {
        override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
    }

    /**
     * Identical to SocketApiParser4, so its result matches SocketApiParser3 as well.
     */
    object SocketApiParser34 : (String) -> Any? {

        override fun invoke(it: String): Any? {
            val type = object : TypeToken<Any>() {}.type
            return Json.parse(it, type)
        }
    }

    object SocketApiParser35 : (String) -> Any? {

        override fun invoke(it: String): Any? {
            val type = object : TypeToken<Any>() {}.type
            return Json.parse(it, type)
        }
    }

    object SocketApiParser36 : (String) -> Any? {

        override fun invoke(it: String): Any? {
            val type = object : TypeToken<Any>() {}.type
            return Json.parse(it, type)
        }
    }

    /**
     * Last of the parsers, and identical to SocketApiParser4.
     */
    object SocketApiParser37 : (String) -> Any? {

        override fun invoke(it: String): Any? {
            val type = object : TypeToken<Any>() {}.type
            return Json.parse(it, type)
        }
    }
}
