/*
 * Wraps one socket route, the api string, as a request and reply channel. send builds a JSON
 * envelope holding api and data and hands its bytes to WifiSocketApiManager. The fetch-style
 * methods register a SocketReceiver under the same route and turn its replies into Rx streams.
 * fetch registers its receiver through reply before it sends, while fetchHasError and onlyFetch
 * register on subscription and emit errors as IPair values. Receivers come off through the
 * emitter's cancellable on dispose or error, and WifiSocketApiFetchObservableEmitter1 also removes
 * itself after its first reply or error.
 */
package com.belnovio.smarthome.wifisocket

import cn.talrarix.sourdough.context.BaseApplication

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.JsonObservable
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 *  des:socket 请求实体
 */
abstract class WifiSocketApi {
    // 请求url
    abstract val api: String

    /**
     * The write sits in doOnNext, so nothing reaches the socket until the returned Observable is
     * subscribed; the item emitted is the JSON text that was sent.
     */
    fun send(data: Any): Observable<String> {
        return JsonObservable.stringify(
            mapOf(
                "api" to api,
                "co" to "orange",
                "data" to data
            )
        ).doOnNext {
            // Kotlin's toByteArray() with no argument encodes the text as UTF-8.
            WifiSocketApiManager.send(it.toByteArray())
        }
    }

