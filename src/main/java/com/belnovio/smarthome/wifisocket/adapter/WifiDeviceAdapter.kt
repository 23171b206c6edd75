/*
 * Shows local devices in a RecyclerView, picking a row type from each device's dev_type through
 * DeviceEnum and falling back to a row that shows only the name. An empty list is drawn as one
 * placeholder row, which spans the full width when the layout manager is a grid. refreshList
 * replaces the contents and loadMoreList appends; both redraw every row. At bind time, recognised
 * holders get the optional touch helper and have their layout set for that position. The on/off,
 * percentage and centigrade holders also have their click stream subscribed, so the clicked row is
 * redrawn on the main thread two seconds later.
 */
package com.belnovio.smarthome.wifisocket.adapter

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

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

open class WifiDeviceAdapter(val list: ArrayList<LocalDevInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Sentinel view type for the single placeholder row; getSpanSize compares against it to widen
     * that row.
     */
    private val VIEW_TYPE_NULLLIST = -1
    private var touchHelper: RecyclerViewItemTouchHelper? = null
    /**
     * Layout inflated for the placeholder row; it is open so a subclass can supply its own.
     */
    open var setNullDateLayout = R.layout.adapter_list_null

    /**
     * The helper is stored here and passed to holders during onBindViewHolder, so rows bound
     * before this call don't receive it.
     */
    fun setRecyclerItemTouchHelper(viewItemTouchHelper: RecyclerViewItemTouchHelper) {
        touchHelper = viewItemTouchHelper
    }

    /**
     * With a non-empty list, dev_type is mapped through DeviceEnum, and an unrecognised type gets
     * DeviceEnum.NULL's uiTypeId. With an empty list, the only position is the placeholder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list.size > 0) {
            if (DeviceEnum.getDeviceEnum(list[position].devListBean.dev_type) == null)
                DeviceEnum.NULL.uiTypeId
            else
                DeviceEnum.getDeviceEnum(list[position].devListBean.dev_type)!!.uiTypeId

        } else VIEW_TYPE_NULLLIST
    }

    /**
     * Any view type other than DeviceEnum.ON_OFF and the placeholder gets a holder showing only the device name.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // 开关类设备的视图类型
            DeviceEnum.ON_OFF -> MyONOfViewHolder(list, LayoutInflater.from(parent.context).inflate(R.layout.adapter_device_item_on_off, parent, false))
            // The placeholder holder is bound to no data; onBindViewHolder has no branch for it.
            VIEW_TYPE_NULLLIST -> return EmptyListHolder(LayoutInflater.from(parent.context).inflate(setNullDateLayout, parent, false))
            else -> MyEmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_device_item_null, parent, false))
        }
    }

    inner class EmptyListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Reports one row for an empty list so that the placeholder appears: 0 devices gives 1, and 5
     * devices gives 5.
     */
    override fun getItemCount(): Int {
        return if (list.size > 0) {
            list.size
        } else 1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        // Only a grid layout gets a custom span lookup; other layout managers are left unchanged.
        if (manager != null && manager is GridLayoutManager) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The placeholder fills the whole row, for example all 3 spans of a 3-column
                    // grid, while each device takes 1 span.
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
     * Copies into the existing list instead of swapping the reference, so the list instance handed
     * to MyONOfViewHolder stays the one this adapter reads.
     */
    fun refreshList(list: ArrayList<LocalDevInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends the page and redraws every row rather than only the new range.
     */
    fun loadMoreList(list: ArrayList<LocalDevInfo>?) {
        this.list.addAll(list!!)
        notifyDataSetChanged()
    }

    /**
     * First configures the row according to its holder type, then subscribes to the click stream
     * of the clickable types.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyONOfViewHolder) {
            if (touchHelper != null) {
                holder.setRecyclerItemTouchHelper(touchHelper!!)
            }
            holder.setCmdLayout(position)
        } else if (holder is MyPercentageViewHolder) {
            if (touchHelper != null) {
                holder.setRecyclerItemTouchHelper(touchHelper!!)
            }
            holder.setCmdLayout(position)
        } else if (holder is MyCentigradeViewHolder) {
            if (touchHelper != null) {
                holder.setRecyclerItemTouchHelper(touchHelper!!)
            }
            holder.setCmdLayout(position)
        } else if (holder is EnvironmentViewHolder) {
            if (touchHelper != null) {
                holder.setRecyclerItemTouchHelper(touchHelper!!)
            }
            // Environment holders are drawn through setLayout instead of setCmdLayout and get no
            // click subscription below.
            holder.setLayout(position)
        } else if (holder is MyEmptyViewHolder) {
            holder.setLayout(position)
        }

        if (holder is MyONOfViewHolder) {
            /**
             * 条目点击后延迟2秒刷新该条目
             */
            holder.itemViewClickNotice()
                .subscribeOn(Schedulers.io())
                .subscribe { itemPosition ->
                    Observable.timer(2000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Redraws the position carried by the click event, not the position
                            // captured when the row was bound.
                            this.notifyItemChanged(itemPosition)
                        }
                }
        } else if (holder is MyPercentageViewHolder) {
            /**
             * 条目点击后延迟2秒刷新该条目
             */
            holder.itemViewClickNotice()
                .subscribeOn(Schedulers.io())
                .subscribe { itemPosition ->
                    Observable.timer(2000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            this.notifyItemChanged(itemPosition)
                        }
                }
        } else if (holder is MyCentigradeViewHolder) {
            /**
             * 条目点击后延迟2秒刷新该条目
             */
            holder.itemViewClickNotice()
                .subscribeOn(Schedulers.io())
                .subscribe { itemPosition ->
                    Observable.timer(2000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            this.notifyItemChanged(itemPosition)
                        }
                }
        }
    }

    /**
     * Used for device types without a dedicated layout; it fills in only the title.
     */
    inner class MyEmptyViewHolder(itemView: View) : ONOFFBaseViewHolder(itemView) {
        fun setLayout(position: Int) {
            // Reached only with a non-empty list, because an empty list yields the placeholder
            // holder instead.
            val localDevInfo = list[position]
            val vTitle: TextView = itemView.findViewById(R.id.vTitle)
            vTitle.text = localDevInfo.devListBean.dev_name
        }
    }

}
