/*
 * Checks that TestSocketActivity itself brings up the main socket. After StandIn starts and logs
 * in, the socket must still be down. Once the screen is built, SocketApiManager must connect and
 * App.identifyIsOk must become true within 30 seconds. tearDown stops StandIn after every test.
 */
package com.belnovio.smarthome.base.socket.test

import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.support.StandIn
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The raw socket test screen. */
@RunWith(RobolectricTestRunner::class)
class TestSocketActivityTest {
    @After fun tearDown() = StandIn.stop()

    @Test
    fun theScreenConnectsTheMainSocketToTheCloudAndIsIdentified() {
        StandIn.start()
        StandIn.login()
        assertFalse(SocketApiManager.isConnected)
        Robolectric.buildActivity(TestSocketActivity::class.java).setup()
        StandIn.waitUntil("connected", 30000) { SocketApiManager.isConnected && App.identifyIsOk }
    }
}
