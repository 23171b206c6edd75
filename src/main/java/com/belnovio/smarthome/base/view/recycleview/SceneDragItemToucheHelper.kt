/*
 * Drag-to-reorder for scene tiles. Each onMove step shifts the item in the constructor's list and,
 * when the adapter holds a different list object, in that one too, then notifies the adapter and
 * sets moved. clearView, run when the drag ends, hands the list to onDragEnd once and resets
 * moved, so a long press with no move reports nothing.
 */
package com.belnovio.smarthome.base.view.recycleview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.module.set.system.scene.SceneManagerAdapter
import java.util.Collections

/**
 * @desc 情景宫格长按拖动排序：同时交换 list 和适配器自己的列表，松手后把新顺序交给 onDragEnd
 */
class SceneDragItemToucheHelper(
    private val list: ArrayList<SceneListResult.ScenListBean>,
    private val adapter: SceneManagerAdapter,
    private val onDragEnd: (ArrayList<SceneListResult.ScenListBean>) -> Unit
) : ItemTouchHelper.Callback() {

    // 本次拖动是否换过位置
    private var moved = false

    /**
     * 只有情景项能拖：空列表行（view type -1）和只有一项时不动
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (viewHolder.itemViewType == -1 || list.size < 2) return 0
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        // A stale holder gives -1, which fails this check and cancels the step.
        if (from !in list.indices || to !in list.indices) return false
        // 逐个交换，中间的项保持原来的先后
        swap(list, from, to)
        // The identity check keeps a list shared with the adapter from being shifted twice; the
        // index checks cover an adapter list of a different length.
        adapter.list?.let { if (it !== list && from in it.indices && to in it.indices) swap(it, from, to) }
        adapter.notifyItemMoved(from, to)
        // Set on each step; only clearView clears it.
        moved = true
        return true
    }

    /**
     * Example: from 3 to 0 swaps 3 with 2, 2 with 1, then 1 with 0, moving the item to the front
     * and pushing the old items 0 to 2 down by one.
     */
    private fun swap(items: MutableList<SceneListResult.ScenListBean>, from: Int, to: Int) {
        if (from < to) {
            for (i in from until to) Collections.swap(items, i, i + 1)
        } else {
            for (i in from downTo to + 1) Collections.swap(items, i, i - 1)
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    /**
     * Any long press starts a drag; getMovementFlags still returns 0 for the empty row and a
     * one-item list.
     */
    override fun isLongPressDragEnabled(): Boolean = true

    /**
     * 松手：换过位置才通知
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The base call restores the released view before the order is reported.
        super.clearView(recyclerView, viewHolder)
        if (moved) {
            // Cleared before the callback, so the next drag starts from false.
            moved = false
            onDragEnd(list)
        }
    }
}
