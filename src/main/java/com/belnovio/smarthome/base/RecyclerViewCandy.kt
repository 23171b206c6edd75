/*
 * Defers func to the view's message queue, then runs it on the holder of the child at index
 * position, if such a child exists.
 */
package com.belnovio.smarthome.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun <V : RecyclerView.ViewHolder> RecyclerView.loadClickItem(
    position: Int,
    func: V.() -> Unit
) {
    post {
        val view: View? = getChildAt(position)
        view?.let {
            val viewHolder = getChildViewHolder(it) as V
            viewHolder.func()
        }
    }
}
