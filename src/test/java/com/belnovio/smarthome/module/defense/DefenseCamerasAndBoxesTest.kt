/*
 * Checks what the Defense tab's camera row and electric box card open. The camera row logs in
 * first: with a wrong password it shows the password-error alert, and with 888888 it starts
 * NVPlayerPlayActivity carrying the camera's name. The box card starts ElectricBoxActivity with
 * the whole ElectricBoxResult, and its power-total area starts StatisticsPowerActivity with only
 * the MAC. Login results come from system properties set in the test and cleared in tearDown.
 */
package com.belnovio.smarthome.module.defense

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.box.ElectricBoxResult
import com.belnovio.smarthome.module.box.ElectricBoxActivity
import com.belnovio.smarthome.module.box.StatisticsPowerActivity
import com.belnovio.smarthome.module.camerav380.v380.NVPlayerPlayActivity
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.row
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.fragment_defense.view.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DefenseCamerasAndBoxesTest {
    /**
     * Assigned by openDefenseTab, so it must only be read after that call.
     */
    private lateinit var fragment: DefenseFragment

    @After fun tearDown() {
        // The names are literals and must match the properties the camera login reads; clearing
        // them stops this test's login answers from reaching later tests.
        listOf("v380.standin.login.result", "v380.standin.login.password").forEach { System.clearProperty(it) }
        StandIn.stop()
    }

    /** The main screen on its Defense tab, lists loaded. */
    private fun openDefenseTab(): Pair<MainActivity, View> {
        val main = DefenseBoxScreens.openMain()
        main.findViewById<View>(R.id.vDefense).performClick()
        fragment = main.supportFragmentManager.fragments.filterIsInstance<DefenseFragment>().single()
        // Rows are looked up by their text, so both the device list and the box list must be
        // loaded, and the fragment resumed, before any tap.
        StandIn.waitUntil("defense lists") {
            fragment.isResumed && fragment.allDevList.isNotEmpty() && fragment.electricBoxAdapter.list!!.isNotEmpty()
        }
        return main to fragment.view!!
    }

    @Test
    fun opensACameraAndTheElectricBoxScreens() {
        val (main, view) = openDefenseTab()
        System.setProperty("v380.standin.login.result", "256")
        // A result of 256 together with a wrong password is the case that raises the password
        // alert.
        System.setProperty("v380.standin.login.password", "wrong")
        view.vCamera.row("门口摄像头").performClick()
        StandIn.waitUntil("login alert") { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(main.getString(R.string.notice_Result_PWDError),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString())
        DefenseBoxScreens.assertNoCrash()

        System.setProperty("v380.standin.login.password", "888888")
        view.vCamera.row("门口摄像头").performClick()
        var player: Intent? = null
        // nextStartedActivity removes the intent it returns, so the lambda keeps the first
        // non-null one in player; polling again would then see null.
        StandIn.waitUntil("player") { shadowOf(main).nextStartedActivity?.also { player = it } != null }
        assertEquals(NVPlayerPlayActivity::class.java.name, player!!.component!!.className)
        assertEquals("门口摄像头", player!!.getStringExtra("name"))

        val card = view.vElectricBox.row("智能电箱0001")
        assertEquals("项目编号：PRJ-2026-001", card.findViewById<TextView>(R.id.projectCode).text.toString())
        card.performClick()
        // Each call takes the next started intent, so the box screen and the statistics screen are
        // read in the order they were started.
        val box = shadowOf(main).nextStartedActivity
        assertEquals(ElectricBoxActivity::class.java.name, box.component!!.className)
        assertEquals("EB0000000001", (box.getSerializableExtra(ElectricBoxActivity.ELECTRIC_BOX) as ElectricBoxResult).mac)
        card.findViewById<View>(R.id.powerTotal).performClick()
        val stats = shadowOf(main).nextStartedActivity
        assertEquals(StatisticsPowerActivity::class.java.name, stats.component!!.className)
        assertEquals("EB0000000001", stats.getStringExtra(StatisticsPowerActivity.MAC))
    }
}
