package com.belnovio.smarthome.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.belnovio.smarthome.R

/**
 * @desc 百分比进度条：灰色底条上按百分比画出主色部分
 */
class BarPercentView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val trackColor = ContextCompat.getColor(context, R.color.bar_percent_track)
    private val barColor = ContextCompat.getColor(context, R.color.primary)

    /**
     * 0..100; values outside are drawn as 0 or 100.
     */
    private var percentage = 0f

    fun setPercentage(percentage: Float) {
        this.percentage = percentage.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        paint.color = trackColor
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, paint)
        if (percentage > 0) {
            paint.color = barColor
            rect.right = width * percentage / 100
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
    }
}
