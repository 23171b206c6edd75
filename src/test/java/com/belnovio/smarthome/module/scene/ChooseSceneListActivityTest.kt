/*
 * Checks that ChooseSceneListActivity lists the gateway's three scenes in order and keeps its add
 * button invisible. Tapping a scene must finish the activity with RESULT_CODE_SCENE and the chosen
 * scene as a serializable extra. setUp starts and logs in to StandIn, and tearDown calls
 * stopServer.
 */
package com.belnovio.smarthome.module.scene

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChooseSceneListActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @After
    fun tearDown() {
        stopServer()
    }

    @Test
    fun pickAScene() {
        val picker = open(ChooseSceneListActivity::class.java)
        val grid = picker.findViewById<RecyclerView>(R.id.vSceneList)
        // Waits for three rows and a first row whose view type is not -1, which is the sign used
        // here that the rows are bound.
        StandIn.waitUntil("scenes") { grid.adapter!!.itemCount == 3 && grid.adapter!!.getItemViewType(0) != -1 }
        assertEquals(listOf("回家", "离家", "起床"), texts(grid, R.id.vText))
        assertEquals(View.INVISIBLE, picker.findViewById<View>(R.id.vAdd).visibility)
        // Row 2 is 起床, the third scene. The picker finishes at once with it as the result.
        clickRow(grid, 2)
        assertTrue(picker.isFinishing)
        assertEquals(ChooseSceneListActivity.RESULT_CODE_SCENE, shadowOf(picker).resultCode)
        val scene = shadowOf(picker).resultIntent.getSerializableExtra(ChooseSceneListActivity.SCENE) as SceneListResult.ScenListBean
        assertEquals("3" to "起床", scene.scen_id to scene.scen_name)
    }
}
