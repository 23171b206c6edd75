/*
 * Shows a list of binds, each row with its name and a collapsible three-column grid of its
 * devices. Rows expand and collapse locally. The open state is kept in an identity set on the
 * adapter, so it survives holder recycling. Row clicks and long clicks are pushed as positions
 * into RxJava emitters, which exist only after a caller subscribes to nameClickListener or
 * longClickListener. Before that, events are dropped, and once a later subscription replaces an
 * emitter, earlier subscribers stop receiving them.
 */
package com.belnovio.smarthome.module.set.system.bind

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter
import com.belnovio.smarthome.bean.bind.BindInfoMode
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.module.device.adapter.CommonDevAdapter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.ArrayList
import java.util.Collections
import java.util.IdentityHashMap

class BindAdapter(list: ArrayList<BindInfoMode>) : RefreshAdapter<BindInfoMode>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    /**
     * Open rows are keyed by object identity rather than equals, so two beans that compare equal
     * still open separately, and a newly loaded bean object starts closed.
     */
    private val openRows: MutableSet<BindInfoMode> =
        Collections.newSetFromMap(IdentityHashMap<BindInfoMode, Boolean>())

    /**
     * Set by the latest subscription to nameClickListener; the onNext calls are null-safe, so
     * clicks before any subscription are ignored.
     */
    var nameClickObservableEmitter: ObservableEmitter<Int>? = null
    fun nameClickListener(): Observable<Int> =
        Observable.create { nameClickObservableEmitter = it }

    var longClickObservableEmitter: ObservableEmitter<Int>? = null
    fun longClickListener(): Observable<Int> =
        Observable.create { longClickObservableEmitter = it }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent?.context)
            .inflate(R.layout.adapter_bind_list_item, parent, false)
        return BindViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BindViewHolder) {
            holder.setLayout(position)
        }
    }

    override fun setMyEmptyLayout(itemView: View) {
    }

    inner class BindViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The open state of the row currently bound to this holder, read from the adapter on
         * each bind.
         */
        var isOpen = false

        /**
         * Each holder owns one device grid adapter, which is refilled on every bind instead of
         * being recreated.
         */
        private val devAdapter = CommonDevAdapter(0, ArrayList<DevListResult.DevListBean>())

        init {
            itemView.findViewById<RecyclerView>(R.id.vDevList).apply {
                layoutManager = GridLayoutManager(context, 3)
                adapter = devAdapter

                itemAnimator?.changeDuration = 3000
                itemAnimator?.moveDuration = 3000
            }
        }

        fun setLayout(position: Int) {
            val bean = list!![position]

            itemView.apply {
                findViewById<TextView>(R.id.vName)
                    .text = bean.bind_name

                // Copies devList into a new list so the grid adapter does not hold the bean's own
                // list; a null devList is passed on as null.
                devAdapter.refreshList(bean.devList?.let { ArrayList(it) })

                // The open state is read back from the set because this holder may last have shown
                // a different row.
                isOpen = openRows.contains(bean)
                setOpenState(isOpen)

                setOnClickListener {
                    nameClickObservableEmitter?.onNext(position)
                }

                //展开或收起设备列表
                findViewById<RelativeLayout>(R.id.layoutMore).setOnClickListener {
                    isOpen = !isOpen
                    // The set, not the holder field, is the lasting record, so the state follows
                    // the bean when holders are rebound.
                    if (isOpen) openRows.add(bean) else openRows.remove(bean)
                    setOpenState(isOpen)
                }

                setOnLongClickListener {
                    longClickObservableEmitter?.onNext(position)
                    true
                }
            }
        }

        fun setOpenState(isOpen: Boolean) {
            itemView.apply {
                findViewById<ImageView>(R.id.vMore)
                    .setImageResource(if (isOpen) R.drawable.the_binding_up_logo else R.drawable.personal_down_logo)
                findViewById<RecyclerView>(R.id.vDevList).visibility =
                    if (isOpen) View.VISIBLE else View.GONE
            }
        }
    }
}
