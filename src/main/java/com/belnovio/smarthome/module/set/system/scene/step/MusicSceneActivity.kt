/*
 * Lets the user pick a music action for a device's scene step and returns it to the caller as a
 * map inside the result intent. startForResult launches it with a LocalDevInfo, and onCreate loads
 * that device's song menus, shows the first menu's songs and labels up to two radio buttons.
 * Tapping a song, pressing a playback button or releasing the volume bar builds a HashMap, sets
 * RESULT_OK and finishes. The songMenuList filled by the load is read by both the channel switch
 * and the result builders, so a result sent before the load arrives carries no channel fields.
 */
package com.belnovio.smarthome.module.set.system.scene.step

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager

import cn.talrarix.sourdough.context.startForResult

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.music.SongBean
import com.belnovio.smarthome.bean.music.SongMenuBean
import com.belnovio.smarthome.module.device.music.MusicAdapter
import com.belnovio.smarthome.socketapi.music.MusicApi

import kotlinx.android.synthetic.main.activity_music_scene.*

class MusicSceneActivity : com.belnovio.smarthome.base.activity.BaseActivity(), android.widget.RadioGroup.OnCheckedChangeListener {
    companion object {

        /**
         * Passes the device as a serializable extra under LOCAL_DEV, which onCreate reads back,
         * and returns an Observable of the activity result.
         */
        fun startForResult(activity: android.app.Activity, devInfo: LocalDevInfo): io.reactivex.Observable<rx_activity_result2.Result<Activity>> {
            return MusicSceneActivity::class.startForResult(activity) {
                this.putExtra(LOCAL_DEV, devInfo)
            }
        }

        /** 设备信息 */
        const val LOCAL_DEV = "devInfo"

        /**
         * Keys inside the result map: CHANNEL_MUSIC carries "1" or "2" for the selected menu, and
         * CHANNEL_NAME carries that menu's name.
         */
        const val CHANNEL_MUSIC = "song_list_id"//频道
        const val CHANNEL_NAME = "channelName"  //频道名称
        /**
         * Extra key under which the result HashMap is stored.
         */
        const val RESULT_INTENT = "result_intent"
    }

    // Stays null when the extra is absent, and then neither the title nor the menu load is set up.
    var devInfo: LocalDevInfo? = null
    private val musicAdapter by lazy { MusicAdapter(arrayListOf()) }
    // Songs of the currently shown menu; the casts to ArrayList rely on mutableListOf producing an
    // ArrayList on the JVM.
    private val musicList by lazy { mutableListOf<SongBean>() }
    private val songMenuList by lazy { mutableListOf<SongMenuBean>() }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.belnovio.smarthome.R.layout.activity_music_scene)

        devInfo = intent.getSerializableExtra(LOCAL_DEV) as LocalDevInfo?


        vSongList.layoutManager = LinearLayoutManager(vSongList.context)
        vSongList.adapter = musicAdapter



        devInfo?.let {
            vTitle.text = it.devListBean.dev_name

            //获取歌单列表
            MusicApi.getMusicList(it.devListBean.dev_id)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({
                        // The error handler is empty, so a failed load leaves the list empty and
                        // keeps channel fields out of every result.
                        songMenuList.addAll(it)
                        if (it.size > 0)
                            musicList.addAll(it[0].songList)
                        musicAdapter.refreshList(musicList as ArrayList<SongBean>)

                        // Only the first two menus get labels, and the second button is made
                        // visible only when a second menu exists; further menus are ignored.
                        for (menuIndex in it.indices) {
                            when (menuIndex) {
                                0 -> vMusicName.text = it[menuIndex].name
                                1 -> {
                                    vMusicChannel.text = it[menuIndex].name
                                    vMusicChannel.visibility = android.view.View.VISIBLE
                                }
                            }
                        }

                    }, { })

        }

        // The index refers to musicList, which always holds the songs of the menu shown at the
        // time of the tap.
        musicAdapter.clickListener().subscribe { index ->
            musicList[index].apply {
                setActivityResult(this.id, this.songName)
            }
        }


        // Each button sends one pair: key "cut" with "2" or "1", or key "stop" with "1" or "0".
        vUpSong.setOnClickListener { setActivityResults("2", "cut") } //上一首
        vNextSong.setOnClickListener { setActivityResults("1", "cut") }//下一首
        vPlayPlay.setOnClickListener { setActivityResults("1", "stop") }//播放
        vPlayStop.setOnClickListener { setActivityResults("0", "stop") }//暂停



        vReturn.setOnClickListener { finish() }
        //音量调节
        vVolumeProgress.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            // Dragging only updates the label and icon; a result is sent on release.
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                setVolumeProgress(progress)
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
                // For example, releasing at 35 returns {"voice": "35"} plus any channel fields.
                setActivityResults(seekBar!!.progress.toString(), "voice")
            }
        })

        layoutMenu.setOnCheckedChangeListener(this)
    }


    private fun setVolumeProgress(volume: Int) {
        vVolumeText.text = volume.toString()
        // Zero switches to the mute icon, and any positive value shows the volume icon.
        vVolumeImg.setImageResource(if (volume > 0) R.drawable.music_vol_logo else R.drawable.music_mute_logo)
        vVolumeProgress.progress = volume
    }

    //返回播放相关数据
    private fun setActivityResults(state: Any, stateTitle: String) {
        // Pressing vNextSong with two menus loaded and the second checked gives {"cut": "1",
        // "song_list_id": "2", "channelName": second menu's name}.
        val map: HashMap<String, Any> = hashMapOf()
        map.put(stateTitle, state)
        // Channel fields are added only when a second menu exists. "1" means the first menu
        // (vMusicName checked), "2" the second; vMusicName's checked state is read directly.
        if (songMenuList.size > 1) {
            map.put(CHANNEL_MUSIC, if (vMusicName.isChecked) "1" else "2")
            map.put(CHANNEL_NAME, if (vMusicName.isChecked) songMenuList[0].name else songMenuList[1].name)
        }
        setResult(android.app.Activity.RESULT_OK, android.content.Intent().apply {
            this.putExtra(RESULT_INTENT, map)
        })
        finish()

    }

    //返回歌曲
    private fun setActivityResult(songId: String, songName: String) {
        // The song keys are literal strings rather than companion constants.
        val map: HashMap<String, Any> = hashMapOf()
        map.put("song_id", songId)
        map.put("song_name", songName)
        if (songMenuList.size > 1) {
            map.put(CHANNEL_MUSIC, if (vMusicName.isChecked) "1" else "2")
            map.put(CHANNEL_NAME, if (vMusicName.isChecked) songMenuList[0].name else songMenuList[1].name)
        }
        setResult(android.app.Activity.RESULT_OK, android.content.Intent().apply {
            this.putExtra(RESULT_INTENT, map)
        })
        finish()
    }

    //切换频道
    override fun onCheckedChanged(group: android.widget.RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.vMusicChannel -> {
                // musicList is cleared and refilled in place, so click indices match the menu now
                // shown.
                musicList.clear()
                // The second channel shows an empty list unless a second menu was loaded.
                if (songMenuList.size > 1)
                    musicList.addAll(songMenuList[1].songList)

                musicAdapter.refreshList(musicList as ArrayList<SongBean>)
            }
            R.id.vMusicName -> {
                musicList.clear()
                if (songMenuList.size > 0)
                    musicList.addAll(songMenuList[0].songList)

                musicAdapter.refreshList(musicList as ArrayList<SongBean>)
            }
        }
    }
}
