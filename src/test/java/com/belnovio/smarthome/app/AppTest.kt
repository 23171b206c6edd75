/*
 * Checks under Robolectric that the manifest makes App the application class, and that
 * App.instance and BaseApplication.instance both point to that same object.
 */
package com.belnovio.smarthome.app

import cn.talrarix.sourdough.context.BaseApplication
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun theManifestStartsTheApp() {
        val app = RuntimeEnvironment.getApplication()
        // The message shows the actual class if the check fails.
        assertTrue("app is " + app.javaClass, app is App)
        assertSame(app, App.instance)
        assertSame(app, BaseApplication.instance)
    }
}
