/*
 * Edits an existing room or creates a new one, depending on whether a room bean arrived in the
 * launch intent. onCreate reads that bean, then initialize wires the views: tapping the image
 * opens ChooesRoomImgActivity, and the chosen background title is stored both in defRoomName and
 * in the bean's room_pic. Save either sends the edited bean or adds a new room with defRoomName as
 * its background. Delete first asks through a confirm dialog. Each successful save or delete ends
 * in saveFinish, which sets the cached room list's room_ver to "0" and closes the screen.
 */
package com.belnovio.smarthome.module.set.system.room

import android.content.Context
import android.os.Bundle
import android.view.View

import cn.talrarix.sourdough.context.startForResult

import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.room.RoomApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_set_room_edit.*

class EditRoomActivity : BaseActivity() {

    companion object {

        const val KEY_ROOM = "key_room"
        const val KET_ROOM_BACKGROUND = "ket_room_background"

        /**
         * The bean travels as a serializable extra, and onCreate casts it back from
         * getSerializableExtra.
         */
        fun start(context: Context, room: RoomListResult.RoomListBean) {
            EditRoomActivity::class.start(context) {
                putExtra(KEY_ROOM, room)
            }
        }
    }

    // When this is null the screen creates a room; when it is non-null the screen edits that room.
    var room: RoomListResult.RoomListBean? = null
    // Background title sent with a new room; it stays "sitting_room" unless the picker returns
    // another title.
    var defRoomName = RoomBackground.SITTING_ROOM.title

    // Built on first use, which happens only from the vDelete listener after its null check, so
    // room!! holds here.
    private val confirmDialog by lazy {
        ConfirmDialog(this, "") {
            RoomApi.deleteRoom(room!!.room_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ToastUtils.showLongToast("删除完成")
                    saveFinish()
                }, {
                    ToastUtils.showLongToast("删除失败")
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_room_edit)
        // Without the extra, room stays null and the screen runs in create mode.
        intent.getSerializableExtra(KEY_ROOM)?.let {
            room = it as RoomListResult.RoomListBean
        }
        initialize()
    }

    private fun initialize() {
        if (room != null) {
            vDelete.visibility = View.VISIBLE
        }

        room?.let { room ->
            vRoomName.setText(room.room_name)
            vRoomImg.setImageResource(RoomBackground.getImgRes(room.room_pic))
        }

        vRoomImgTip.setOnClickListener {
            startForResult()
        }
        vRoomImg.setOnClickListener {
            startForResult()
        }
        vSave.setOnClickListener {
            val name = vRoomName.text.toString()
            // The empty-name check appears in both branches because return@run only leaves the
            // branch it is in.
            room?.run {
                if (name.isEmpty()) {
                    ToastUtils.showShortToast("房间名不能为空")
                    return@run
                }
                // The new name is written into the bean because editRoom sends the bean itself; on
                // failure the old name is put back so the shown room does not keep an unsaved
                // name.
                val oldName = room_name
                room_name = name
                RoomApi.editRoom(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        ToastUtils.showLongToast("保存完成")
                        saveFinish()
                    }, {
                        room_name = oldName
                        ToastUtils.showLongToast("保存失败")
                    })
            } ?: run {
                if (name.isEmpty()) {
                    ToastUtils.showShortToast("房间名不能为空")
                    return@run
                }
                RoomApi.addMyRoom(name, defRoomName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        ToastUtils.showLongToast("保存完成")
                        saveFinish()
                    }, {
                        ToastUtils.showLongToast("保存失败")
                    })
            }
        }
        vDelete.setOnClickListener {
            if (room == null) return@setOnClickListener
            confirmDialog.apply {
                vTitle.text = getString(R.string.whether_delete_room)
            }.dialog.show()
        }
        vRoomName.apply { setSelection(vRoomName.text.length) }
    }

    // When roomList is null, also and let pass null along, and null is assigned back; otherwise
    // the same list object is written back with room_ver "0".
    fun saveFinish() {
        UserHomeCache.roomList?.also {
            it.room_ver = "0"
        }.let {
            UserHomeCache.roomList = it
        }
        finish()
    }

    private fun startForResult() {
        ChooesRoomImgActivity::class.startForResult(this).subscribe {
            // result code 10 carries the chosen background title
            if (it.resultCode() == 10) {
                // A missing extra gives null, which getImgRes turns into the default drawable.
                val roomBackgroundTitle = it.data().getStringExtra(KET_ROOM_BACKGROUND)
                vRoomImg.setImageResource(RoomBackground.getImgRes(roomBackgroundTitle))
                defRoomName = roomBackgroundTitle
                // In edit mode the pick is stored on the bean that save sends; in create mode
                // defRoomName carries it instead.
                room?.room_pic = roomBackgroundTitle
            }
        }
    }
}
