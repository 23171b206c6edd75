/*
 * Drives SocketApi and SocketApiManager against a plain ServerSocket on the second colon-separated
 * field of the smarthome.server property. connect opens the listener, asks the manager to connect
 * and accepts the app's socket. It then starts a reader thread that puts every line the app writes
 * into lines. Tests take requests with nextLine and answer with reply, one JSON object per line.
 * Probe gives requests and replies the api "probe". Where a subscription registers on an io
 * thread, the reply is resent inside waitUntil until the result arrives.
 */
package com.belnovio.smarthome.base.socket

import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.support.StandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The main socket against a small TCP listener on the port the app's setting names.
 */
@RunWith(RobolectricTestRunner::class)
class SocketApiTest {
    private lateinit var listener: ServerSocket
    private lateinit var peer: Socket
    private lateinit var out: OutputStream
    /**
     * Filled by the reader thread and drained by nextLine. The blocking queue hands lines safely
     * from that thread to the test thread.
     */
    private val lines = LinkedBlockingQueue<String>()

    /**
     * The api string goes into each request's "api" field, and replies carrying the same api reach
     * Probe's fetches and listeners.
     */
    private object Probe : SocketApi() {
        override val api: String = "probe"
    }

    @Before
    fun connect() {
        // Index 1 of the colon-split property, so "h:7001:7002" listens on 7001.
        val port = System.getProperty("smarthome.server").split(":")[1].toInt()
        listener = ServerSocket(port)
        SocketApiManager.connect()
        StandIn.waitUntil("accepted") { SocketApiManager.isConnected }
        // Blocks until the app's socket has connected to the listener.
        peer = listener.accept()
        // The flag above may be left from the last test; a send before the client's own connect
        // completes waits for a looper turn that nextLine never gives.
        StandIn.waitUntil("connected") { SocketApiManager.socketClient.localSocketClient.isConnected }
        out = peer.getOutputStream()
        // readLine returns null once the peer closes, and the elvis break then ends the loop and
        // the thread.
        Thread {
            val reader = BufferedReader(InputStreamReader(peer.getInputStream(), Charsets.UTF_8))
            while (true) lines.put(reader.readLine() ?: break)
        }.start()
    }

    @After
    fun close() {
        // The listener first, so that a set-up that timed out leaves the port free for the next test.
        listener.close()
        // connect may fail before accept returns, leaving peer unset. Closing an unset lateinit
        // would throw.
        if (::peer.isInitialized) peer.close()
    }

    private fun reply(json: String) {
        // One JSON object per line, flushed at once so the app receives it without waiting on the
        // stream buffer.
        out.write((json + "\n").toByteArray())
        out.flush()
    }

    /**
     * Waits up to ten seconds for the app's next line and fails the test if none came.
     */
    private fun nextLine(): String = lines.poll(10, TimeUnit.SECONDS) ?: error("no line from the app")

    @Test
    fun aRequestGoesOutInTheEnvelopeAndItsReplyReachesTheFetch() {
        var got: Map<String, String>? = null
        Probe.fetch<Map<String, String>>(mapOf("dev_id" to "7")).subscribe { got = it }
        // The request envelope carries api, co and data, and data holds the map passed to fetch.
        val request = JSONObject(nextLine())
        assertEquals("probe", request.getString("api"))
        assertEquals("orange", request.getString("co"))
        assertEquals("7", request.getJSONObject("data").getString("dev_id"))

        // The fetch listens from an io thread: answer until it hears.
        StandIn.waitUntil("reply") {
            // A reply for another api is sent first. The fetch still receiving "01" shows replies
            // are routed by api.
            reply("""{"api":"other","retcode":0,"message":"ok","data":{"state":"no"}}""")
            reply("""{"api":"probe","retcode":0,"message":"ok","data":{"state":"01"}}""")
            // Gives the io thread time to take the replies before the condition is checked again.
            Thread.sleep(100)
            got != null
        }
        assertEquals("01", got!!["state"])
    }

