/*
 * Builds a centered dialog that lists the given devices along with their room names. Constructing
 * the dialog starts an asynchronous room-list request on the io scheduler. Its result is handled
 * on the main thread, where the adapter gets its rooms and is then filled with devList. The
 * request's outcome only decides whether room names appear. Showing and dismissing the dialog are
 * left to the caller through the exposed dialog.
 */
package com.belnovio.smarthome.module.set.system.signal

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.room.RoomApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class DevSignalDialog(context: Context,val devList:ArrayList<LocalDevInfo>) {

    val dialog:DialogPlus
    private val vDevList:RecyclerView
    private val devSignalAdapter:DevSignalAdapter
    init {
        dialog = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(R.layout.dialog_singal_dev)).setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentBackgroundResource(R.drawable.dialog_operation_confirm_background)
            .create()!!
        // The list view is looked up after create(), from the holder view of the built dialog.
        vDevList=dialog.holderView.findViewById(R.id.vDevList)
        // Starts empty: rows appear after the room list request below completes.
        devSignalAdapter=DevSignalAdapter(ArrayList())
        vDevList.layoutManager=LinearLayoutManager(context)
        vDevList.adapter=devSignalAdapter
        val dividerItemDecoration=DividerItemDecoration(context,DividerItemDecoration.VERTICAL)
        // The non-null assertion throws if the divider drawable cannot be resolved.
        val drawable=ContextCompat.getDrawable(context,R.drawable.margin_divider)!!
        dividerItemDecoration.setDrawable(drawable)
        vDevList.addItemDecoration(dividerItemDecoration)
        // roomList is assigned before refreshList so the rows bind with room names already
        // available.
        RoomApi.getOriginalRoomList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            devSignalAdapter.roomList=it.room_list
            devSignalAdapter.refreshList(devList)
        }, Consumer<Throwable> {
            // On failure, roomList stays empty, so the devices still appear but every room name is
            // blank.
            devSignalAdapter.refreshList(devList)
        })

    }
}
