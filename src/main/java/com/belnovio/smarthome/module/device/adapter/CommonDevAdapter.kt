/*
 * Shows a list of devices in one of three modes fixed by type, and each row gets a Glide-loaded
 * icon, a name and an operate button. A click on the operate button does not change data here; it
 * emits the row position through the Observable from operateListener, so the caller must subscribe
 * before clicks are reported. In TYPE_SHOW mode a click on the row asks whether to flip the
 * device's hide flag. On confirm it sends the change on an io thread, copies the server's is_hide
 * back onto the bean on the main thread, clears UserHomeCache and redraws that row.
 */
package com.belnovio.smarthome.module.device.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.DevModifyInfo
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.adapter_device_common_item.view.*

class CommonDevAdapter(
        val type: Int,
        list: ArrayList<DevListResult.DevListBean>
) : RefreshAdapter<DevListResult.DevListBean>(list) {

    companion object {
        /**
         * 显示设备 添加到快捷按钮
         */
        const val TYPE_SHOW = 0
        /**
         * 显示快捷按钮 添加到快捷菜单
         */
        const val TYPE_ADD = 1
        /**
         * 显示快捷按钮 从快捷按钮移除
         */
        const val TYPE_SUB = 2
    }

    // Set when operateListener is subscribed; until then it is null, and the ?. call drops clicks.
    var operateObservableEmitter: ObservableEmitter<Int>? = null

    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    // create runs its block once per subscription, so each new subscriber replaces the stored
    // emitter and an earlier subscriber stops getting positions.
    fun operateListener(): Observable<Int> = Observable.create { operateObservableEmitter = it }!!

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return CommonDevViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.adapter_device_common_item, parent, false))
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommonDevViewHolder) {
            holder.setLayout(position)
        }
    }

    inner class CommonDevViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setLayout(position: Int) {
            val bean = list!![position]
            // In add mode the icon follows isAddBind, with reduce if already bound and add if not;
            // show and sub modes always get the reduce icon.
            when {
                type == TYPE_ADD && bean.isAddBind -> itemView.vOperate.setImageResource(R.drawable.shortcut_reduce_logo)
                type == TYPE_ADD && !bean.isAddBind -> itemView.vOperate.setImageResource(R.drawable.shortcut_add_logo)
                else -> itemView.vOperate.setImageResource(R.drawable.shortcut_reduce_logo)
            }
            // The operate button shows in add and sub modes and is hidden in show mode.
            itemView.vOperate.visibility = if (type == TYPE_SHOW) View.GONE else View.VISIBLE
            Glide.with(itemView.context).load(DevListApi.getDevIconUrl(bean.pic)).into(itemView.vBaseDevice.findViewById<ImageView>(R.id.vIcon))
            itemView.vBaseDevice.findViewById<TextView>(R.id.vTitle).text = bean.dev_name
            // Emits the position passed at bind time, not a position looked up at click time.
            itemView.vOperate.setOnClickListener {
                operateObservableEmitter?.onNext(position)
            }

            if (type == TYPE_SHOW) {
                // The hide marker is visible only when is_hide is "1"; see hide() below.
                itemView.vBaseDevice.findViewById<ImageView>(R.id.whetherHide).visibility = bean.hide()
                itemView.setOnClickListener {
                    // 设备hide设置 如果是安防设备不用设置
                    if (DeviceEnum.getDeviceType1(bean.dev_type) == DeviceEnum._1_DEFENSE) {
                        // Defense-type devices stop here, so no dialog or request is made for
                        // them.
                        Toast.makeText(itemView.context, R.string.security_alarm_not_hide, Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // A separate bean carries the request, so the shown bean keeps its old is_hide
                    // until the server answers.
                    val dialogLD = ArrayList<LocalDevInfo>()
                    var beanHide: DevListResult.DevListBean? = null
                    beanHide = DevListResult.DevListBean()
                    beanHide.is_hide = bean.is_hide
                    beanHide.dev_id = bean.dev_id
                    beanHide.dev_name = bean.dev_name
                    beanHide.pic = bean.pic
                    beanHide.room_id = bean.room_id
                    beanHide.lid = bean.lid
                    val tempDev = LocalDevInfo(null, beanHide)
                    dialogLD.add(tempDev)
                    var content = itemView.context.getString(R.string.whether_to_hide_string)
                    //需要显示
                    if (bean.is_hide == "1") {
                        // The flag is inverted: "1" asks to display and sends "0"; any other
                        // value, null included, asks to hide and sends "1".
                        content = itemView.context.getString(R.string.whether_to_display_string)
                        tempDev.devListBean.is_hide = "0"
                    } else {
                        content = itemView.context.getString(R.string.whether_to_hide_string)
                        tempDev.devListBean.is_hide = "1"
                    }
                    // The request runs only when the dialog is confirmed; results arrive on the
                    // main thread, and the empty error handler leaves the bean and caches
                    // unchanged on failure.
                    ConfirmDialog(itemView.context, content, {
                        DevListApi.modifyDevice(dialogLD)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ devMList ->
                                    /*
                                 比对返回的设备信息，和当前设备一致的设备，才需要进行刷新处理，不一致的设备不做处理 */
                                    for (devM in devMList.filter { bean.dev_id == it.dev_id }) {
                                        // Only returned entries with this bean's dev_id are
                                        // applied; other devices in the reply are ignored.
                                        bean.is_hide = devM.is_hide
                                    }
                                    /*重新收集要发送的本地缓存*/
                                    UserHomeCache.localDev = null
                                    // The cached list's dev_ver is set to "0" before the reference
                                    // itself is cleared.
                                    UserHomeCache.devList?.run { this.dev_ver = "0" }
                                    UserHomeCache.devList = null
                                    // Looks up the bean's current position in the list.
                                    val index = list!!.indexOf(bean)
                                    // indexOf gives -1 if the bean is no longer in the list, and
                                    // then no row is redrawn.
                                    if (index >= 0) notifyItemChanged(index)
                                }, { })
                    }).dialog.show()
                }
            } else if (type == TYPE_ADD) {
                // Add mode shows the hide marker but sets no row click; sub mode sets neither.
                itemView.vBaseDevice.findViewById<ImageView>(R.id.whetherHide).visibility = bean.hide()
            }
        }

        private fun DevListResult.DevListBean.hide(): Int {
            // For example, "0" or null gives GONE; only the exact string "1" gives VISIBLE.
            return if (this.is_hide == "1") View.VISIBLE else View.GONE
        }

    }

}
