package com.belnovio.smarthome.base.view.recycleview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.base.adapter.SwipeRefreshAdapter
import java.util.Collections

/**
 * @desc 长按拖动排序：拖动时同时交换 list 和适配器自己的列表（refreshList 是复制进去的），松手后重新绑定各行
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
            swap(list, from, to)
            (adapter as? SwipeRefreshAdapter<*>)?.list?.let { if (it !== list && from in it.indices && to in it.indices) swap(it, from, to) }
            adapter.notifyItemMoved(from, to)
            return true
        }

        // Swapping step by step keeps every item between the two in order.
        private fun swap(items: MutableList<*>, from: Int, to: Int) {
            if (from < to) {
                for (i in from until to) Collections.swap(items, i, i + 1)
            } else {
                for (i in from downTo to + 1) Collections.swap(items, i, i - 1)
            }
        }

        /**
         * On release the rows are bound again, so that the taps of each row carry its new position.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            recyclerView.post { adapter.notifyDataSetChanged() }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean = true
    }
}
