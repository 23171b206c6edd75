/*
 * Shows the recorded files held in LocalDefines.listMapPlayerBackFile and opens playback for a
 * tapped row. The companion start fills that shared list, and initialize copies it into the
 * adapter. A tap passes the row index, the current login handle and camType to
 * NVPlayerPlaybackActivity.
 */
package com.belnovio.smarthome.module.camerav380

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.macrovideo.sdk.objects.RecordVideoInfo
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.module.camerav380.v380.LocalDefines

class VideoListActivity : BaseActivity() {
    private val videoAdapter: VideoAdapter by lazy { VideoAdapter(arrayListOf()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        initialize()
    }

    private fun initialize() {
        val vVideoList = findViewById<RecyclerView>(R.id.vVideoList)
        vVideoList.layoutManager = LinearLayoutManager(vVideoList.context)
        vVideoList.adapter = videoAdapter
        val list = arrayListOf<RecordVideoInfo>()
        // The adapter gets its own copy of the shared list, so later changes to
        // LocalDefines.listMapPlayerBackFile do not alter the rows already shown.
        list.addAll(LocalDefines.listMapPlayerBackFile)
        videoAdapter.refreshList(list)

        // Subscribing sets the adapter's emitter, so each row tap calls startPlayFile with that
        // row's position.
        videoAdapter.clickListener()
            .doOnNext { startPlayFile(vVideoList.context, it) }
            .subscribe()
    }


    internal fun startPlayFile(context: Context, nIndex: Int) {
        val camType = LocalDefines.Device_LoginHandle.camType
        val intent = Intent()
        val bundle = Bundle()


        // A camType of 1 or 2 is refused with a toast and nothing is launched, while every other
        // value opens playback.
        if (camType != 1 && camType != 2) {
            intent.setClass(context, NVPlayerPlaybackActivity::class.java)
        } else {
            showToast("不是正确的设备类型")
            return
        }


        bundle.putParcelable("login_handle", LocalDefines.Device_LoginHandle)
        // The index is a position in the copy made in initialize, so it matches
        // listMapPlayerBackFile only while that list is unchanged.
        bundle.putInt("play_index", nIndex)
        bundle.putInt("cam_type", camType)
        intent.putExtras(bundle)
        context.startActivity(intent)
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout)
    }

    companion object {
        const val INTENT_LSIT = "intent_lsit"
        fun start(context: Context, list: ArrayList<RecordVideoInfo>) {
            VideoListActivity::class.start(context) {
                putExtra(INTENT_LSIT, list)
                LocalDefines.listMapPlayerBackFile.clear()
                LocalDefines.listMapPlayerBackFile.addAll(list)
            }
        }
    }
}
