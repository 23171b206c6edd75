/*
 * Covers the About screen's version check, the update download and install, and the user-agreement
 * link. It also covers FeedbackActivity's length limit and submission. Each test first opens a
 * session with DefenseBoxScreens.openSession against the server that StandIn runs. tearDown stops
 * StandIn, deletes any downloaded apk so the next test must download again, and waits until both
 * the main and the Wi-Fi socket report disconnected. latestDialog polls because the update dialogs
 * appear only after asynchronous work.
 */
package com.belnovio.smarthome.module.about

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.webkit.WebView
import android.content.pm.PackageManager
import android.provider.Settings
import com.belnovio.smarthome.R
import com.tbruyelle.rxpermissions2.RxPermissionsFragment
import com.belnovio.smarthome.support.DefenseBoxScreens.confirm
import android.content.Intent
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.module.main.WebActivity
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.settle
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.update.UpdateView
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import kotlinx.android.synthetic.main.activity_about_update.*
import kotlinx.android.synthetic.main.activity_feedback.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** About with the app update, and feedback. */
@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @After
    fun tearDown() {
        StandIn.stop()
        File(UpdateView.apkPath, "orange.apk").delete()
        // Waiting here means the next test starts with both sockets closed.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /**
     * Returns the newest AlertDialog only once it is showing with exactly this title. A dialog
     * still open from an earlier step with another title keeps the wait going.
     */
    private fun latestDialog(title: String): android.app.AlertDialog {
        StandIn.waitUntil("dialog $title") {
            val d = ShadowAlertDialog.getLatestAlertDialog()
            d != null && d.isShowing && shadowOf(d).title.toString() == title
        }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun checkDownloadAndInstallANewerVersion() {
        DefenseBoxScreens.openSession()
        val apk = File(UpdateView.apkPath, "orange.apk")
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("当前版本:1.0", about.vCurrentVer.text.toString())
        // The latest version arrives asynchronously after the screen opens, so it is polled for.
        StandIn.waitUntil("latest version") { about.vNewVer.text.toString() == "最新版本:1.1" }
        assertNotNull(about.vScanCode.drawable)

        about.vCheckVersion.performClick()
        // Accepting the update prompt starts the download. The second dialog appears when it
        // completes.
        latestDialog("请更新app到最新版本:1.1").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        latestDialog("下载完成").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The downloaded file must exist with content before the install path runs.
        assertTrue(apk.length() > 0)
        // installing unknown apps is not allowed yet: the user is asked, refuses the prompt, and
        // is sent to the setting
        val asking = about.fragmentManager.findFragmentByTag("RxPermissionsStandIn") as RxPermissionsFragment
        // Feeds a denial of the install permission, under request code 1, straight to the
        // permission fragment found by its tag.
        asking.onRequestPermissionsResult(1, arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES), intArrayOf(PackageManager.PERMISSION_DENIED))
        about.confirm(about.getString(R.string.update_app_confirm))
        // The denial leads the app to open the unknown-sources setting for a result.
        val setting = shadowOf(about).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.action)
        // Allowing installs and then returning RESULT_OK makes the app go on to the install.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        shadowOf(about).receiveResult(setting, Activity.RESULT_OK, null)
        val install = shadowOf(about).nextStartedActivity
        // The install is a VIEW intent with the package-archive MIME type that points at the
        // downloaded file.
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("orange.apk", install.data!!.lastPathSegment)

        about.userAgreement.performClick()
        val page = shadowOf(about).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // WebActivity is built from the intent the app started, to read the URL its WebView loads.
        val web = Robolectric.buildActivity(WebActivity::class.java, page).setup().get()
        assertEquals("http://www.vendor.example/agreement.html", shadowOf(web.findViewById<WebView>(R.id.vWebView)).lastLoadedUrl)
    }

    @Test
    fun theSameVersionIsAlreadyTheLatest() {
        DefenseBoxScreens.openSession()
        // this build is the version the server offers
        val app = RuntimeEnvironment.getApplication()
        // Raising this package's versionCode makes the version check report that there is nothing
        // newer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.vCheckVersion.performClick()
        StandIn.waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "已经是最新版本" }
    }

    @Test
    fun feedbackCountsItsCharactersAndIsSent() {
        DefenseBoxScreens.openSession()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // 501 characters read "501/500", and a submit is refused with a toast before anything is
        // sent.
        feedback.vContent.setText("x".repeat(501))
        assertEquals("501/500", feedback.vNum.text.toString())
        feedback.vCommit.performClick()
        assertEquals("字数大于500字", ShadowToast.getTextOfLatestToast())
        feedback.vContent.setText("开关很好用")
        // The counter counts characters, so five Chinese characters read "5/500".
        assertEquals("5/500", feedback.vNum.text.toString())
        feedback.vCommit.performClick()
        // The activity finishes once the server accepts the feedback.
        StandIn.waitUntil("sent") { feedback.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // The server keeps submissions under feedbacks, and this is the first entry.
        assertEquals("开关很好用", StandIn.server!!.home().getAsJsonArray("feedbacks")[0].asJsonObject["content"].asString)
        settle()
    }
}
