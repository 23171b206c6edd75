/*
 * Shows the music player's sleep timers for one device and lets the user add, open, toggle or
 * delete them. The device id and type come from the launch intent. onResume loads the list through
 * MusicApi.musicSleep, and every edit or delete reloads it once the server answers. The adapter
 * emits separate streams for switch toggles, item clicks and delete requests, and each is observed
 * on the main thread until destroy. Deleting takes two steps: the delete stream stores the chosen
 * item in sleepTimeInfo, then the confirm dialog sends its timeId and clears the field.
 */
package com.belnovio.smarthome.module.device.music

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.trello.rxlifecycle3.android.ActivityEvent
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.view.TitleLayout
import com.belnovio.smarthome.bean.music.MusicSleepResult
import com.belnovio.smarthome.socketapi.music.MusicApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 播放器定时
 */
class MusicSleepActivity : BaseActivity() {

    companion object {
        private const val DEVICE_ID = "dev_id"
        private const val DEVICE_TYPE = "dev_type"

        /**
         * Launch through this method, because onCreate asserts that both extras are present.
         */
        fun startActivity(context: Context, devId: String, devType: String) {
            MusicSleepActivity::class.start(context) {
                putExtra(DEVICE_ID, devId)
                putExtra(DEVICE_TYPE, devType)
            }
        }
    }

    private val sleepTimeList = arrayListOf<MusicSleepResult.SleepTimeInfo>()

    /**
     * The item waiting for delete confirmation: set by the delete stream, read by the dialog
     * callback and reset to null after the server answers.
     */
    var sleepTimeInfo: MusicSleepResult.SleepTimeInfo? = null

    private val mSleepAdapter = MusicSleepAdapter(sleepTimeList)
    var devId = ""
    var devType = ""

    /**
     * Built lazily on the first delete request, so the activity's resources are ready for
     * getString; if no item is pending, confirming does nothing.
     */
    private val notifyDialog: ConfirmDialog by lazy {
        ConfirmDialog(this, getString(R.string.delete_wifi_time)) {
            sleepTimeInfo?.let {
                showWaitDialog()
                // The delete call takes a list of ids, here holding just the one chosen timer.
                val ids = arrayListOf<String>().apply {
                    add(it.timeId)
                }
                MusicApi.delMusicSleep(devId, devType, ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe {
                        sleepTimeInfo = null
                        hideWaitDialog()
                        // Reloads from the server rather than removing the row locally, so the
                        // list shows what the device now holds.
                        musicSleepList()
                    }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_timing)
        // Throws a NullPointerException if the activity was started without these extras.
        devId = intent.getStringExtra(DEVICE_ID)!!
        devType = intent.getStringExtra(DEVICE_TYPE)!!
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up timers added or changed in MusicAddTimingActivity
        // once the user returns.
        musicSleepList()
    }

    @SuppressLint("CheckResult")
    private fun initView() {
        findViewById<TitleLayout>(R.id.titleWiFiTiming).setTitle(R.string.back_music_voice_time)
        findViewById<ImageView>(R.id.vWiFiAdd).setOnClickListener {
            // Passing null opens the add screen for a new timer; the item-click handler passes an
            // existing one.
            MusicAddTimingActivity.startActivity(this, devId, devType, null)
        }
        findViewById<SwipeRecyclerView>(R.id.vWiFiTimRv).apply {
            layoutManager = LinearLayoutManager(this@MusicSleepActivity)
            adapter = mSleepAdapter
        }
        // A switch toggle is sent to the server at once through editTime.
        mSleepAdapter.editSwitchClick()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe { sleepTimeInfo ->
                editTime(sleepTimeInfo)
            }
        mSleepAdapter.onClickItemListener()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                MusicAddTimingActivity.startActivity(this, devId, devType, it)
            }
        mSleepAdapter.deleteItemListener()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                sleepTimeInfo = it
                notifyDialog.dialog.show()
            }
    }

    @SuppressLint("CheckResult")
    private fun editTime(sleepTimeInfo: MusicSleepResult.SleepTimeInfo) {
        showWaitDialog()
        sleepTimeInfo.run {
            // The qualified names are needed because inside run the item's own devId and devType
            // shadow the activity's; editMusicSleep receives only the item, so it must carry them.
            devId = this@MusicSleepActivity.devId
            devType = this@MusicSleepActivity.devType
        }
        MusicApi.editMusicSleep(sleepTimeInfo).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                hideWaitDialog()
                showToast(R.string.edit_wifi_timing)
                musicSleepList()
            }
    }

    @SuppressLint("CheckResult")
    fun musicSleepList() {
        // Only the device id is sent; devType is not used for the list request.
        MusicApi.musicSleep(devId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                // The server's sleepTimeInfo list is handed to the adapter as its new contents.
                mSleepAdapter.refreshAdapter(it.sleepTimeInfo)
            }
    }

}
