/*
 * Logs in through StandIn, opens MainActivity and waits for the connection, then requests the
 * original device list and requires more than ten devices. n starts at -1 so waitUntil can tell
 * "no answer yet" from an empty list. A failed request is rethrown from the error callback, and
 * the assertion message carries the count and the cached gateway's sn_number.
 */
package com.belnovio.smarthome.main

import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.support.StandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectProbeTest {
    @Before fun setUp() { StandIn.start() }
    @After fun tearDown() { StandIn.stop() }

    @Test
    fun connects() {
        StandIn.login()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        StandIn.waitConnected()
        var n = -1
        DevListApi.getOriginalDevList().subscribe({ n = it.dev_list.size }, { throw it })
        StandIn.waitUntil("devices") { n >= 0 }
        assertTrue("devices $n sn ${UserHomeCache.gatewayInfo?.sn_number}", n > 10)
    }
}
