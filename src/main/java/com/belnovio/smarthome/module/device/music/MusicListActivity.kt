/*
 * Shows one music host device: it picks the host, loads its song menus into at most two channel
 * lists, mirrors the host's play state, volume, order and current song, and sends each user action
 * back as a MusicApi command. initMusicDevice or switchMusic sets device, initData rebuilds the
 * channel lists and currentMusic, and setCurrentMusicState paints state onto the views. Later
 * state pushes from DevStateResApi refresh the screen, and music notifications for the same device
 * reload the whole list. Whenever songMenuList holds exactly two menus, commands also carry the
 * channel key from channel(). Adapter positions index into currentList, so currentList must always
 * hold the songs of the channel on screen.
 */
package com.belnovio.smarthome.module.device.music

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager

import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.openEditTextDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.music.SongBean
import com.belnovio.smarthome.bean.music.SongMenuBean
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.MusicMode
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.music.MusicApi
import com.belnovio.smarthome.socketapi.music.YaMusic
import com.belnovio.smarthome.socketapi.notify.NotifyApi

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_music_list.*

class MusicListActivity : BaseActivity() {

    // start() stores the device id under INTENT_DEVICE, which onCreate reads; a missing or empty
    // id makes onCreate fall back to the first music host.
    companion object {
        const val INTENT_DEVICE = "intent_device"

        /**
         * @param context
         * @param deviceId  设备Id
         */
        fun start(context: Context, deviceId: String) {
            MusicListActivity::class.start(context) {
                putExtra(INTENT_DEVICE, deviceId)
            }
        }
    }

    // Built by initData from device and the loaded menus, then updated in place by state pushes.
    // Until the first list load it stays null, so earlier pushes only replace device.cmd and leave
    // the views unchanged.
    private var currentMusic: MusicMode? = null

    private val musicAdapter by lazy { MusicAdapter(arrayListOf()) }

    // Toggled by the play/stop button and overwritten from device state in setCurrentMusicState;
    // stop commands send its negation.
    private var isPlay = false

    // Written only by setVolumeProgress; setVoice sends this value, so the view and the command
    // always agree.
    private var currentVolume = 0

    // Songs of the first and second menu, cleared and refilled on every initData.
    private val channelFirst: MutableList<SongBean> by lazy { arrayListOf<SongBean>() }

    private val channelSecond: MutableList<SongBean> by lazy { arrayListOf<SongBean>() }

    // Copy of the channel on screen; click and delete positions from the adapter index into it.
    private val currentList: MutableList<SongBean> by lazy { arrayListOf<SongBean>() }

    // Its size decides, in every command method, whether the channel key is added (exactly 2) or
    // left out.
    internal val songMenuList: MutableList<SongMenuBean> by lazy { arrayListOf<SongMenuBean>() }

    private var device: LocalDevInfo? = null

    // Every MusicPlayOrderEnum value in declaration order; currentOrder indexes into it for both
    // the order key and the icon.
    private val playOrderList by lazy { MusicPlayOrderEnum.values().toMutableList() }

    // Values above 2 wrap to 0, so the order button steps 0, 1, 2, 0: from 2, adding 1 gives 3,
    // which is stored as 0.
    private var currentOrder: Int = 0
        set(value) {
            field = if (value > 2) 0 else value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_list)
        // Hidden again on the first list emission or on error.
        showWaitDialog()
        val deviceId = intent.getStringExtra(INTENT_DEVICE)
        // Host choice: an empty list shows a toast and sets no device; with no id the first host
        // is used; otherwise the first host whose dev_id matches, falling back to the first host
        // when none match.
        DevListApi.getMusicList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnNext {
                    //界面顶部的音乐设备名称，开关机状态，按组分类显示的歌曲列表
                    hideWaitDialog()
                    if (it.isNotEmpty()) {
                        if (deviceId.isNullOrEmpty()) {
                            initMusicDevice(it[0])
                        } else {
                            val filter = it.filter {
                                it.devListBean.dev_id == deviceId
                            }
                            if (filter.isNotEmpty()) {
                                initMusicDevice(filter[0])
                            } else {
                                initMusicDevice(it[0])
                            }
                        }
                    } else {
                        showToast("没有音乐主机")
                    }

                }
                .subscribe({}, { hideWaitDialog() })

