package com.belnovio.smarthome.run

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belnovio.smarthome.base.activity.SplashActivity
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.login.LoginActivity
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app as its users run it here (README): the stand-in cloud, then the app from its
 * launcher, printing each screen it reaches and what that screen shows. Not part of the test
 * suite (its name is no test's).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchRun {

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: Activity) {
        println("== screen: ${activity.javaClass.simpleName}")
        println(texts(activity.window.decorView).joinToString(" | "))
    }

    /**
     * The screen [from] starts, created as Android would.
     */
    @Suppress("UNCHECKED_CAST")
    private fun next(from: Activity): Activity {
        var intent: Intent? = null
        // Permission requests are not screens of the app.
        StandIn.waitUntil("the next screen") {
            intent = shadowOf(from).nextStartedActivity
            intent?.component != null
        }
        val cls = Class.forName(intent!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun run() {
        StandIn.start()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            show(splash)
            val main = next(splash)
            show(main)
            val login = next(main) as LoginActivity
            show(login)
            println("== logging in as ${StandIn.PHONE}")
            login.vAccount.setText(StandIn.PHONE)
            login.vPwd.setText(StandIn.PASSWORD)
            login.vLogin.performClick()
            val home = next(login)
            StandIn.waitConnected()
            StandIn.waitUntil("the gateway's data") { UserHomeCache.gatewayInfo != null }
            show(home)
        } finally {
            StandIn.stop()
        }
    }
}
