/*
 * Drives the HTTP login and the union-id request against a com.sun HttpServer on 127.0.0.1. Its
 * port is the third colon-separated field of the smarthome.server property. Each path's handler
 * records the request's uuid header and body in maps keyed by path, then answers a fixed JSON
 * body. Tests can therefore assert both on what the app sent and on what it stored in MyUser. The
 * failure test replaces the login context with one that answers a non-zero code.
 */
package com.belnovio.smarthome.base.http

import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.module.user.UserService
import com.belnovio.smarthome.support.StandIn
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/**
 * The HTTP login chain against a small HTTP listener on the port the app's setting names.
 */
@RunWith(RobolectricTestRunner::class)
class LoginChainTest {
    private lateinit var server: HttpServer
    private val uuidHeaders = mutableMapOf<String, String?>()
    private val bodies = mutableMapOf<String, String>()

    @Before
    fun listen() {
        // The property is split on ':' and index 2 taken, so a value such as "h:7001:7002" binds
        // port 7002. The socket test reads index 1 of the same property.
        val port = System.getProperty("smarthome.server").split(":")[2].toInt()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        mapOf(
            "/api/login.php" to """{"code":0,"msg":"ok","data":{"token":"T1","unionId":"U1","pwd":"P1"}}""",
            "/api/getUnionId.php" to """{"code":0,"msg":"ok","data":{"unionId":"U1","pwd":"I1"}}"""
        ).forEach { (path, answer) ->
            server.createContext(path) { exchange ->
                uuidHeaders[path] = exchange.requestHeaders.getFirst("uuid")
                // The body is read in full and decoded as UTF-8 before answering, so the test can
                // look for form fields such as account=….
                bodies[path] = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val bytes = answer.toByteArray()
                // A fixed length equal to the byte count, so the client reads exactly the JSON
                // body.
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                // use closes the response stream, which completes the exchange.
                exchange.responseBody.use { it.write(bytes) }
            }
        }
        server.start()
    }

    @After
    fun close() = server.stop(0)

    @Test
    fun loginStoresTheUserAndLaterRequestsCarryItsId() {
        StandIn.login("13800000000", "secret")
        assertTrue(bodies["/api/login.php"]!!.contains("account=13800000000"))
        assertNull("login is @NoUuid", uuidHeaders["/api/login.php"])
        assertTrue(MyUser.isOnline)
        assertEquals("U1", MyUser.getUid())
        assertEquals("T1", MyUser.getToken())

        var done = false
        // The token from the login goes to getUnionId, and the handler records the body the app
        // sends.
        UserService.getUid(MyUser.getToken()).subscribe { done = true }
        StandIn.waitUntil("union id") { done }
        assertEquals("token=T1", bodies["/api/getUnionId.php"])
        // The uuid header on this later request carries the union id stored at login.
        assertEquals("U1", uuidHeaders["/api/getUnionId.php"])
        // pwd from the union-id answer is stored in MyUser as i_pwd.
        assertEquals("I1", MyUser.i_pwd)
    }

    @Test
    fun aFailedLoginKeepsNobodyLoggedIn() {
        // Logging out first means isOnline reflects only this failed attempt.
        MyUser.logout()
        // HttpServer refuses a second context on a path that is already registered, so the old one
        // is removed before the replacement is added.
        server.removeContext("/api/login.php")
        server.createContext("/api/login.php") { exchange ->
            val bytes = """{"code":1001,"msg":"密码错误","data":{}}""".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        var error: Throwable? = null
        MyUser.login("13800000000", "wrong").subscribe({}, { error = it })
        StandIn.waitUntil("error") { error != null }
        // The server's msg becomes the message of the error the login emits.
        assertEquals("密码错误", error!!.message)
        assertTrue(!MyUser.isOnline)
    }
}
