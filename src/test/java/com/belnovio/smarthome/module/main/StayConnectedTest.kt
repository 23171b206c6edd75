/*
 * Robolectric tests of the session across drops. MainScreen.open logs in and waits for both
 * sockets and a gateway. openOnTheSecondGateway then switches to GW00000002 and waits for the
 * switch to report success. dropAndReturn drops every connection from the server, pauses and
 * resumes the screen, and waits until identify succeeds with a newly created gatewayInfo. The last
 * test restarts StandIn so the session is unknown, and checks that the refusal is handled without
 * an uncaught exception on the test thread.
 */
package com.belnovio.smarthome.module.main

import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.gateway.GatewayApi
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.utils.LiveDataBus
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Logged in, both sockets connected and identified, a gateway chosen, and again after a drop. */
@RunWith(RobolectricTestRunner::class)
class StayConnectedTest {
    @After fun tearDown() = MainScreen.close()

    @Test
    fun afterLoginTheMainScreenIdentifiesBothSocketsAndPicksTheFirstGateway() {
        MainScreen.open()
        assertEquals("U1001", MyUser.i_unionId)
        assertTrue(SocketApiManager.isConnected && WifiSocketApiManager.wifiSocketIsConnected)
        assertEquals("GW00000001", UserHomeCache.gatewayInfo!!.sn_number)
        // The member level comes from the LiveDataBus value, so member info must have loaded by
        // the time open returns.
        assertEquals("黄金会员", LiveDataBus.getMemberInfoMutableLiveData().value!!.member_info!!.levename)
    }

    private fun openOnTheSecondGateway(): ActivityController<MainActivity> {
        val controller = MainScreen.open()
        var switched = false
        // switchSn is an Rx call; its success callback sets the flag, which is then polled.
        GatewayApi.switchSn("GW00000002").subscribe { switched = true }
        StandIn.waitUntil("switched") { switched }
        return controller
    }

    /** The network drops every connection; the user comes back to the screen. */
    private fun dropAndReturn(controller: ActivityController<MainActivity>) {
        // Kept so that a reconnect can be detected by identity, because choosing the same gateway
        // again still yields a new object.
        val before = UserHomeCache.gatewayInfo
        StandIn.server!!.dropConnections()
        // Waits for the socket to be down and the identify info to be cleared, so the resume
        // starts from a dropped state.
        StandIn.waitUntil("dropped") { !SocketApiManager.isConnected && UserHomeCache.identifyInfo == null }
        // Pausing and then resuming the screen triggers its reconnect.
        controller.pause().resume()
        StandIn.waitUntil("identified again and on a gateway", 30000) {
            // !== compares references, so an unchanged gatewayInfo left over from before the drop
            // does not count.
            App.identifyIsOk && UserHomeCache.identifyInfo != null && UserHomeCache.gatewayInfo !== before
        }
    }

    @Test
    fun aDroppedConnectionIsRebuiltOnTheGatewayChosenBefore() {
        val controller = openOnTheSecondGateway()
        dropAndReturn(controller)
        assertEquals("GW00000002", UserHomeCache.gatewayInfo!!.sn_number)
        // the new connection is on that gateway too
        var n = -1
        // n stays -1 until the answer arrives; errors are rethrown inside the subscriber.
        DevListApi.getOriginalDevList().subscribe({ n = it.dev_list.size }, { throw it })
        StandIn.waitUntil("devices") { n >= 0 }
        // The count must equal the server's device list for GW00000002, which shows that the
        // rebuilt connection is on that gateway.
        assertEquals(StandIn.server!!.gateway("GW00000002")!!.getAsJsonArray("devices").size(), n)
    }

    @Test
    fun aGatewayTheUserLeftMeanwhileGivesWayToTheFirst() {
        val controller = openOnTheSecondGateway()
        // U1001 is taken off the members of GW00000002 before the drop, so the reconnect cannot
        // return to it.
        MainScreen.leave("GW00000002")
        dropAndReturn(controller)
        assertEquals("GW00000001", UserHomeCache.gatewayInfo!!.sn_number)
    }

    @Test
    fun aLoginTheCloudNoLongerKnowsIsRetriedWithoutACrash() {
        val crashes = arrayListOf<Throwable>()
        // Records exceptions left uncaught on the test thread, so that a crash becomes an
        // assertion failure here.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val controller = MainScreen.open()
        // a fresh cloud forgets the session's token
        StandIn.start()
        StandIn.waitUntil("dropped") { !SocketApiManager.isConnected }
        controller.pause().resume()
        // Right after the resume, uidResult is set; the refused login must then clear it.
        assertTrue(controller.get().uidResult != null)
        StandIn.waitUntil("refused") { controller.get().uidResult == null }
        assertEquals(listOf<Throwable>(), crashes)
        // logged in again, the next return reconnects
        StandIn.login()
        controller.pause().resume()
        StandIn.waitConnected()
    }
}
