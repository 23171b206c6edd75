/*
 * Exercises DefenseManagerActivity, where each mode has its own set of devices it arms, against
 * the StandIn server. screen() opens the grid and waits for it to fill. isArmed reads a row's
 * vLineON visibility, and tap clicks a row; both find the row by its title. The mode buttons
 * switch the grid between sets, and only vSave writes them to the gateway's defense_set, which
 * armed() reads back by mode key and device id. Leaving with unsaved taps asks for confirmation
 * and then drops them.
 */
package com.belnovio.smarthome.module.set.system.defense

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.gateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DefenseManagerActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @After
    fun tearDown() {
        stopServer()
    }

    /**
     * Returns null when the mode has no entry for the id; otherwise it returns the stored string,
     * such as "01" or "00".
     */
    private fun armed(mode: String, id: String) =
        gateway().getAsJsonObject("defense_set").getAsJsonObject(mode).get(id)?.asString

    private fun screen(): Pair<DefenseManagerActivity, RecyclerView> {
        val manager = open(DefenseManagerActivity::class.java)
        val grid = manager.findViewById<RecyclerView>(R.id.vDevList)
        // Waits for more than one row, and a first row whose view type is not -1, before any row
        // is read.
        StandIn.waitUntil("devices") { grid.adapter!!.itemCount > 1 && grid.adapter!!.getItemViewType(0) != -1 }
        return manager to grid
    }

    /**
     * The name must be present, since indexOf gives -1 for an unknown title and row() is then
     * asked for position -1.
     */
    private fun isArmed(grid: RecyclerView, name: String) =
        row(grid, texts(grid, R.id.vTitle).indexOf(name)).findViewById<View>(R.id.vLineON).visibility == View.VISIBLE

    private fun tap(grid: RecyclerView, name: String) = clickRow(grid, texts(grid, R.id.vTitle).indexOf(name))

    @Test
    fun chooseWhichDevicesEachModeArms() {
        val (manager, grid) = screen()
        // At home: the motion sensor is off, the smoke alarm always on.
        assertFalse(isArmed(grid, "客厅人体感应"))
        assertTrue(isArmed(grid, "厨房烟雾报警"))
        tap(grid, "客厅人体感应")
        assertTrue(isArmed(grid, "客厅人体感应"))
        // Tapping an alarm is refused with a toast and leaves it armed.
        tap(grid, "厨房烟雾报警")
        assertEquals("安防设备不可设置为撤防", ShadowToast.getTextOfLatestToast())
        assertTrue(isArmed(grid, "厨房烟雾报警"))

        // Disarmed: the door sensor goes on; the alarms stay armed whatever the server said.
        manager.findViewById<View>(R.id.vCancelDefense).performClick()
        idle()
        assertFalse(isArmed(grid, "入户门磁"))
        tap(grid, "入户门磁")
        // In the leave-home set the same sensor is already armed, so one tap turns it off; the
        // saved values below show that each set kept its own choice.
        manager.findViewById<View>(R.id.vLeaveHome).performClick()
        idle()
        tap(grid, "入户门磁")
        assertFalse(isArmed(grid, "入户门磁"))

        // Only saving writes to the gateway. The screen then finishes, and the four reads each
        // check one entry by mode key and device id.
        manager.findViewById<View>(R.id.vSave).performClick()
        StandIn.waitUntil("saved") { manager.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals("01", armed("0101", "15"))
        assertEquals("01", armed("0103", "14"))
        assertEquals("00", armed("0102", "14"))
        assertEquals("01", armed("0101", "16"))
    }

    @Test
    fun leavingWithChangesAsksFirst() {
        val (manager, grid) = screen()
        val back = manager.findViewById<View>(R.id.vDefenseTitle).findViewById<View>(R.id.vReturn)
        tap(grid, "客厅人体感应")
        // With an unsaved tap, back does not finish the activity; it shows the quit prompt
        // instead.
        back.performClick()
        assertFalse(manager.isFinishing)
        assertEquals(manager.getString(R.string.person_set_two_title_defense_manager_quit), shown<TextView>(manager, R.id.vTitle).text.toString())
        shown<View>(manager, R.id.vOK).performClick()
        assertTrue(manager.isFinishing)
        // Confirming leaves without saving, so the entry stays "00" despite the tap.
        assertEquals("00", armed("0101", "15"))

        val (unchanged, _) = screen()
        // With no changes, back finishes at once and shows no prompt.
        unchanged.findViewById<View>(R.id.vDefenseTitle).findViewById<View>(R.id.vReturn).performClick()
        assertTrue(unchanged.isFinishing)
    }
}