    @Test
    fun aFetchSendsBeforeAnySubscriberAndKeepsAReplyThatCameFirst() {
        val fetch = Probe.fetch<Map<String, String>>(mapOf("dev_id" to "8"))
        // Nobody has subscribed, yet the request is out (a tile tap never subscribes).
        assertEquals("8", JSONObject(nextLine()).getJSONObject("data").getString("dev_id"))
        val heard = LinkedBlockingQueue<String>()
        // A receiver on the same route confirms the reply was dispatched before the fetch has any
        // subscriber.
        val witness = object : SocketReceiver {
            override val route = "probe"
            override fun onReceiver(data: String) = heard.put(data)
            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {}
        }
        SocketApiManager.addReceiver(witness)
        reply("""{"api":"probe","retcode":0,"message":"ok","data":{"state":"02"}}""")
        StandIn.waitUntil("the reply dispatched") { heard.isNotEmpty() }
        // Removed so it hears nothing from later tests.
        SocketApiManager.removeReceiver(witness)

        var got: Map<String, String>? = null
        // Subscribing only now still yields "02", so the fetch kept the reply that arrived before
        // it.
        fetch.subscribe { got = it }
        StandIn.waitUntil("the early reply") { got != null }
        assertEquals("02", got!!["state"])
    }

    @Test
    fun aNonZeroRetcodeBecomesACodeExceptionWithTheServersMessage() {
        var error: Throwable? = null
        Probe.fetch<Any>(Any()).subscribe({}, { error = it })
        // The request line is read off and ignored. Only the error path matters here.
        nextLine()
        StandIn.waitUntil("error") {
            // retcode arrives as the string "1042" and still becomes the int code 1042. The
            // message becomes both the exception's msg and a toast.
            reply("""{"api":"probe","retcode":"1042","message":"设备不在线","data":{}}""")
            Thread.sleep(100)
            error != null
        }
        val e = error as ErrorCode.CodeException
        assertEquals(1042, e.code)
        assertEquals("设备不在线", e.msg)
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPushReachesItsListenerEveryTime() {
        val pushes = mutableListOf<IPair<Map<String, String>>>()
        // onlyFetch keeps emitting one IPair for every reply on the route, not just the first.
        val subscription = Probe.onlyFetch<Map<String, String>>().subscribe { pushes.add(it) }
        // The listener registers on an io thread: push until it hears one.
        StandIn.waitUntil("registered") {
            reply("""{"api":"probe","retcode":0,"message":"ok","data":{"n":"0"}}""")
            Thread.sleep(100)
            pushes.isNotEmpty()
        }
        reply("""{"api":"probe","retcode":0,"message":"ok","data":{"n":"1"}}""")
        reply("""{"api":"probe","retcode":0,"message":"ok","data":{"n":"2"}}""")
        // An array where an object is expected becomes an IPair carrying an error, not the end of
        // the stream.
        reply("""{"api":"probe","retcode":0,"message":"ok","data":[]}""")
        StandIn.waitUntil("pushes") { pushes.any { it.hasError() } }
        // The error pair has null data, so get returns null, which differs from "0". later is
        // therefore "1", "2" and then the error, and later[2] is the error pair.
        val later = pushes.filter { it.data?.get("n") != "0" }
        assertEquals(listOf("1", "2"), later.take(2).map { it.data!!["n"] })
        // -1001 is the code the error pair carries for data that does not fit the expected type.
        assertEquals(-1001, later[2].e!!.code)
        subscription.dispose()
    }

    @Test
    fun aPingIsEchoedAndNotDispatched() {
        ShadowToast.reset()
        // A compact ping line is echoed back verbatim, and no toast appears, so it was not
        // dispatched as a reply.
        out.write("{\"type\":\"ping\"}\n".toByteArray())
        out.flush()
        assertEquals("{\"type\":\"ping\"}", nextLine())
        StandIn.waitUntil("looper") { true }
        assertNull(ShadowToast.getTextOfLatestToast())

        // With a space after the colon, the ping is not echoed and instead ends in the data-error
        // toast. lines stays empty.
        reply("{\"type\": \"ping\"}")
        StandIn.waitUntil("data error") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("服务器数据异常", ShadowToast.getTextOfLatestToast())
        assertTrue(lines.isEmpty())
    }
}
