/*
 * One Robolectric test opens a session through DefenseBoxScreens and builds MessageActivity. It
 * taps the scene, time and door rows in turn, and checks that each starts DefenseMsgActivity with
 * the matching type extra. It then builds that list from the Intent and checks that its title
 * equals the first child's text in the tapped row. tearDown stops StandIn.
 */
package com.belnovio.smarthome.module.message

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.defense.DefenseMsgActivity
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.activity_defense_msg.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {

    @After
    fun tearDown() = StandIn.stop()

    @Test
    fun eachCategoryOpensItsOwnMessageList() {
        DefenseBoxScreens.openSession()
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        listOf(R.id.layoutScene to DefenseMsgActivity.TYPE_SCENE, R.id.layoutTime to DefenseMsgActivity.TYPE_TIME,
            R.id.layoutDoor to DefenseMsgActivity.TYPE_DOOR).forEach { (row, type) ->
            val rowView = messages.findViewById<ViewGroup>(row)
            rowView.performClick()
            // nextStartedActivity removes the intent it returns, so each pass reads only its own
            // row's start.
            val intent = shadowOf(messages).nextStartedActivity
            assertEquals(DefenseMsgActivity::class.java.name, intent.component!!.className)
            // The default of -1 makes a missing extra fail instead of matching a type.
            assertEquals(type, intent.getIntExtra(DefenseMsgActivity.INTENT_TYPE, -1))
            // the list opened is titled as the row the user tapped
            val list = Robolectric.buildActivity(DefenseMsgActivity::class.java, intent).setup().get()
            assertEquals((rowView.getChildAt(0) as TextView).text.toString(),
                list.layoutTitle.findViewById<TextView>(R.id.vTitle).text.toString())
        }
    }
}
