/*
 * Builds a centered, full-width picker dialog with a transparent background that offers infrared
 * device types, each with its icon, and passes the chosen type key to commit. The views are lazy
 * lookups in the dialog's holder view, so touching them in init creates the dialog during
 * construction. One click listener maps the tapped view's id to a type key, calls commit and then
 * dismisses, and the caller shows the picker through dialog.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import kotlinx.android.synthetic.main.dialog_infrared.view.*

class InfraredDevDialog(context: Context, commit: (String) -> Unit){
    // These are the type keys handed to commit, and all of them except SIMPLE are also used to
    // fetch that type's icon.
    companion object {
        const val TV = "tv"                                              // 电视
        const val TV_BOX = "tv_box"                                      // 电视盒
        const val AIR_CONDITIONING = "air_conditioning"                  // 空调
        const val POWER_AMPLIFIER = "power_amplifier"                    // 功放
        const val MEDIA_PLAYER = "media_player"                          // 播放器
        const val SIMPLE = "common_hw"                                   // 通用按键
    }
    // The content is inflated from dialog_infrared, and its holder view is where the child views
    // below are looked up.
    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.dialog_infrared))
                .setGravity(Gravity.CENTER)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()
    }
    private val vTv: InfraredChooseItemView by lazy { dialog.holderView.vTv }
    private val vAir: InfraredChooseItemView by lazy { dialog.holderView.vAir }
    private val vPower: InfraredChooseItemView by lazy { dialog.holderView.vPower }
    private val vMedia: InfraredChooseItemView by lazy { dialog.holderView.vMedia }
    // Unlike the other items, the TV box's icon and its clickable area are two separate views.
    private val vTVImg: ImageView by lazy { dialog.holderView.vTVImg }
    private val layoutTvBox: RelativeLayout by lazy { dialog.holderView.layoutTvBox }
    private val vSimple: InfraredChooseItemView by lazy { dialog.holderView.vSimple }
    init{
        // 加载各设备类型图标
        Glide.with(context).load(DevListApi.getDevIconUrl(TV)).into(vTv.findViewById<ImageView>(R.id.vImg))
        Glide.with(context).load(DevListApi.getDevIconUrl(AIR_CONDITIONING)).into(vAir.findViewById<ImageView>(R.id.vImg))
        Glide.with(context).load(DevListApi.getDevIconUrl(POWER_AMPLIFIER)).into(vPower.findViewById<ImageView>(R.id.vImg))
        Glide.with(context).load(DevListApi.getDevIconUrl(MEDIA_PLAYER)).into(vMedia.findViewById<ImageView>(R.id.vImg))
        Glide.with(context).load(DevListApi.getDevIconUrl(TV_BOX)).into(vTVImg)
        // The generic-key item reuses the media player icon.
        Glide.with(context).load(DevListApi.getDevIconUrl(MEDIA_PLAYER)).into(vSimple.findViewById<ImageView>(R.id.vImg))
        val listener = View.OnClickListener {
            // A view with any other id commits nothing but still closes the dialog.
            when (it.id) {
                R.id.vTv -> commit(TV)
                R.id.vAir -> commit(AIR_CONDITIONING)
                R.id.vPower -> commit(POWER_AMPLIFIER)
                R.id.vMedia -> commit(MEDIA_PLAYER)
                R.id.layoutTvBox -> commit(TV_BOX)
                R.id.vSimple -> commit(SIMPLE)
            }
            // Dismissal runs after commit, so commit is called while the dialog is still open.
            dialog.dismiss()
        }
        vTv.setOnClickListener(listener)
        vAir.setOnClickListener(listener)
        vPower.setOnClickListener(listener)
        vMedia.setOnClickListener(listener)
        layoutTvBox.setOnClickListener(listener)
        vSimple.setOnClickListener(listener)
    }
}
