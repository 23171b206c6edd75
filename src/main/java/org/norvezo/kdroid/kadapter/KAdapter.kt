/*
 * Backs an AdapterView with a fixed list and can be iterated like that list. Each getView call
 * makes a fresh HolderView through createView and fills it through convert.
 */
package org.norvezo.kdroid.kadapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A list adapter over [dataList]; each row is a [HolderView] made by [createView].
 */
abstract class KAdapter<D>(private val dataList: List<D>) : BaseAdapter(), Iterable<D> by dataList {

    abstract fun createView(container: ViewGroup, position: Int): HolderView<D>

    /**
     * Overload that takes the container first; the platform's getView below forwards to it.
     */
    fun getView(container: ViewGroup, position: Int): View =
            createView(container, position).also { it.convert(dataList[position], position) }

    override fun getCount(): Int = dataList.size

    override fun getItem(position: Int): D = dataList[position]

    /**
     * The id is just the position, so the third row has id 2.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = getView(parent, position)

    companion object
}