    /**
     * The request goes out when fetch is called, whether or not the result is subscribed; the
     * receiver is registered just before it, and replay keeps a reply that comes before the
     * subscription.
     */
    inline fun <reified T>fetch(data: Any): Observable<T> {
        // 创建请求监听
        val observableEmitter = { emitter: ObservableEmitter<String> ->
            val receiver = object : SocketReceiver {
                // The route is the same api string that send puts in the envelope.
                override val route: String = api

                // The error ends the stream, and in RxJava 2 that disposes the emitter, which runs
                // the cancellable below and unregisters the receiver.
                override fun onError(e: ErrorCode.CodeException, i: Int, msg: String, data: String) {
                    emitter.onError(e)
                }

                // No onComplete follows, so each later reply on this route is also emitted until
                // the stream is disposed.
                override fun onReceiver(data: String) {
                    emitter.onNext(data)
                }
            }
            WifiSocketApiManager.addReceiver(receiver)
            emitter.setCancellable { WifiSocketApiManager.removeReceiver(receiver) }
        }
        // 按 T 解析返回的 Json
        val parseData = { it: String -> Json.parse<T>(it, object : TypeToken<T>() {}.type) }
        // reply connects at once and so registers the receiver here; swapping this line with the
        // send below could let a fast reply arrive before any receiver is in place.
        val reply = reply(observableEmitter)
        send(data).subscribe(RxSafeObserver())
        // subscribeOn moves only the subscription to the replayed stream; the receiver was already
        // registered on the calling thread by connect.
        return reply
            .map(parseData)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Sends first and registers the receiver only when the result is subscribed, on an io thread;
     * the stream stays open until disposed.
     */
    inline fun <reified T>fetchHasError(data: Any): Observable<IPair<T>> {
        send(data).subscribe(RxSafeObserver())

        // 创建请求监听
        val observableEmitter = { emitter: ObservableEmitter<IPair<T>> ->
            val receiver = object : SocketReceiver {
                override val route: String = api

                override fun onError(e: ErrorCode.CodeException, i: Int, msg: String, data: String) {
                    emitter.onNext(IPair<T>().apply { this.e = e })
                    // Besides being emitted as a value, the error is passed to the application's
                    // global handler.
                    BaseApplication.getInstance().handleHttpError(e)
                }

                override fun onReceiver(data: String) {
                    emitter.onNext(IPair<T>().apply {
                        // The TypeToken uses the reified T of the inlined call site, so a generic
                        // type such as a List keeps its element type.
                        this.data = Json.parse<T>(data, object : TypeToken<T>() {}.type)
                    })
                }
            }
            WifiSocketApiManager.addReceiver(receiver)
            emitter.setCancellable { WifiSocketApiManager.removeReceiver(receiver) }
        }
        return Observable.create(observableEmitter)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Registers a receiver for this api without sending anything, so it picks up replies that come
     * from requests sent elsewhere.
     */
    inline fun <reified T>onlyFetch(): Observable<IPair<T>> {
        // 只监听返回，不发送请求；错误也作为结果发出
        val observableEmitter = { emitter: ObservableEmitter<IPair<T>> ->
            val receiver = object : SocketReceiver {
                override val route: String = api

                override fun onError(e: ErrorCode.CodeException, i: Int, msg: String, data: String) {
                    emitter.onNext(IPair<T>().apply { this.e = e })
                    BaseApplication.getInstance().handleHttpError(e)
                }

                override fun onReceiver(data: String) {
                    emitter.onNext(IPair<T>().apply {
                        this.data = Json.parse<T>(data, object : TypeToken<T>() {}.type)
                    })
                }
            }
            WifiSocketApiManager.addReceiver(receiver)
            // Unregisters the receiver when the stream terminates or is disposed
            emitter.setCancellable { WifiSocketApiManager.removeReceiver(receiver) }
        }
        // onTerminateDetach drops the references between upstream and downstream on termination or
        // dispose.
        return Observable.create(observableEmitter)
            .subscribeOn(Schedulers.io())
            .onTerminateDetach()
    }

    /**
     * 本 api 下一条回复的原始 data
     */
    fun fetchObservableEmitter(): (ObservableEmitter<String>) -> Unit = WifiSocketApiFetchObservableEmitter1(this)

    /**
     * The replies [receive] hands on, by default this api's next one (through onEmit): the receiver
     * is registered when this is called, not when the Observable is subscribed, and replay keeps a
     * reply that arrives before the subscription.
     */
    fun reply(receive: (ObservableEmitter<String>) -> Unit = { onEmit = it }): Observable<String> {
        // For example, in fetch a reply that lands between connect and the caller's subscribe is
        // held by replay(1) and delivered on subscribe; a second reply replaces it.
        val reply = Observable.create(receive).replay(1)
        val connection = reply.connect()
        // Disposing any one subscriber disposes the shared connection, which runs the emitter's
        // cancellable and unregisters the receiver for every subscriber.
        return reply.doOnDispose { connection.dispose() }
    }

    /**
     * Returns another api's one-shot emitter, so reply(wifiObservableEmitter(other)) waits for
     * that api's next reply instead of this one's.
     */
    fun wifiObservableEmitter(api: WifiSocketApi): (ObservableEmitter<String>) -> Unit = api.fetchObservableEmitter()

    /**
     * 设置后，本 api 的下一条回复发给它
     */
    var onEmit: ObservableEmitter<String>? = null
        set(value) {
            field = value
            // Each non-null assignment registers a new one-shot receiver bound to that emitter;
            // assigning null only clears the field, and the field keeps the last emitter after its
            // reply.
            value?.let { fetchObservableEmitter().invoke(it) }
        }

    /**
     * 以本 api 发送
     */
    @JvmName("sendSelf")
    fun Any.send(): Observable<String> = this@WifiSocketApi.send(this)

    /**
     * The cls argument is ignored in both deprecated overloads; the reified T alone chooses the
     * parse type.
     */
    @Deprecated("不需要cls参数", ReplaceWith("fetch(data)"))
    inline fun <reified T>fetch(data: Any, cls: Class<T>): Observable<T> {
        return fetch<T>(data)
    }

    @Deprecated("不需要cls参数", ReplaceWith("onlyFetch()"))
    inline fun <reified T>onlyFetch(cls: Class<T>): Observable<IPair<T>> {
        return onlyFetch<T>()
    }

    /**
     * Parses a JSON string into Any? through a TypeToken of Any?; WifiSocketApi3 to 9, 19, 20,
     * FetchData1 and FetchInlined1 do exactly the same.
     */
    object WifiSocketApi2 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    object WifiSocketApi3 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    object WifiSocketApi4 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    object WifiSocketApi5 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    object WifiSocketApi6 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    object WifiSocketApi7 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    object WifiSocketApi8 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    object WifiSocketApi9 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    /**
     * Builds a receiver like fetchHasError's but typed IPair<Any?>, and hands it back through
     * listener instead of setting a cancellable, so whoever holds the Ref must remove it from
     * WifiSocketApiManager.
     */
    class WifiSocketApi18(
        private val owner: WifiSocketApi,
        private val listener: Ref.ObjectRef<SocketReceiver?>
    ) : (io.reactivex.ObservableEmitter<Any>) -> Unit {
        override fun invoke(emitter: ObservableEmitter<Any>): Unit {
            val receiver = object : SocketReceiver {
                override val route: String = owner.api
                override fun onError(
                    e: ErrorCode.CodeException,
                    code: Int,
                    msg: String,
                    data: String
                ) {
                    val res = IPair<Any?>()
                    res.e = e
                    emitter.onNext(res)
                    BaseApplication.instance.handleHttpError(e)
                }
                override fun onReceiver(data: String) {
                    val res = IPair<Any?>()
                    res.data =
                        Json.parse<Any?>(data, object : TypeToken<Any?>() {}.type)
                    emitter.onNext(res)
                }
            }
            WifiSocketApiManager.addReceiver(receiver)
            // The Ref is written only after registration, so it reads null until invoke has run.
            listener.element = receiver
        }
    }

    object WifiSocketApi19 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    object WifiSocketApi20 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    /**
     * Same as WifiSocketApi18: errors and data become IPair<Any?> values, and the registered
     * receiver is handed back through listener.
     */
    class WifiSocketApi21(
        private val owner: WifiSocketApi,
        private val listener: Ref.ObjectRef<SocketReceiver?>
    ) : (io.reactivex.ObservableEmitter<Any>) -> Unit {
        override fun invoke(emitter: ObservableEmitter<Any>): Unit {
            val receiver = object : SocketReceiver {
                override val route: String = owner.api
                override fun onError(
                    e: ErrorCode.CodeException,
                    code: Int,
                    msg: String,
                    data: String
                ) {
                    val res = IPair<Any?>()
                    res.e = e
                    emitter.onNext(res)
                    BaseApplication.instance.handleHttpError(e)
                }
                override fun onReceiver(data: String) {
                    val res = IPair<Any?>()
                    res.data =
                        Json.parse<Any?>(data, object : TypeToken<Any?>() {}.type)
                    emitter.onNext(res)
                }
            }
            WifiSocketApiManager.addReceiver(receiver)
            listener.element = receiver
        }
    }

    object WifiSocketApiFetchData1 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    object WifiSocketApiFetchInlined1 : (String) -> Any? {
        override fun invoke(it: String): Any? {
            return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
        }
    }

    /**
     * One-shot: handles only the next reply or error on owner.api, then unregisters itself.
     */
    class WifiSocketApiFetchObservableEmitter1(
        private val owner: WifiSocketApi
    ) : (io.reactivex.ObservableEmitter<String>) -> Unit {
        override fun invoke(emitter: ObservableEmitter<String>): Unit {
            val receiver = object : SocketReceiver {
                override val route: String = owner.api
                override fun onError(
                    e: ErrorCode.CodeException,
                    code: Int,
                    msg: String,
                    data: String
                ) {
                    // The stream terminates before the explicit removal; the cancellable set below
                    // also runs on termination, so removeReceiver can be called twice.
                    emitter.onError(e)
                    WifiSocketApiManager.removeReceiver(this)
                }
                override fun onReceiver(data: String) {
                    // The receiver is removed before onNext, so it is already gone when downstream
                    // code runs and no second reply reaches this emitter; no onComplete follows.
                    WifiSocketApiManager.removeReceiver(this)
                    emitter.onNext(data)
                }
            }
            WifiSocketApiManager.addReceiver(receiver)
            // Unregisters the receiver if the stream is disposed before any reply or error
            // arrives.
            emitter.setCancellable { WifiSocketApiManager.removeReceiver(receiver) }
        }
    }
}
