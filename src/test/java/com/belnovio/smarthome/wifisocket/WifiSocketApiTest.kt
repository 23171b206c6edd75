/*
 * Checks that a Wi-Fi socket fetch keeps a reply that arrives before anything subscribes to it.
 * Setup connects the app's Wi-Fi socket to a plain TCP listener and keeps the accepted socket as
 * the peer. The test reads the request and writes the reply through that peer by hand.
 */
package com.belnovio.smarthome.wifisocket

import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.support.StandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue

/**
 * The Wi-Fi socket against a small TCP listener on the port the app's setting names (the same
 * setting as the main socket's).
 */
@RunWith(RobolectricTestRunner::class)
class WifiSocketApiTest {
    private lateinit var listener: ServerSocket
    private lateinit var peer: Socket

    /**
     * Only the API name is set here. It goes out as the request's api field and is the route the
     * reply comes back on.
     */
    private object Probe : WifiSocketApi() {
        override val api: String = "wifi_probe"
    }

    @Before
    fun connect() {
        // Index 1 is the first port after the host field, the same port StandIn hands its server
        // first.
        val port = System.getProperty("smarthome.server").split(":")[1].toInt()
        // The listener must be bound before connect(), or the client's connection would be
        // refused.
        listener = ServerSocket(port)
        WifiSocketApiManager.connect()
        peer = listener.accept()
        // Bounds the blocking readLine in the test to 10 s.
        peer.soTimeout = 10000
        StandIn.waitUntil("connected") { WifiSocketApiManager.wifiSocketClient.localSocketClient.isConnected }
    }

    @After
    fun close() {
        listener.close()
        // accept() may have failed, leaving peer unset.
        if (::peer.isInitialized) peer.close()
    }

    @Test
    fun aFetchKeepsAReplyThatCameBeforeItsSubscriber() {
        val fetch = Probe.fetch<Map<String, String>>(mapOf("dev_id" to "9"))
        // The request is read before anything subscribes, so the fetch must send it as soon as it
        // is called.
        val request = JSONObject(BufferedReader(InputStreamReader(peer.getInputStream(), Charsets.UTF_8)).readLine())
        assertEquals("wifi_probe", request.getString("api"))
        val heard = LinkedBlockingQueue<String>()
        val witness = object : SocketReceiver {
            override val route = "wifi_probe"
            override fun onReceiver(data: String) = heard.put(data)
            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {}
        }
        WifiSocketApiManager.addReceiver(witness)
        peer.getOutputStream().write("{\"api\":\"wifi_probe\",\"retcode\":0,\"message\":\"ok\",\"data\":{\"state\":\"03\"}}\n".toByteArray())
        StandIn.waitUntil("the reply dispatched") { heard.isNotEmpty() }
        WifiSocketApiManager.removeReceiver(witness)

        var got: Map<String, String>? = null
        // This subscribes only after the witness saw the dispatch, so got can be set only from a
        // reply the fetch kept.
        fetch.subscribe { got = it }
        StandIn.waitUntil("the early reply") { got != null }
        assertEquals("03", got!!["state"])
    }
}
