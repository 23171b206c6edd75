/*
 * Shows a list of LocalDevInfo in a RecyclerView, choosing a layout and holder for each row from
 * the DeviceEnum entry that matches the device's dev_type. An empty list still yields one row, the
 * empty-list layout, which fills the whole width of a GridLayoutManager. On bind, control holders
 * get the shared touch helper and fill their row. On-off, percentage and centigrade holders also
 * report clicks, and the adapter redraws the reported row two seconds later on the main thread.
 * refreshList replaces the list contents, loadMoreList appends to them, and both redraw every row.
 */
package com.belnovio.smarthome.module.device.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.recycleview.RecyclerViewItemTouchHelper
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.viewholder.EnvironmentViewHolder
import com.belnovio.smarthome.module.device.adapter.viewholder.MyCentigradeViewHolder
import com.belnovio.smarthome.module.device.adapter.viewholder.MyPercentageViewHolder
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.ONOFFBaseViewHolder
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Control holders are built with this same list instance, so refreshList and loadMoreList change
 * the list those holders were given.
 */
open class DeviceAdapter(val list: ArrayList<LocalDevInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setRecyclerItemTouchHelper is called; a holder only gets it when it is
     * bound after that.
     */
    private var touchHelper: RecyclerViewItemTouchHelper? = null
    /**
     * Row type of the single placeholder row for an empty list. onCreateViewHolder checks it after
     * the four device constants, so a device type with the same id would take that device branch
     * instead.
     */
    private val VIEW_TYPE_NULLLIST = -1
    /**
     * Open so subclasses can swap the empty-list layout; it is read each time a placeholder holder
     * is created.
     */
    open var setNullDateLayout = R.layout.adapter_list_null


    fun setRecyclerItemTouchHelper(viewItemTouchHelper: RecyclerViewItemTouchHelper) {
        this.touchHelper = viewItemTouchHelper
    }

    /**
     * With an empty list the only row, position 0, is the placeholder. Otherwise the type is the
     * uiTypeId of the DeviceEnum found by dev_type, and an unmatched dev_type falls back to
     * DeviceEnum.NULL.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list.size <= 0) VIEW_TYPE_NULLLIST else {
            if (DeviceEnum.getDeviceEnum(list[position].devListBean.dev_type) == null) {
                DeviceEnum.NULL.uiTypeId
            } else DeviceEnum.getDeviceEnum(list[position].devListBean.dev_type)!!.uiTypeId
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int,
    ): RecyclerView.ViewHolder {


        // These constants must equal the uiTypeId values returned by getItemViewType. Any other id
        // falls through to the generic item layout at the end.
        return if (viewType == DeviceEnum.ON_OFF) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_device_item_on_off, parent, false)
            MyONOfViewHolder(list, view)
        } else if (viewType == DeviceEnum.PERCENTAGE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_device_item_percentage, parent, false)
            MyPercentageViewHolder(list, view)
        } else if (viewType == DeviceEnum.CENTIGRADE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_device_item_centigrade, parent, false)
            MyCentigradeViewHolder(list, view)
        }else if (viewType == DeviceEnum.ENVIRONMENT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_device_item_environment, parent, false)
            EnvironmentViewHolder(list, view)
        } else if (viewType == VIEW_TYPE_NULLLIST) {
            // Uses the overridable layout, so a subclass chooses what an empty list looks like.
            val view = LayoutInflater.from(parent.context).inflate(setNullDateLayout, parent, false)
            EmptyListHolder(view)
        } else {
            // MyEmptyViewHolder reads list[position]; this branch is never reached for an empty
            // list, because that case returns VIEW_TYPE_NULLLIST above.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_device_item_null, parent, false)
            MyEmptyViewHolder(view)
        }
    }

    /**
     * Never returns 0, so the placeholder row can show: 0 devices gives 1 row, and 5 devices give
     * 5 rows.
     */
    override fun getItemCount(): Int {
        return if (list.size > 0) list.size else 1
    }


    /**
     * Only for a GridLayoutManager. The placeholder takes all spans and each device row takes one
     * cell. This replaces any span lookup the manager already had.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        if (manager != null && manager is GridLayoutManager) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) == VIEW_TYPE_NULLLIST) {
                        manager.spanCount
                    } else {
                        1
                    }
                }
            }
        }
    }

    /**
     * 刷新列表
     * @param list ArrayList<LocalDevInfo>
     */
    fun refreshList(list: ArrayList<LocalDevInfo>) {
        // Clearing and refilling keeps the same list instance the holders hold. If the adapter's
        // own list is passed in, clear empties it first and the adapter ends up empty.
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 加载更多多列表
     * @param list ArrayList<LocalDevInfo>
     */
    fun loadMoreList(list: ArrayList<LocalDevInfo>?) {
        // A null argument throws NullPointerException at !!.
        this.list.addAll(list!!)
        // Redraws all rows, not only the appended range.
        notifyDataSetChanged()
    }

    /**
     * Works in two passes. The first gives the touch helper to each control holder and fills its
     * row. The second subscribes to clicks for on-off, percentage and centigrade holders only.
     * EmptyListHolder is left as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type check is kept so the second pass can reuse it.
        val flag = holder is MyONOfViewHolder
        if (flag) {
            touchHelper?.let {
                (holder as MyONOfViewHolder).setRecyclerItemTouchHelper(it)
            }
            (holder as MyONOfViewHolder).setCmdLayout(position)
        } else if (holder is MyPercentageViewHolder) {
            touchHelper?.let {
                holder.setRecyclerItemTouchHelper(it)
            }
            holder.setCmdLayout(position)
        } else if (holder is MyCentigradeViewHolder) {
            touchHelper?.let {
                holder.setRecyclerItemTouchHelper(it)
            }
            holder.setCmdLayout(position)
        } else if (holder is EnvironmentViewHolder) {
            touchHelper?.let {
                holder.setRecyclerItemTouchHelper(it)
            }
            holder.setLayout(position)
        } else if (holder is MyEmptyViewHolder) {
            holder.setLayout(position)
        }
        // Subscribes to the holder's click notice on every bind. Each emitted index starts a 2000
        // ms timer, and then that row is redrawn on the main thread. For example, index 3 redraws
        // row 3 two seconds after the click.
        if (flag) {
            (holder as MyONOfViewHolder).itemViewClickNotice().subscribeOn(Schedulers.io())
                .subscribe(Consumer { index ->
                    Observable.timer(2000L,
                        TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ notifyItemChanged(index) })
                })
        } else if (holder is MyPercentageViewHolder) {
            holder.itemViewClickNotice().subscribeOn(Schedulers.io())
                .subscribe(Consumer { index ->
                    Observable.timer(2000L,
                        TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ notifyItemChanged(index) })
                })
        }else if(holder is MyCentigradeViewHolder){
            holder.itemViewClickNotice().subscribeOn(Schedulers.io())
                .subscribe(Consumer { index ->
                    Observable.timer(2000L,
                        TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ notifyItemChanged(index) })
                })
        }
    }

    /**
     * Binds nothing, so all of its content comes from setNullDateLayout.
     */
    inner class EmptyListHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Row for devices with no dedicated layout; it only puts dev_name into vTitle.
     */
    inner class MyEmptyViewHolder(itemView: View) : ONOFFBaseViewHolder(itemView) {
        fun setLayout(position: Int) {
            val entity: LocalDevInfo = list[position]
            itemView.findViewById<TextView>(R.id.vTitle).text = entity.devListBean.dev_name
        }
    }
}
