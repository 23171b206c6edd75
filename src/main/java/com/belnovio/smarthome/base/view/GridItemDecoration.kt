package com.belnovio.smarthome.base.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * @desc 网格间距：每列之间与每行之间留出相同的空白，最外侧不留
 */
class GridItemDecoration(private val spanCount: Int, private val spacingDp: Int = 10) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spacing = (spacingDp * view.resources.displayMetrics.density).toInt()
        val column = position % spanCount
        // Each column gives up the same width, so the columns stay equal.
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        if (position >= spanCount) outRect.top = spacing
    }
}
