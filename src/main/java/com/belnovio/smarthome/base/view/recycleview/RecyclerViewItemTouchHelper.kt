/*
 * An ItemTouchHelper callback for reordering devices by long-press drag. setMove turns dragging on
 * or off through isLongPressDragEnabled. Each move step reorders the list passed in, tells the
 * adapter, then calls the MovePosition listener. Swiping never happens, since the swipe flags are
 * zero.
 */
package com.belnovio.smarthome.base.view.recycleview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.DeviceAdapter
import java.util.Collections

/**
 * @desc 设备排序：排序模式下长按拖动，交换 list 里的设备并通知 [MovePosition]
 */
class RecyclerViewItemTouchHelper(
    private val adapter: DeviceAdapter,
    private val list: ArrayList<LocalDevInfo>
) : ItemTouchHelper.Callback() {

    /**
     * False by default, so no drag starts until setMove(true).
     */
    private var move = false
    private var movePosition: MovePosition? = null

    interface MovePosition {
        fun moveChange()
    }

    /**
     * 是否处于排序模式
     */
    fun setMove(move: Boolean) {
        this.move = move
    }

    fun setMovePosition(movePosition: MovePosition) {
        this.movePosition = movePosition
    }

    override fun isLongPressDragEnabled(): Boolean = move

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Rows of view type -1 get no flags and cannot be dragged.
        if (viewHolder.itemViewType == -1) return 0
        // All four directions, so an item can be dragged sideways as well as up and down.
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        // A position of -1 from an unbound holder, or one past the list's end, cancels the step.
        if (from !in list.indices || to !in list.indices) return false
        // Example: from 1 to 3 swaps 1 with 2, then 2 with 3, so the item lands at 3 and the two
        // items between shift up by one.
        if (from < to) {
            for (i in from until to) Collections.swap(list, i, i + 1)
        } else {
            for (i in from downTo to + 1) Collections.swap(list, i, i - 1)
        }
        adapter.notifyItemMoved(from, to)
        // Called after every step of a drag, not once on release.
        movePosition?.moveChange()
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
