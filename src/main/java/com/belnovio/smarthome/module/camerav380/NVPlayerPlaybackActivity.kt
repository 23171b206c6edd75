/*
 * Shows one recorded file: its index comes from the play_index extra and the file itself from a
 * shared list in LocalDefines. An index with no file closes the screen at once; otherwise the
 * title becomes the file name, a player view is added, and the start time and length are shown.
 */
package com.belnovio.smarthome.module.camerav380

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.macrovideo.sdk.media.NVMediaPlayer
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.module.camerav380.v380.LocalDefines

/**
 * 录像回放：播放 LocalDefines.listMapPlayerBackFile 里第 play_index 个文件，VideoListActivity 打开
 */
class NVPlayerPlaybackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nvplayer_playback)

        // The handle and cam_type extras belong to the player; the file comes from the shared list.
        val playIndex = intent.getIntExtra("play_index", 0)
        // getOrNull turns an index outside the list, such as the default 0 on an empty list, into
        // null instead of an exception.
        val fileInfo = LocalDefines.listMapPlayerBackFile.getOrNull(playIndex)
        if (fileInfo == null) {
            finish()
            // Returning stops the rest of onCreate from running on a finishing screen.
            return
        }

        findViewById<TitleLayout>(R.id.vPlaybackTitle).setTitle(fileInfo.strFileName)
        // 播放窗口
        findViewById<FrameLayout>(R.id.layoutPlayer).addView(NVMediaPlayer(this))
        // Hour, minute and second fill the three format arguments in that order.
        findViewById<TextView>(R.id.vStartTime).text = getString(R.string.camera_playback_start_time,
                fileInfo.getuStartHour(), fileInfo.getuStartMin(), fileInfo.getuStartSec())
        findViewById<TextView>(R.id.vTimeLength).text = getString(R.string.camera_playback_time_length, fileInfo.getuFileTimeLen())
    }

}
