/*
 * Shows a camera's live-view screen. The title is the device name from the launching intent, a
 * player view fills the player frame, and three buttons open recording playback, the time axis
 * screen and the all-devices screen. The playback and all-devices buttons need the DeviceInfo
 * (playback also the LoginHandle) read lazily from the intent extras, and do nothing when the
 * extra they need is missing. Below the player a DeviceFragment is added once; after recreation it
 * is found again by its tag and given the same settings, so it is always handed the camera's room
 * id.
 */
package com.belnovio.smarthome.module.camerav380.v380

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.macrovideo.sdk.media.LoginHandle
import com.macrovideo.sdk.media.NVMediaPlayer
import com.macrovideo.sdk.objects.DeviceInfo
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.module.camera.show.CameraActivity
import com.belnovio.smarthome.module.camerav380.VideoTimeActivity
import com.belnovio.smarthome.module.camerav380.show.CameraShowActivity
import com.belnovio.smarthome.module.device.DeviceFragment

/**
 * 实时预览：DeviceLoginManager.loginDevice2 登录成功后打开，下方是摄像头所在房间的设备
 */
class NVPlayerPlayActivity : BaseActivity() {
    /**
     * Taken from supportFragmentManager on first use in initDeviceFragment.
     */
    private var fm: FragmentManager? = null
    private var fragment: DeviceFragment? = null

    /**
     * The extras are the ones loginDevice2 puts into its bundle.
     */
    private val deviceName: String by lazy { intent.getStringExtra("name") ?: "" }
    /**
     * An empty string when the launching intent has no room id, and that empty string is then what
     * the device fragment receives.
     */
    private val roomId: String by lazy { intent.getStringExtra("room_id") ?: "" }
    private val loginHandle: LoginHandle? by lazy { intent.getParcelableExtra<LoginHandle>("device_param") }
    private val deviceInfo: DeviceInfo? by lazy { intent.getParcelableExtra<DeviceInfo>("intent_device_info") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nvplayer_play)

        findViewById<TitleLayout>(R.id.vPlayTitle).setTitle(deviceName)
        // 播放窗口
        findViewById<FrameLayout>(R.id.layoutPlayer).addView(NVMediaPlayer(this))

        // 录像回放：按日期和时间段搜索卡里的录像
        findViewById<TextView>(R.id.vPlayBack).setOnClickListener {
            // Both extras are optional; if either is missing, tapping playback does nothing.
            if (deviceInfo != null && loginHandle != null) {
                VideoTimeActivity.start(this, deviceInfo!!, loginHandle!!)
            }
        }
        // 时间轴与预置位
        findViewById<TextView>(R.id.vTimeAxis).setOnClickListener {
            CameraActivity::class.start(this)
        }
        // 全部设备
        findViewById<TextView>(R.id.vAllDevice).setOnClickListener {
            if (deviceInfo != null) {
                CameraShowActivity.start(this, deviceInfo!!)
            }
        }
        initDeviceFragment(savedInstanceState)
    }

    private fun initDeviceFragment(savedInstanceState: Bundle?) {
        if (fm == null) {
            fm = supportFragmentManager
        }
        // Same as CameraShowActivity, but the fragment opens on the camera's room.
        if (savedInstanceState == null) {
            fragment = DeviceFragment().apply {
                layoutTopVisible = false
                isRefresh = true
                nVPlayerPlayRoomId = roomId
            }
            // The tag "device" is how the same fragment is found again after the activity is
            // recreated.
            fm!!.beginTransaction().add(R.id.fragmentDevice, fragment!!, "device").show(fragment!!).commit()
        } else {
            // After recreation the fragment manager brings the fragment back itself, so here it is
            // only looked up by tag and given the same three settings, instead of being added a
            // second time.
            fragment = supportFragmentManager.findFragmentByTag("device") as DeviceFragment
            fragment!!.apply {
                layoutTopVisible = false
                isRefresh = true
                nVPlayerPlayRoomId = roomId
            }
            fm!!.beginTransaction().show(fragment!!).commit()
        }
    }
}
