/*
 * Tests the profile screen: changing the avatar from the camera or the gallery, the message shown
 * when permissions are denied, renaming, and logging out. Screens open through DefenseBoxScreens.
 * Each change is checked both in MyUser and in the account stored on the StandIn server, found by
 * its phone. After each test the server is stopped, and the test waits until both the socket and
 * the Wi-Fi socket report disconnected.
 */
package com.belnovio.smarthome.module.user

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.module.login.LoginActivity
import com.belnovio.smarthome.module.user.ui.PhotoChooseFragment
import com.belnovio.smarthome.module.user.ui.UserModifyActivity
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.all
import com.belnovio.smarthome.support.DefenseBoxScreens.newest
import com.belnovio.smarthome.support.DefenseBoxScreens.settle
import com.belnovio.smarthome.support.DefenseBoxScreens.waitDialogsClosed
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.tbruyelle.rxpermissions2.RxPermissionsFragment
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The profile screen: avatar, name and logging out. */
@RunWith(RobolectricTestRunner::class)
class UserModifyActivityTest {
    /**
     * Read on each use, so it always gives the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The three permissions the avatar flow asks for; the denial test answers all three as denied.
     */
    private val avatarPermissions = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @After
    fun tearDown() {
        StandIn.stop()
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /**
     * The server's account whose phone equals StandIn.PHONE; first throws if no account matches.
     */
    private fun account() = StandIn.server!!.home().getAsJsonArray("accounts")
        .first { it.asJsonObject["phone"].asString == StandIn.PHONE }.asJsonObject

    @Test
    fun aPhotoFromTheCameraBecomesTheAvatar() {
        shadowOf(app).grantPermissions(*avatarPermissions)
        // a camera app on the phone
        val camera = ComponentName("phone.camera", "phone.camera.CameraActivity")
        // Registers an activity that answers the image-capture intent, so the app finds a camera
        // to launch.
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val profile = DefenseBoxScreens.open(UserModifyActivity::class.java)

        profile.findViewById<View>(R.id.vHead).performClick()
        settle()
        // Exactly one photo menu fragment must exist after the tap, and it must be visible.
        val menu = profile.supportFragmentManager.fragments.filterIsInstance<PhotoChooseFragment>().single()
        assertTrue(menu.isVisible)
        menu.view!!.findViewById<View>(R.id.vCamera).performClick()

        val shot = shadowOf(profile).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // The app names where the photo should go in EXTRA_OUTPUT. The test writes a 400 by 300
        // JPEG with that file name under the cache's rxgallery folder, playing the camera's part,
        // and then sends back RESULT_OK.
        val out = shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = File(File(profile.cacheDir, "rxgallery"), out.lastPathSegment!!)
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null)

        // An uploaded avatar path contains /files/. MyUser.pic must then equal the pic stored on
        // the account.
        StandIn.waitUntil("avatar uploaded") { MyUser.pic.contains("/files/") }
        assertEquals(MyUser.pic, account()["pic"].asString)

        // or a picture from the gallery, cropped there
        menu.view!!.findViewById<View>(R.id.vPhoto).performClick()
        val picked = File(profile.cacheDir, "picked.jpg")
        picked.outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val fromCamera = MyUser.pic
        // The gallery flow is entered at its crop callback with the picked file's path. The wait
        // is for the avatar to change from the one the camera set.
        RxGalleryListener.getInstance().radioImageCheckedListener.cropAfter(picked.absolutePath)
        StandIn.waitUntil("gallery picture uploaded") { MyUser.pic != fromCamera }
        assertEquals(MyUser.pic, account()["pic"].asString)
        // tapping again hides the menu
        profile.findViewById<View>(R.id.vHead).performClick()
        settle()
        assertFalse(menu.isVisible)
    }

    @Test
    fun refusingTheCameraExplainsWhyTheAvatarCannotChange() {
        shadowOf(app).denyPermissions(*avatarPermissions)
        val profile = DefenseBoxScreens.open(UserModifyActivity::class.java)
        profile.findViewById<View>(R.id.vHead).performClick()
        // The permission request is answered directly: the request fragment found under tag
        // RxPermissionsStandIn on the framework fragment manager gets DENIED for each of the three
        // permissions.
        val asking = profile.fragmentManager.findFragmentByTag("RxPermissionsStandIn") as RxPermissionsFragment
        asking.onRequestPermissionsResult(1, avatarPermissions, IntArray(3) { PackageManager.PERMISSION_DENIED })
        settle()
        assertEquals(app.getString(R.string.permission_user_avatar_modify_camera), ShadowToast.getTextOfLatestToast())
        // The denial shows the camera-permission toast, and the photo menu is never added.
        assertTrue(profile.supportFragmentManager.fragments.none { it is PhotoChooseFragment })
    }

    @Test
    fun changeTheNameButNotToABlankOne() {
        val profile = DefenseBoxScreens.open(UserModifyActivity::class.java)
        // Each rename taps the name row and settles until an edit text is shown. It then fills and
        // confirms the newest dialog and waits for the dialogs to close, so the second rename does
        // not act on the first rename's dialog.
        fun rename(name: String) {
            profile.findViewById<View>(R.id.vModifyName).performClick()
            StandIn.waitUntil("name dialog") { settle(); profile.window.decorView.all(R.id.vEditText).any { it.isShown } }
            (profile.newest(R.id.vEditText) as EditText).setText(name)
            profile.newest(R.id.vConfirm).performClick()
            profile.waitDialogsClosed()
        }
        // A name of spaces only is refused with the user_name_null toast. The real name that
        // follows must reach the screen, MyUser and the server account.
        rename("   ")
        assertEquals(app.getString(R.string.user_name_null), ShadowToast.getTextOfLatestToast())
        rename("小明")
        val shown = profile.findViewById<TextView>(R.id.vName)
        StandIn.waitUntil("name shown") { shown.text.toString() == "小明" }
        assertEquals("小明", MyUser.name)
        assertEquals("小明", account()["user_name"].asString)
    }

    @Test
    fun logOutBackToTheLoginScreen() {
        val profile = DefenseBoxScreens.open(UserModifyActivity::class.java)
        profile.findViewById<View>(R.id.vLogout).performClick()
        // Logging out finishes the screen at once, starts LoginActivity, marks the user offline
        // and leaves the named preferences file empty.
        assertTrue(profile.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        assertFalse(MyUser.isOnline)
        assertTrue(app.getSharedPreferences("orange-shu-chun-yan", Context.MODE_PRIVATE).all.isEmpty())
    }
}