        // Runs after setContentView so the synthetic views exist; listeners are wired before any
        // device is known, which is why most handlers check device for null.
        initialize()

        // Emits a map keyed by dev_id; only the current device's entry matters, and a missing
        // entry leaves the offline banner as it was.
        YaMusic.online()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    if (device != null && it != null) {
                        val online = it[device!!.devListBean.dev_id]
                        if (online != null) {
                            if (online as Boolean) {
                                musicOnline.visibility = View.GONE
                            } else {
                                musicOnline.visibility = View.VISIBLE
                                musicOnline.text = getString(R.string.music_back_no_online)
                            }
                        }
                    }
                }


    }

    // Sets device first because initData and the status request both read it. An online value of
    // "0" in the cmd map shows the offline banner; any other value, null included, hides it.
    private fun initMusicDevice(devInfo: LocalDevInfo?) {
        device = devInfo
        val online = devInfo?.cmd?.get("online")
        vTitle.text = devInfo!!.devListBean.dev_name
        vChannelFirst.text = devInfo.devListBean.dev_name
        initData()
        MusicApi.requestMusicStatus(devInfo.devListBean.dev_id)
        if (online == "0") {
            musicOnline.visibility = View.VISIBLE
            musicOnline.text = getString(R.string.music_back_no_online)
        } else {
            musicOnline.visibility = View.GONE
        }
    }


    /**
     * 切换音乐主机
     */
    private fun switchMusic() {
        // Only result code 11 is handled. With DEVICE_NAME true the chosen device was renamed, so
        // only names are updated; otherwise the chosen device replaces the current one and its
        // lists are reloaded.
        if (device != null) {
            SwitchMusicActivity.startForResult(this@MusicListActivity, device!!.devListBean.dev_id)
                    .subscribe {
                        if (it.resultCode() == 11) {
                            val chosenDevice = it.data().getSerializableExtra(SwitchMusicActivity.CHOOSE_MUSIC) as LocalDevInfo?
                            val changeName = it.data().getBooleanExtra(SwitchMusicActivity.DEVICE_NAME, false)
                            if (changeName) {
                                if (chosenDevice != null) {
                                    vTitle.text = chosenDevice.devListBean.dev_name
                                    vChannelFirst.text = chosenDevice.devListBean.dev_name
                                    // The new name is copied from the title view into the current
                                    // device object, so later renames start from it.
                                    device?.let { info ->
                                        info.devListBean.dev_name = vChannelFirst.text.toString()
                                        musicOnline.text = getString(R.string.music_back_no_online)
                                    }
                                }
                            } else {
                                // The chosen device becomes current and its id is saved in
                                // UserHomeCache.switchMusicDevId.
                                device = chosenDevice
                                UserHomeCache.switchMusicDevId = device!!.devListBean.dev_id
                                vTitle.text = device!!.devListBean.dev_name
                                vChannelFirst.text = device!!.devListBean.dev_name
                                val online = device?.cmd?.get("online")
                                if (online == "0") {
                                    musicOnline.visibility = View.VISIBLE
                                    musicOnline.text = getString(R.string.music_back_no_online)
                                } else {
                                    musicOnline.visibility = View.GONE
                                }
                                initData()
                            }
                        }
                    }
        }
    }

    private fun initialize() {
        initVolume()
        initPlayOrder()
        initPlayState()
        vTitle.setOnClickListener {
            if (device == null) return@setOnClickListener
            // The name is set on the device object before modifyDevice sends it; the title changes
            // only when the call emits.
            openEditTextDialog(this@MusicListActivity, device!!.devListBean.dev_name) { dName ->
                val list = arrayListOf<LocalDevInfo>()
                device!!.devListBean.dev_name = dName
                list.add(device!!)
                DevListApi.modifyDevice(list)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            vTitle.text = dName
                        }
            }
        }
        // The wait dialog stays up for a fixed 1.5 s whatever the command does. The stop command
        // goes out with the flag true, the same value the play button sends when pausing.
        musicOnline.setOnClickListener {
            showWaitDialog()
            Flowable.timer(1500L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe {
                        hideWaitDialog()
                    }
            if (songMenuList.size == 2) {
                //单次搜索分组，需带有频道key值
                if (device != null) {
                    MusicApi.stop(device!!.devListBean.dev_type, device!!.devListBean.dev_id, true, channel())
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                }
            } else {
                if (device != null) {
                    MusicApi.stop(device!!.devListBean.dev_type, device!!.devListBean.dev_id, true)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                }
            }
        }
        vUpSong.setOnClickListener {//播放上一首

            if (device != null) {
                setPlaySongLast()
            }
        }
        vNextSong.setOnClickListener {//播放下一首
            if (device != null) {
                setPlaySongNext()
            }
        }
        switchBtn.setOnClickListener {
            switchMusic()
        }
        // Switches the list to channel one at once; channelChange "1" goes to the host only when
        // two menus exist.
        vChannelFirst.setOnClickListener {//切换频道到 第一频道
            switchBook(0)
            if (songMenuList.size == 2) {
                //单次搜索分组，需带有频道key值
                MusicApi.channelChange(device!!.devListBean.dev_type, device!!.devListBean.dev_id, "1")
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribeOn(Schedulers.io())
                        .subscribe()
            }

        }
        // Does nothing unless two menus exist, so with one menu the list stays on channel one.
        vChannelSecond.setOnClickListener {//切换频道到 第二频道
            if (songMenuList.size == 2) {
                //单次搜索分组，需带有频道key值
                switchBook(1)
                MusicApi.channelChange(device!!.devListBean.dev_type, device!!.devListBean.dev_id, "2")
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribeOn(Schedulers.io())
                        .subscribe()
            }

        }
        //初始化 歌曲列表
        vSongList.layoutManager = LinearLayoutManager(vSongList.context)
        vSongList.adapter = musicAdapter

        // Positions index into currentList; taps are ignored until a device is set.
        musicAdapter.clickListener()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { position ->
                    device?.let {
                        setPlaySong(it, position)
                    }

                }
        // Sends only the delete command; currentList and the adapter are left unchanged here.
        musicAdapter.deleteListener()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    device?.let { localDevInfo ->
                        val songBean = currentList[it]
                        MusicApi.deleteSong(localDevInfo.devListBean.dev_id, songBean.id)
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                    }
                }


        vReturn.setOnClickListener {
            finish()
        }

        // A "music" notification for the current device reloads every menu through initData, which
        // also reapplies state from the new MusicMode.
        NotifyApi.notify_2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .filter { !it.hasError() }
                .subscribe {
                    if (it.data!!.type == "music") {
                        if (it.data!!.dev_id == device?.devListBean?.dev_id) {
                            initData()
                        }
                    }
                }

        // A state push for the current device replaces its cmd map, updates currentMusic from it
        // and repaints; pushes for other devices are dropped.
        DevStateResApi.getCmdState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter { !it.hasError() }
                .subscribe {
                    it.data?.let { result ->
                        if (result.dev_id == device?.devListBean?.dev_id) {
                            device!!.cmd = result.state
                            currentMusic?.initData(result.state, songMenuList)
                            currentMusic?.let { mode ->
                                refreshUI(mode)
                            }
                        }
                    }
                }
        // The status is requested in initMusicDevice, once the device is known.


    }


    // The first observeOn puts the map step on the main thread, so it may touch views; the later
    // subscribeOn only moves the download to io.
    private fun initData() {
        if (device != null) {
            MusicApi.getMusicList(device!!.devListBean.dev_id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { songMenus ->
                        currentMusic = MusicMode(device!!, songMenus)
                        channelFirst.clear()
                        channelSecond.clear()
                        songMenuList.clear()
                        songMenuList.addAll(songMenus)
                        // With one menu the second channel button is hidden; with two or more it
                        // is shown by the loop. With zero menus both lists stay empty and
                        // visibility is left unchanged.
                        if (songMenus.size == 1) {
                            vChannelSecond.visibility = View.GONE
                        }
                        // Only the first two menus are used; any further menus stay only in
                        // songMenuList.
                        for (i in 0 until songMenus.size) {
                            if (i == 0) {
                                vChannelFirst.text = songMenus[i].name
                                channelFirst.addAll(songMenus[i].songList)
                            }
                            if (i == 1) {
                                vChannelSecond.text = songMenus[i].name
                                channelSecond.addAll(songMenus[i].songList)
                                vChannelSecond.visibility = View.VISIBLE
                            }
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe {
                        // With two menus the host's channel picks the list ("1" for the first,
                        // anything else for the second); otherwise the first list is shown. State
                        // is applied after the list so the current song mark lands on the right
                        // rows.
                        currentMusic?.apply {
                            if (songMenuList.size == 2) {
                                if (channel == "1") {
                                    vChannelFirst.isChecked = true
                                    switchBook(0)
                                } else {
                                    vChannelSecond.isChecked = true
                                    switchBook(1)
                                }
                            } else {
                                switchBook(0)
                            }
                            setCurrentMusicState(this)
                        }
                    }
        }

    }


    // Copies rather than aliases the channel list, so clearing a channel in initData does not
    // empty the adapter's list. An index other than 0 or 1 shows an empty list.
    private fun switchBook(index: Int) {
        currentList.clear()
        currentList.addAll(when (index) {
            0 -> channelFirst
            1 -> channelSecond
            else -> arrayListOf()
        })
        // The cast holds because currentList is created by arrayListOf.
        musicAdapter.refreshList(currentList as ArrayList<SongBean>)
    }

    /**
     * 音量控制
     */
    private fun initVolume() {
        // Mutes only when volume is above 0, and sends the new volume at once.
        vVolumeImg.setOnClickListener {
            if (currentVolume > 0) {
                setVolumeProgress(0)
                setVoice()
            }
        }
        vVolumeProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Updates text and icon for user drags and for set progress alike; the command waits
            // for onStopTrackingTouch, so one drag sends one volume.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setVolumeProgress(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                setVoice()
            }

        })
    }

    /**
     * 播放顺序控制
     */
    private fun initPlayOrder() {
        // Advances to the next order, shows it, then sends its key. Example: from index 2 the
        // setter wraps to 0, and entry 0's order key is sent.
        vPlayOrder.setOnClickListener {
            currentOrder = currentOrder.plus(1)
            val order = playOrderList[currentOrder].order
            setPlayOrder(order)
            if (songMenuList.size == 2) {
                //单次搜索分组，需带有频道key值
                if (device != null) {
                    MusicApi.playOrder(device!!.devListBean.dev_type, device!!.devListBean.dev_id, order, channel())
                }
            } else {
                if (device != null) {
                    MusicApi.playOrder(device!!.devListBean.dev_type, device!!.devListBean.dev_id, order)
                }
            }
        }
    }

    /**
     * 播放状态控制
     */
    private fun initPlayState() {
        // The icon flips before the command is sent; the command carries !isPlay, so switching to
        // playing sends false.
        vPlayStop.setOnClickListener {
            isPlay = !isPlay
            setPlayState(isPlay)
            if (songMenuList.size == 2) {
                //单次搜索分组，需带有频道key值
                if (device != null) {
                    MusicApi.stop(device!!.devListBean.dev_type, device!!.devListBean.dev_id, !isPlay, channel())
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                }
            } else {
                if (device != null) {
                    MusicApi.stop(device!!.devListBean.dev_type, device!!.devListBean.dev_id, !isPlay)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                }

            }
        }
    }

    private fun refreshUI(musicMode: MusicMode) {
        setCurrentMusicState(musicMode)
    }

    private fun setPlayState(isPlay: Boolean) {
        vPlayStop.setImageResource(if (isPlay) R.drawable.music_suspend_logo else R.drawable.music_play_logo)
    }

    private fun setVolumeProgress(volume: Int) {
        vVolumeText.text = volume.toString()
        currentVolume = volume
        vVolumeImg.setImageResource(if (volume > 0) R.drawable.music_vol_logo else R.drawable.music_mute_logo)
        vVolumeProgress.progress = volume
    }

    // Looks up the index whose order equals key; an unknown key keeps the previous index, and the
    // icon follows whatever index results.
    private fun setPlayOrder(key: String) {
        for (i in 0 until playOrderList.size) {
            val item = playOrderList[i]
            if (item.order == key) {
                currentOrder = i
                break
            }
        }
        vPlayOrder.setImageResource(playOrderList[currentOrder].imgRes)
    }

    // Repaints every control from one MusicMode; used both after list loads and after state
    // pushes.
    private fun setCurrentMusicState(musicMode: MusicMode) {
        //播放状态 true ：播放  false ： 暂停
        isPlay = musicMode.playState
        //音量
        setVolumeProgress(musicMode.volume)
        //播放顺序
        setPlayOrder(musicMode.mode)
        setPlayState(musicMode.playState)

        //当前播放歌曲
        val songBean = musicMode.song
        // The song name and artist are kept as they were when the mode holds no song.
        songBean?.let {
            vSongName.text = it.songName
            vArtist.text = it.singer
        }
        val currentPlayId = musicMode.currentMusicId
        currentPlayId?.let {
            // Passes the playing song's id to the adapter so it can mark that row.
            musicAdapter.updateAdapter(vSongList, it)
        }

        // Any channel other than "1" checks the second button, even when only one menu exists.
        if (musicMode.channel == "1") {
            vChannelFirst.isChecked = true
        } else {
            vChannelSecond.isChecked = true
        }
    }


    // Channel key read from the checked button ("1" or "2"); used only when two menus exist.
    internal fun channel(): String {
        return if (vChannelFirst.isChecked) "1" else "2"
    }

    // Sends currentVolume, with the channel key when two menus exist.
    private fun setVoice() {
        //调节音量
        if (songMenuList.size == 2) {
            if (device != null) {
                //单次搜索分组，需带有频道key值
                MusicApi.voice(device!!.devListBean.dev_type, device!!.devListBean.dev_id, currentVolume, channel())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribeOn(Schedulers.io())
                        .subscribe()
            }
        } else {
            if (device != null) {
                MusicApi.voice(device!!.devListBean.dev_type, device!!.devListBean.dev_id, currentVolume)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribeOn(Schedulers.io())
                        .subscribe()
            }
        }

    }


    // Looks up the song in currentList by adapter position and asks the host to play its id.
    private fun setPlaySong(localDevInfo: LocalDevInfo, position: Int) {
        //播放歌单歌曲
        val songBean = currentList[position]
        if (songMenuList.size == 2) {
            MusicApi.play(localDevInfo.devListBean.dev_type, localDevInfo.devListBean.dev_id, songBean.id, channel())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .subscribe()
        } else {
            MusicApi.play(localDevInfo.devListBean.dev_type, localDevInfo.devListBean.dev_id, songBean.id)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .subscribe()
        }
    }

    // Previous song; callers check device for null first.
    private fun setPlaySongLast() {
        if (songMenuList.size == 2) {
            //单次搜索分组，需带有频道key值
            MusicApi.upSong(device!!.devListBean.dev_type, device!!.devListBean.dev_id, channel())
                    .subscribeOn(Schedulers.io())
                    .subscribe()
        } else {
            MusicApi.upSong(device!!.devListBean.dev_type, device!!.devListBean.dev_id)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
        }
    }


    // Next song; callers check device for null first.
    private fun setPlaySongNext() {
        if (songMenuList.size == 2) {
            //单次搜索分组，需带有频道key值
            MusicApi.nextSong(device!!.devListBean.dev_type, device!!.devListBean.dev_id, channel())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .subscribe()
        } else {
            MusicApi.nextSong(device!!.devListBean.dev_type, device!!.devListBean.dev_id)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .subscribe()
        }
    }


    // Empties the shared lists before the base class is torn down.
    override fun onDestroy() {
        traverse(musicRoot)
        playOrderList.clear()
        channelFirst.clear()
        channelSecond.clear()
        currentList.clear()
        songMenuList.clear()
        super.onDestroy()
    }
}
