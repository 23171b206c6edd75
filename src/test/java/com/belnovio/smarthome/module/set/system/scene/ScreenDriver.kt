package com.belnovio.smarthome.module.set.system.scene

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.support.StandIn
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.server.StandInServer
import java.time.Duration

/**
 * Drives the scene and infrared screens the way a user does: opens them once the sockets are up,
 * follows the screens they start, reads and taps list rows and the dialogs they show.
 */
object ScreenDriver {

    /**
     * Stops the stand-in and waits until the app has heard its sockets close, so that the next
     * test's screens connect and identify anew.
     */
    fun stopServer() {
        StandIn.stop()
        StandIn.waitUntil("sockets closed") { !App.identifyIsOk && !App.identifyWifiIsOk }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** A screen built once the sockets are up (requests sent before that are lost). */
    fun <A : Activity> build(cls: Class<A>, intent: Intent? = null): ActivityController<A> {
        if (!(App.identifyIsOk && App.identifyWifiIsOk && UserHomeCache.gatewayInfo != null)) {
            Robolectric.buildActivity(cls, intent).setup()
            StandIn.waitConnected()
        }
        return Robolectric.buildActivity(cls, intent).setup()
    }

    fun <A : Activity> open(cls: Class<A>, intent: Intent? = null): A = build(cls, intent).get()

    /** The intent of the screen [from] started last, which must be [cls]. */
    fun started(from: Activity, cls: Class<*>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("nothing started from ${from.javaClass.simpleName}", intent)
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /** Opens the screen [from] started last. */
    fun <A : Activity> follow(from: Activity, cls: Class<A>): A = open(cls, started(from, cls))

    /** Hands the result [child] finished with back to [parent], which started it with [intent]. */
    fun returnResult(parent: Activity, intent: Intent, child: Activity) {
        idle()
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    fun row(list: RecyclerView, position: Int): View {
        idle()
        list.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun texts(list: RecyclerView, id: Int): List<String> {
        idle()
        return (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id)?.text?.toString() ?: "" }
    }

    fun clickRow(list: RecyclerView, position: Int, id: Int? = null) {
        val row = row(list, position)
        (if (id == null) row else row.findViewById(id)).performClick()
        idle()
    }

    /** A long-press drag of row [from] onto row [to], one row at a time, then the release. */
    fun drag(list: RecyclerView, from: Int, to: Int) {
        idle()
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val holders = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!! }
        val dragged = holders[from]
        for (i in if (from < to) from + 1..to else from - 1 downTo to) callback.onMove(list, dragged, holders[i])
        callback.clearView(list, dragged)
        idle()
    }

    /** The view of type [V] with [id] of the dialog or menu shown last in [activity]'s window. */
    inline fun <reified V : View> shown(activity: Activity, id: Int): V {
        idle()
        val found = views(activity.window.decorView).filter { it.id == id && it is V && it.isShown }.map { it as V }
        assertNotNull("no view shown with id ${activity.resources.getResourceEntryName(id)}", found.lastOrNull())
        return found.last()
    }

    /** [root] and all views under it, depth first. */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Types [text] into the text dialog shown and confirms it. */
    fun enterText(activity: Activity, text: String) {
        shown<EditText>(activity, R.id.vEditText).setText(text)
        shown<TextView>(activity, R.id.vConfirm).performClick()
        idle()
    }

    fun gateway(): JsonObject = StandIn.server!!.gateway("GW00000001")

    /** Changes the stand-in's home of GW00000001 in place, before the app has read it. */
    fun editGateway(edit: (JsonObject) -> Unit) {
        val server = StandIn.server!!
        val home = StandInServer::class.java.getDeclaredField("home").apply { isAccessible = true }.get(server) as JsonObject
        synchronized(server) { edit(home.getAsJsonArray("gateways")[0].asJsonObject) }
    }

    fun scene(name: String): JsonObject? =
        gateway().getAsJsonArray("scenes").map { it.asJsonObject }.firstOrNull { it.get("scen_name").asString == name }
}
