/*
 * Lets the user pick a device, grouped by room, as either a scene trigger or a scene condition,
 * and returns the choice to the caller. The KEY_TYPE extra chooses the mode: "trigger" uses the
 * trigger device list and adapter, and any other value uses the condition ones. initData loads the
 * devices and then the rooms. Tapping a room filters devList into roomDevList for the grid. The
 * pick itself arrives through the shared DevConditionObservable or DevTriggerObservable stream.
 * The matching subscription stores it in the result with code 125 or 126 and finishes the
 * activity.
 */
package com.belnovio.smarthome.module.set.system.scene.step.condition

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrarix.sourdough.context.startForResult
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.loadClickItem
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.module.set.character.quickdev.RoomNameAdapter
import com.belnovio.smarthome.module.set.system.scene.trigger.DevTriggerAdapter
import com.belnovio.smarthome.module.set.system.scene.trigger.DevTriggerObservable
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.room.RoomApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import rx_activity_result2.Result

class ChooseDevStateConditionActivity : BaseActivity() {

    private val roomAdapter = RoomNameAdapter(ArrayList())
    /**
     * An empty string means condition mode, because only TRIGGER selects trigger mode.
     */
    private var type = ""
    private val devConditionAdapter = DevStateConditionAdpter(ArrayList())
    private val devTriggerAdapter = DevTriggerAdapter(ArrayList())

    private var devConditionDisposable: Disposable? = null
    private var devTriggerDisposable: Disposable? = null


    private val roomList = ArrayList<RoomListResult.RoomListBean>()

    private val devList = ArrayList<LocalDevInfo>()

    /**
     * The devices from devList whose room_id matches the room tapped last. Only this list is
     * handed to the grid.
     */
    private val roomDevList = ArrayList<LocalDevInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_dev_state)
        // A missing extra becomes "", which selects condition mode.
        type = intent.getStringExtra(KEY_TYPE) ?: ""

        initialize()
        initData()
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.vRoomName).apply {
            layoutManager = LinearLayoutManager(context).apply { orientation = RecyclerView.HORIZONTAL }
        }.adapter = roomAdapter
        findViewById<RecyclerView>(R.id.vDeviceList).apply {
            layoutManager = GridLayoutManager(context, 3)
        }.adapter =
                if (type == TRIGGER) devTriggerAdapter else devConditionAdapter

        // The emitted index refers to roomList, which initData fills before any room can be
        // tapped.
        roomAdapter.clickItem().subscribe {
            roomList[it].let { item ->
                roomDevList.clear()
                // For example, tapping a room with room_id 3 keeps only the devices whose
                // devListBean.room_id is 3.
                roomDevList.addAll(devList.filter { dev -> dev.devListBean.room_id == item.room_id })
                if (type == TRIGGER) devTriggerAdapter.refreshList(roomDevList) else
                    devConditionAdapter.refreshList(roomDevList)
            }
        }

        // One Intent is shared by both subscriptions. Whichever emits first fills it and ends the
        // screen.
        val intent = Intent()

        // Both streams are subscribed whatever the mode. They are bound to the lifecycle and also
        // disposed in onDestroy.
        devConditionDisposable = DevConditionObservable.devConditionListener().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle()).onTerminateDetach().subscribe {
                intent.putExtra(CONDITION, it)
                setResult(RESULT_CODE_CONDITION, intent)
                finish()
            }

        devTriggerDisposable = DevTriggerObservable.devTriggerListener().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle()).onTerminateDetach().subscribe {
                intent.putExtra(TRIGGER, it)
                setResult(RESULT_CODE_TRIGGER, intent)
                finish()
            }

    }

    private fun initData() {

        val api = if (type == TRIGGER) DevListApi.getTriggerDevList() else
            DevListApi.getConditionDevList()

        // The device list is stored before the room request starts, so devList is ready when rooms
        // arrive. This store runs on the io scheduler.
        api.flatMap {
            devList.clear()
            devList.addAll(it)
            RoomApi.getOriginalRoomList()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                roomList.clear()
                roomList.addAll(it.room_list)
                roomAdapter.refreshList(roomList)
                // Clicks the first room once the rooms are shown, so the grid fills without a tap.
                findViewById<RecyclerView>(R.id.vRoomName).loadClickItem<RoomNameAdapter.RoomNameViewHolder>(0) {
                    clickFirstItem()
                }
            }, { error ->
                showToast(error.message ?: error.toString())
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        devConditionDisposable?.dispose()
        devTriggerDisposable?.dispose()
    }

    companion object {
        /**
         * Used both as the mode value for KEY_TYPE and as the result extra key for a chosen
         * trigger.
         */
        const val TRIGGER = "trigger"
        const val KEY_TYPE = "key_type"
        const val RESULT_CODE_CONDITION = 125
        const val RESULT_CODE_TRIGGER = 126
        const val CONDITION = "condition"

        /**
         * Pass TRIGGER for trigger mode. Any other string opens condition mode.
         */
        fun startForResult(activity: Activity, type: String): Observable<Result<Activity>> {
            return ChooseDevStateConditionActivity::class.startForResult(activity) {
                putExtra(KEY_TYPE, type)
            }
        }
    }
}
