/*
 * Checks SceneExecuteListActivity after StandIn start and login. Tapping a scene runs it, and the
 * toast and the changed device state on the server both confirm this. Dragging a scene reorders
 * the grid, and a freshly opened panel shows the same order. tearDown stops the server after each
 * test.
 */
package com.belnovio.smarthome.module.set.system.scene

import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.drag
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SceneExecuteListActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @After
    fun tearDown() {
        stopServer()
    }

    private fun openPanel(): RecyclerView {
        val grid = open(SceneExecuteListActivity::class.java).findViewById<RecyclerView>(R.id.vSceneList)
        // Three scenes, with position 0 given a non -1 view type, before any row is read.
        StandIn.waitUntil("scenes") { grid.adapter!!.itemCount == 3 && grid.adapter!!.getItemViewType(0) != -1 }
        return grid
    }

    @Test
    fun runScenesInTheOrderTheUserSets() {
        val grid = openPanel()
        assertEquals(listOf("回家", "离家", "起床"), texts(grid, R.id.vText))
        // 离家 turns the living-room light off.
        clickRow(grid, 1)
        StandIn.waitUntil("ran") { ShadowToast.getTextOfLatestToast() == "离家执行成功" }
        // The toast and the device state are awaited separately. The state is read from
        // StandIn.server, so it confirms the gateway device changed, not only that the screen
        // reported success.
        StandIn.waitUntil("light off") {
            StandIn.server!!.device("GW00000001", "1").getAsJsonObject("status").get("dev_state").asString == "00"
        }
        // The order dragged here is kept for the next time.
        drag(grid, 2, 0)
        assertEquals(listOf("起床", "回家", "离家"), texts(grid, R.id.vText))
        // openPanel() creates a new activity, so matching order here means the dragged order was
        // saved, not just held in the old grid.
        assertEquals(listOf("起床", "回家", "离家"), texts(openPanel(), R.id.vText))
    }
}
