/*
 * Draws a letter header above the first row of each letter group. getItemOffsets reserves
 * titleHeight pixels above each header row, and onDraw paints a band with the row's letters into
 * that space. Both use isTitle on the same list, so that list must be in the order the adapter
 * shows.
 */
package com.belnovio.smarthome.base.view.wavesidebarrecyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R

/**
 * @desc 分组标题：每组首字母的第一项上方画出该字母
 */
class TitleItemDecoration(context: Context, private val list: List<SortModel>?) : RecyclerView.ItemDecoration() {

    private val density = context.resources.displayMetrics.density
    /**
     * 30 dp in pixels; for example density 2.0 gives 60 px.
     */
    private val titleHeight = (30 * density).toInt()
    private val backgroundPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.sort_title_background)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.sort_title_text)
        // 14 dp in pixels, scaled by density only and not by the user's font scale.
        textSize = 14 * density
    }
    private val bounds = Rect()

    /**
     * The first item of the list and every item whose letter differs from the one above it.
     */
    private fun isTitle(position: Int): Boolean {
        val items = list ?: return false
        if (position !in items.indices) return false
        // Example: letters A, A, B give headers at 0 and 2. Position 0 is checked first, so
        // position - 1 is never -1.
        return position == 0 || items[position].letters != items[position - 1].letters
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view with no adapter position (-1) gets no offset.
        if (isTitle(parent.getChildAdapterPosition(view))) outRect.set(0, titleHeight, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (!isTitle(position)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The band ends at the child's top minus its margin, so it fills the gap made by
            // getItemOffsets.
            val bottom = child.top - params.topMargin
            val top = bottom - titleHeight
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), backgroundPaint)
            // isTitle returned true, so list is non-null and position is in range.
            val letters = list!![position].letters
            textPaint.getTextBounds(letters, 0, letters.length, bounds)
            // Text starts 16 dp from the left, with its baseline raised from the band's bottom by
            // half the free height; a 60 px band and 20 px high text put it 20 px up.
            c.drawText(letters, left + 16 * density, bottom - (titleHeight - bounds.height()) / 2f, textPaint)
        }
    }
}
