/*
 * Checks the message screens against the StandIn server's messages for gateway GW00000001. The
 * test computes the expected day headers itself, by filtering the server messages by type, device
 * and age, formatting them as days and removing duplicates. It then waits for the list to match,
 * first for 7 days and then, after "more", for 30 days. The newest day's detail screen must list
 * that day's contents in order. The scene, door-lock and timing kinds are checked for their title
 * and their 7-day headers.
 */
package com.belnovio.smarthome.module.defense

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.all
import com.belnovio.smarthome.support.DefenseBoxScreens.settle
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.activity_defense_msg.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class DefenseMsgActivityTest {

    @After fun tearDown() = StandIn.stop()

    /** The server's messages of a type (and device) from the last [days] days, newest first. */
    private fun messages(type: String, devId: String, days: Int) =
        StandIn.server!!.gateway("GW00000001")!!.getAsJsonArray("messages").map { it.asJsonObject }
            .filter { it["msg_type"].asString == type && (devId == "0" || it["dev_id"].asString == devId) }
            .map { it["create_time"].asLong to it["msg_content"].asString }
            .filter { it.first > System.currentTimeMillis() / 1000 - days * 86400L }
            .sortedByDescending { it.first }

    /**
     * Formats epoch seconds as a day in the JVM's default time zone; a message near midnight
     * matches the screen only if the screen formats days the same way.
     */
    private fun day(seconds: Long) = SimpleDateFormat("yyyy-MM-dd").format(seconds * 1000)

    private fun open(devId: String, type: Int): DefenseMsgActivity {
        val intent = Intent().putExtra(DefenseMsgActivity.DEV_ID, devId).putExtra(DefenseMsgActivity.INTENT_TYPE, type)
        return Robolectric.buildActivity(DefenseMsgActivity::class.java, intent).setup().get()
    }

    /**
     * The pending work is settled before the headers are read, so the list can be polled until it
     * has loaded.
     */
    private fun DefenseMsgActivity.days(): List<String> {
        settle()
        return vList.all(R.id.vDate).map { (it as TextView).text.toString() }
    }

    @Test
    fun messagesByDayTheirDetailAndTheOtherKinds() {
        DefenseBoxScreens.openSession()
        val activity = open("0", DefenseMsgActivity.TYPE_DEFENSE)
        assertEquals("安防消息", activity.layoutTitle.findViewById<TextView>(R.id.vTitle).text.toString())
        val week = messages("0201", "0", 7).map { day(it.first) }.distinct()
        StandIn.waitUntil("7 days") { activity.days() == week }

        // "More" widens the range to 30 days.
        activity.moreMessage.performClick()
        val month = messages("0201", "0", 30).map { day(it.first) }.distinct()
        StandIn.waitUntil("30 days") { activity.days() == month }

        // Row 0 is the newest day, so the detail screen's title must be month[0].
        activity.vList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detailIntent = shadowOf(activity).nextStartedActivity
        assertEquals(DefenseMsgDetailActivity::class.java.name, detailIntent.component!!.className)
        val detail = Robolectric.buildActivity(DefenseMsgDetailActivity::class.java, detailIntent).setup().get()
        settle()
        assertEquals(month[0], detail.findViewById<TextView>(R.id.vTitle).text.toString())
        val rows = detail.findViewById<RecyclerView>(R.id.vMsgList).all(R.id.vContent).map { (it as TextView).text.toString() }
        // The detail rows must be exactly that day's message contents, newest first.
        assertEquals(messages("0201", "0", 30).filter { day(it.first) == month[0] }.map { it.second }, rows)

        // scene, door lock (of one lock) and timing messages
        listOf(Triple(DefenseMsgActivity.TYPE_SCENE, "0203", "场景消息"), Triple(DefenseMsgActivity.TYPE_DOOR, "0202", "门锁消息"),
            Triple(DefenseMsgActivity.TYPE_TIME, "0204", "定时消息")).forEach { (type, msgType, title) ->
            val devId = if (type == DefenseMsgActivity.TYPE_DOOR) "13" else "0"
            val other = open(devId, type)
            assertEquals(title, other.layoutTitle.findViewById<TextView>(R.id.vTitle).text.toString())
            val days = messages(msgType, devId, 7).map { day(it.first) }.distinct()
            StandIn.waitUntil("$title days") { other.days() == days }
        }
    }
}
