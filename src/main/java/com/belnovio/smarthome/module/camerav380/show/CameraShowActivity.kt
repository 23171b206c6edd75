/*
 * Shows a DeviceFragment inside the activity_camera_show layout, with its top layout hidden and
 * refresh turned on. Callers open the screen through start, which stores a DeviceInfo extra that
 * the lazy deviceInfo property reads back. On first creation the fragment is added under the tag
 * "device". After recreation, the fragment the manager brought back under that same tag is looked
 * up, set up again and shown, so the tag in both branches must match.
 */
package com.belnovio.smarthome.module.camerav380.show

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import com.macrovideo.sdk.media.NVMediaPlayer
import com.macrovideo.sdk.objects.DeviceInfo
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.module.device.DeviceFragment

class CameraShowActivity : BaseActivity() {
    private var  fm: FragmentManager? = null
    private var  fragment: DeviceFragment? = null

    companion object {
        const val INTENT_DEVICE_INFO: String = "intent_device_info"

        fun start(context: Context, deviceInfo: DeviceInfo) {
            CameraShowActivity::class.start(context) {
                putExtra(INTENT_DEVICE_INFO, deviceInfo)
            }
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_camera_show)
        initDeviceFragment(savedInstanceState)

    }

    /**
     * Both branches assign layoutTopVisible and isRefresh, so the fragment is set up the same way
     * whether it is new or restored.
     */
    private fun initDeviceFragment(savedInstanceState: Bundle?) {
        if (fm == null) {
            fm = supportFragmentManager
        }
        if (savedInstanceState == null) {
            fragment = DeviceFragment().apply {
                layoutTopVisible = false
                isRefresh = true
            }
            fm!!.beginTransaction().add(R.id.fragmentDevice, fragment!!, "device").show(fragment!!).commit()
        } else {
            // Reuse the fragment restored by the system
            fragment = supportFragmentManager.findFragmentByTag("device") as DeviceFragment
            fragment!!.apply {
                layoutTopVisible = false
                isRefresh = true
            }
            fm!!.beginTransaction().show(fragment!!).commit()
        }
    }
    private fun  initCamera(){
        val    mediaPlayer = NVMediaPlayer(this)
    }


    private val deviceInfo: DeviceInfo by lazy {
        // Valid only when the activity was started through start; without the extra, the cast of
        // null to DeviceInfo throws.
        intent.getParcelableExtra<Parcelable>(INTENT_DEVICE_INFO) as DeviceInfo
    }
}
