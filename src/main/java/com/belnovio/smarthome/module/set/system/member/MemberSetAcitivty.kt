/*
 * Shows and edits one member's settings on a screen built from an intent extra. The member passed
 * by start is read lazily: its name fills the title and its level name fills the level field.
 * Tapping the modify entry reveals a hidden panel whose choices either send a level change or a
 * removal through PermissionApi. The level 1 choice and removal pass through a shared confirmation
 * dialog first. Each request runs on the io scheduler and its outcome is shown on the main thread
 * as a toast, and a removal also closes the screen. The remaining entries open the device, scene
 * and room permission screens for the same member.
 */
package com.belnovio.smarthome.module.set.system.member

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.bean.member.MemberResult
import com.belnovio.smarthome.module.set.system.member.permission.device.DevPermissionActivity
import com.belnovio.smarthome.module.set.system.member.permission.room.RoomPermissionActivity
import com.belnovio.smarthome.module.set.system.member.permission.scene.ScenePermissionActivity
import com.belnovio.smarthome.socketapi.gateway.GatewayApi
import com.belnovio.smarthome.socketapi.permission.PermissionApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_member_set.*

import com.belnovio.smarthome.base.start
import org.norvezo.kdroid.kandy.etc.toast

class MemberSetAcitivty : BaseActivity() {
    /**
     * Built on first use and reused for every confirmation, while setConfirmDialogInfo swaps its
     * title and commit action each time.
     */
    private val confirmDialog by lazy {
        ConfirmDialog(this, "") {

        }
    }
    /**
     * Read from the extra that start puts under KEY_MEMBER, so the first access throws if that
     * extra is missing or is not this type.
     */
    val member by lazy {
        intent.getSerializableExtra(KEY_MEMBER) as MemberResult.AuthListBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_set)
        val tvTitle = layoutTitle.findViewById<TextView>(R.id.vTitle)
        tvTitle.text = member.user_name
        initialize()
    }

    private fun initialize() {
        val vLevelName = findViewById<TextView>(R.id.vLevelName)
        vLevelName.text = GatewayApi.getLevelName(member.level)

        //等级修改的隐藏区域
        vModifyPermission.setOnClickListener {
            vHideLayout.visibility = View.VISIBLE
        }
        // A tap on the panel outside its option views hides it again.
        vHideLayout.setOnClickListener {
            vHideLayout.visibility = View.GONE
        }
        vHideLayout.apply {
            //设置成管理员
            findViewById<TextView>(R.id.vLevelOne).setOnClickListener {
                // Only level 1 and removal ask for confirmation, while levels 2 to 4 are sent at
                // once.
                setConfirmDialogInfo("将会把自身管理员权限给予该用户") { updatePermission("1") }
            }
            findViewById<TextView>(R.id.vLevelTwo).setOnClickListener { updatePermission("2") }
            findViewById<TextView>(R.id.vLevelThree).setOnClickListener { updatePermission("3") }
            findViewById<TextView>(R.id.vLevelFour).setOnClickListener { updatePermission("4") }
            //移除成员
            findViewById<TextView>(R.id.vDelete).setOnClickListener {
                setConfirmDialogInfo("是否移除成员") { deleteMember() }
            }
        }

        vDevPermission.setOnClickListener {
            DevPermissionActivity.start(this, member)
        }
        vScenePermission.setOnClickListener {
            ScenePermissionActivity.start(this, member)
        }
        vRoomPermission.setOnClickListener {
            RoomPermissionActivity.start(this, member)
        }
    }

    /**
     * Because commit is replaced on each call, only the most recent action runs when the user
     * confirms, and the dialog is dismissed right after that action starts.
     */
    private fun setConfirmDialogInfo(title: String, func: () -> Unit) {
        confirmDialog.apply {
            vTitle.text = title
            commit = {
                func()
                it.dialog.dismiss()
            }
            dialog.show()
        }
    }

    private fun deleteMember() {
        // The screen finishes only once the reply arrives, and an error leaves it open with a
        // failure toast.
        PermissionApi.deleteMember(member.union_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    toast("成功移除用户")
                    finish()
                }
                .subscribe({}, { toast("操作失败") })
    }

    private fun updatePermission(level: String) {
        // The label is refreshed from the level in the reply rather than the requested one, so it
        // shows what the server applied.
        PermissionApi.updatePermission(level, member.union_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val vLevelName = findViewById<TextView>(R.id.vLevelName)
                    vLevelName.text = GatewayApi.getLevelName(it.level)
                    toast("设置成功")
                }
                .subscribe({}, { toast("操作失败") })
    }

    companion object {
        const val KEY_MEMBER = "key_member"
        /**
         * Opens this screen with the member attached as a serializable extra under KEY_MEMBER.
         */
        fun start(context: Context, member: MemberResult.AuthListBean) {
            MemberSetAcitivty::class.start(context) {
                putExtra(KEY_MEMBER, member)
            }
        }
    }
}
