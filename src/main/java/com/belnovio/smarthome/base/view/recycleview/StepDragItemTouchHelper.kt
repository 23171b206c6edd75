package com.belnovio.smarthome.base.view.recycleview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * @desc 长按拖动排序：拖动时同时交换 list 里的项，所以 list 须是适配器显示的那一个
 */
class StepDragItemTouchHelper(list: MutableList<*>, adapter: RecyclerView.Adapter<*>) :
    ItemTouchHelper(DragCallback(list, adapter)) {

    private class DragCallback(
        private val list: MutableList<*>,
        private val adapter: RecyclerView.Adapter<*>
    ) : ItemTouchHelper.Callback() {

        /**
         * Only data rows move: the empty-list row (view type -1) and a one-item list stay put.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            if (viewHolder.itemViewType == -1 || list.size < 2) return 0
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (from !in list.indices || to !in list.indices) return false
            // Swapping step by step keeps every item between the two in order.
            if (from < to) {
                for (i in from until to) Collections.swap(list, i, i + 1)
            } else {
                for (i in from downTo to + 1) Collections.swap(list, i, i - 1)
            }
            adapter.notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean = true
    }
}
