/*
 * Shows a bottom sheet for changing one member's permission level or removing them from the home.
 * The DialogPlus is built lazily, but init reads the button views, which resolves holder and so
 * creates the dialog as soon as the object is constructed. Each level button sends
 * PermissionApi.updatePermission with its level string and the member's union_id, and delete calls
 * PermissionApi.deleteMember. Requests run on the io scheduler and report their outcome by toast
 * on the main thread.
 */
package com.belnovio.smarthome.module.set.system.member

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.bean.member.MemberResult
import com.belnovio.smarthome.socketapi.permission.PermissionApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.norvezo.kdroid.kandy.etc.toast

/**
 * 成员权限设置dialog
 */
class MemberDialog(val context: Context, val member: MemberResult.AuthListBean) {

    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.dialog_member_permission))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
    }
    private val confirmDialog: ConfirmDialog by lazy {
        ConfirmDialog(context, "权限将给他人")
    }
    /**
     * holderView is the inflated dialog_member_permission content, so the lookups below depend on
     * that layout's ids.
     */
    private val holder: View by lazy { dialog.holderView }

    private val vLevelOne by lazy { holder.findViewById<TextView>(R.id.vLevelOne) }
    private val vLevelTwo by lazy { holder.findViewById<TextView>(R.id.vLevelTwo) }
    private val vLevelThree by lazy { holder.findViewById<TextView>(R.id.vLevelThree) }
    private val vLevelFour by lazy { holder.findViewById<TextView>(R.id.vLevelFour) }
    private val vDelete by lazy { holder.findViewById<TextView>(R.id.vDelete) }

    init {
        vLevelOne.setOnClickListener {
            updatePermission("1")
        }
        vLevelTwo.setOnClickListener { updatePermission("2") }
        vLevelThree.setOnClickListener { updatePermission("3") }
        vLevelFour.setOnClickListener { updatePermission("4") }
        // On success the hosting screen is closed, which requires the context to be an Activity or
        // the cast throws ClassCastException.
        vDelete.setOnClickListener {
            PermissionApi.deleteMember(member.union_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    context.toast("成功移除用户")
                    (context as Activity).finish()
                }, {
                    context.toast("移除失败")
                })
        }

    }

    private fun updatePermission(level: String) {
        // The dialog stays open after either outcome, and only the toast reports the result.
        PermissionApi.updatePermission(level, member.union_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                context.toast("设置成功")
            }, {
                context.toast("设置失败")
            })
    }


}
