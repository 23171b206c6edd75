/*
 * Provides the screen for adding an infrared device: the user picks a name, a room and, through a
 * brand chooser, a brand, model and lid, then submits them with InfraredApi.addDev. `start` opens
 * it with a type string and the parent device. `onCreate` reads those extras and calls
 * `initialize`, which loads the room list and wires every click handler. The brand flow comes back
 * through `startOnNewIntent`, and `onNewIntent` stores brand, model and lid on the same instance,
 * so the type, device and chosen room set earlier remain for the commit.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.EditTextDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.room.RoomListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.room.ChooseRoomActivity
import com.belnovio.smarthome.socketapi.infrared.InfraredApi
import com.belnovio.smarthome.socketapi.room.RoomApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_infrared_modify.*

class InfraredModifyActivity : BaseActivity() {

    companion object {
        const val INTENT_TYPE = "intent_type"
        const val INTENT_DEV = "intent_dev"
        const val INTENT_ON_NEW_INTENT_BRAND = "intent_on_new_intent_brand"
        const val INTENT_ON_NEW_INTENT_MODEL = "intent_on_new_intent_model"
        const val INTENT_ON_NEW_INTENT_LID = "intent_on_new_intent_lid"

        /**
         * The device goes in as Serializable, and `onCreate` casts it back to DevListBean.
         */
        fun start(context: Context, type: String, device: DevListResult.DevListBean) {
            InfraredModifyActivity::class.start(context) {
                putExtra(INTENT_TYPE, type)
                putExtra(INTENT_DEV, device as Serializable)
            }
        }

        /**
         * With these flags an instance already on the stack receives `onNewIntent` instead of
         * `onCreate`, so its fields survive.
         */
        fun startOnNewIntent(context: Context, brand: String, model: String, lid: String) {
            InfraredModifyActivity::class.start(context) {
                // 回到已打开的添加页（onNewIntent），并关闭其上的品牌/型号/对码页
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra(INTENT_ON_NEW_INTENT_BRAND, brand)
                putExtra(INTENT_ON_NEW_INTENT_MODEL, model)
                putExtra(INTENT_ON_NEW_INTENT_LID, lid)
            }
        }
    }


    // `type` selects both the shown default name and the device type id; an unknown or empty value
    // falls into the `else` branches.
    var type: String = ""
    var device: DevListResult.DevListBean? = null
    var room: RoomListResult.RoomListBean? = null
    // `roomList` stays null until the room request succeeds; it is passed as is to
    // ChooseRoomActivity.
    var roomList: ArrayList<RoomListResult.RoomListBean>? = null


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing extra keeps the previous value through the elvis fallback.
        brand = intent?.getStringExtra(INTENT_ON_NEW_INTENT_BRAND) ?: brand
        model = intent?.getStringExtra(INTENT_ON_NEW_INTENT_MODEL) ?: model
        lid = intent?.getStringExtra(INTENT_ON_NEW_INTENT_LID) ?: lid
        // The label joins the two values with an underscore, e.g. brand "A" and model "B" show
        // "A_B".
        vBrandName.text = "${brand}_${model}"
    }

    // `brand`, `model` and `lid` stay empty until `onNewIntent` fills them. Only the air
    // conditioning type refuses to commit while brand or model is empty; other types submit the
    // empty strings.
    var brand = ""
    var model = ""
    var lid = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_infrared_modify)

        type = intent.getStringExtra(INTENT_TYPE) ?: type
        val devExtra = intent.getSerializableExtra(INTENT_DEV)
        if (devExtra != null) {
            // Without the extra, `device` stays null, and the brand and commit handlers then throw
            // on `device!!`.
            device = devExtra as DevListResult.DevListBean
        }

        initialize()
    }

    private fun initialize() {
        RoomApi.getOriginalRoomList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    roomList = it.room_list
                    val defRoom = UserHomeCache.defRoom
                    // With a cached default room, only a room whose id matches is chosen; if
                    // several match, the last one wins. If none match, `room` stays null and the
                    // commit asks for a room.
                    if (defRoom != null && it.room_list != null && it.room_list.size > 0) {
                        it.room_list.filter {
                            defRoom.room_id == it.room_id
                        }.forEach {
                            vRoomName.text = it.room_name
                            room = it
                        }
                    }else if(it.room_list != null && it.room_list.size > 0) {
                        vRoomName.text = it.room_list[0].room_name
                        room = it.room_list[0]
                    }
                }, {
                    // After a failure, `room` stays null, so commit stops at the room check.
                    ToastUtils.showShortToast("获取房间列表失败")
                })

        vDevName.text = when (type) {
            InfraredDevDialog.SIMPLE -> getString(R.string.infrared_manager_dialog_simple_name)
            InfraredDevDialog.TV_BOX -> getString(R.string.infrared_manager_dialog_tv_box_name)
            InfraredDevDialog.TV -> getString(R.string.infrared_manager_dialog_tv_name)
            InfraredDevDialog.MEDIA_PLAYER -> getString(R.string.infrared_manager_dialog_media_player_name)
            InfraredDevDialog.AIR_CONDITIONING -> getString(R.string.infrared_manager_dialog_air_conditioning_name)
            InfraredDevDialog.POWER_AMPLIFIER -> getString(R.string.infrared_manager_dialog_power_amplifier_on_name)
            else -> "未知"
        }

        layoutModifyRoom.setOnClickListener {
            ChooseRoomActivity.start(this, roomList)
                    .subscribe {
                        // The pick is accepted only for RESULT_FIRST_USER with a non-null
                        // "key_room_item" extra; any other result leaves the current room
                        // unchanged.
                        if (it.resultCode() == Activity.RESULT_FIRST_USER) {
                            val item = it.data().getSerializableExtra("key_room_item")
                            if (item != null) {
                                room = item as RoomListResult.RoomListBean
                                room?.apply { vRoomName.text = room_name }
                            }
                        }
                    }
        }

        layoutName.setOnClickListener {
            // The dialog is prefilled with the current name, and its callback writes the edited
            // text back to `vDevName`.
            editDialog.vName.setText(vDevName.text)
            editDialog.dialog.show()
        }

        layoutBrand.setOnClickListener {
            // An unknown type sends the literal "未知" as the id.
            val id = when (type) {
                InfraredDevDialog.SIMPLE -> DeviceEnum.SIMPLE_INFRARED.id
                InfraredDevDialog.TV_BOX -> DeviceEnum.TV_BOX.id
                InfraredDevDialog.TV -> DeviceEnum.TV.id
                InfraredDevDialog.MEDIA_PLAYER -> DeviceEnum.MEDIA_PLAYER.id
                InfraredDevDialog.AIR_CONDITIONING -> DeviceEnum.AIR_CONDITIONER.id
                InfraredDevDialog.POWER_AMPLIFIER -> DeviceEnum.POWER_AMPLIFIER_ON.id
                else -> "未知"
            }
            // The brand chooser needs the parent device's mac, so this tap requires `device`.
            BrandChooseActivity.start(id, device!!.mac, this)
        }

        vCommit.setOnClickListener {
            val name = vDevName.text
            val roomId = room?.room_id
            // Unlike the brand handler, an unknown type here falls back to the device's own
            // `dev_type`.
            val devType = when (type) {
                InfraredDevDialog.SIMPLE -> DeviceEnum.SIMPLE_INFRARED.id
                InfraredDevDialog.TV_BOX -> DeviceEnum.TV_BOX.id
                InfraredDevDialog.TV -> DeviceEnum.TV.id
                InfraredDevDialog.MEDIA_PLAYER -> DeviceEnum.MEDIA_PLAYER.id
                InfraredDevDialog.AIR_CONDITIONING -> DeviceEnum.AIR_CONDITIONER.id
                InfraredDevDialog.POWER_AMPLIFIER -> DeviceEnum.POWER_AMPLIFIER_ON.id
                else -> device!!.dev_type
            }
            val mac = device!!.mac
            val lid = this.lid
            // The flag is inverted: checked sends "0" and unchecked sends "1".
            val isShow = if (vIsShow.isChecked) "0" else "1"

            // The checks run in order (name, then room, then brand and model for air
            // conditioning), and the first failure shows its toast and stops.
            if (name.isEmpty()) {
                ToastUtils.showShortToast("请输入设备名")
                return@setOnClickListener
            }
            if (roomId == null) {
                ToastUtils.showShortToast("请选择房间")
                return@setOnClickListener
            }

            if (type == InfraredDevDialog.AIR_CONDITIONING && (brand.isEmpty() || model.isEmpty())){
                ToastUtils.showShortToast("请选择品牌及型号")
                return@setOnClickListener
            }

            // On success the screen closes; on failure it stays open so the user can submit again.
            InfraredApi.addDev(
                    name.toString(),
                    roomId,
                    devType,
                    mac,
                    brand,
                    model,
                    lid,
                    isShow
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        ToastUtils.showLongToast("添加红外设备成功")
                        finish()
                    }, {
                        ToastUtils.showShortToast("添加红外设备失败")
                    })
        }
    }

    // `lazy` builds the dialog on the first name tap and reuses it after that.
    private val editDialog: EditTextDialog by lazy {
        EditTextDialog(this, "", "请输入设备名") {
            vDevName.text = it
        }
    }
}
