package com.belnovio.smarthome.support

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.cache.UserHomeCache
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A screen of the app the user came from: its resume connects and identifies the sockets. */
class SessionActivity : BaseActivity()

/**
 * A user's session for the defense and electric box screens, logged in and connected, from the
 * main screen or, for the screens opened from it, from a plain screen. Errors the app leaves
 * unhandled on the main thread (a crash on a phone) are kept for [assertNoCrash].
 */
object DefenseBoxScreens {
    private val crashes = arrayListOf<Throwable>()

    fun <A : Activity> open(cls: Class<A>): A {
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        StandIn.start()
        StandIn.login()
        val activity = Robolectric.buildActivity(cls).setup().get()
        // the main screen's own check reconnects a slow first try every 10 s
        StandIn.waitUntil("identify and gateway", 60000) {
            App.identifyIsOk && App.identifyWifiIsOk && UserHomeCache.gatewayInfo != null
        }
        return activity
    }

    fun openMain(): MainActivity = open(MainActivity::class.java)

    fun openSession() {
        open(SessionActivity::class.java)
    }

    fun assertNoCrash() = assertEquals("unhandled errors", listOf<Throwable>(), crashes.toList())

    /** Runs the main looper a little, frames included. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    fun View.all(id: Int): List<View> {
        val found = arrayListOf<View>()
        fun walk(v: View) {
            if (v.id == id) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(this)
        return found
    }

    /** The newest view with [id] on the screen, dialogs included. */
    fun Activity.newest(id: Int): View = window.decorView.all(id).last()

    fun Activity.shows(text: String): Boolean =
        window.decorView.all(R.id.vTitle).plus(window.decorView.all(R.id.vContent))
            .any { it.isShown && (it as TextView).text.toString() == text }

    /** Waits until no dialog of the app's dialog library is on the screen (they close animated). */
    fun Activity.waitDialogsClosed() = StandIn.waitUntil("dialogs closed") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        window.decorView.all(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container).isEmpty()
    }

    /** Taps OK on the dialog that shows [text] (a confirm question or a prompt) and waits it closed. */
    fun Activity.confirm(text: String) {
        StandIn.waitUntil("dialog $text") { settle(); shows(text) }
        val shown = window.decorView.all(R.id.vTitle).plus(window.decorView.all(R.id.vContent))
            .last { (it as TextView).text.toString() == text }
        generateSequence(shown.parent as View?) { it.parent as? View }.first { it.findViewById<View>(R.id.vOK) != null }
            .findViewById<View>(R.id.vOK).performClick()
        waitDialogsClosed()
    }

    /** The row of a list whose [titleId] view reads [title]. */
    fun RecyclerView.row(title: String, titleId: Int = R.id.vTitle): View {
        var found: View? = null
        StandIn.waitUntil("row $title") {
            settle()
            found = (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { it.findViewById<TextView>(titleId)?.text?.toString() == title }
            found != null
        }
        return found!!
    }
}
