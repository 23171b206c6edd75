/*
 * Builds a single-layout KAdapter whose item views are inflated from one resource, scaled by
 * AutoUtils and bound through a caller lambda.
 */
package cn.talrarix.sourdough.autolayout

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.zhy.autolayout.utils.AutoUtils
import org.norvezo.kdroid.kadapter.HolderView
import org.norvezo.kdroid.kadapter.KAdapter
import org.norvezo.kdroid.kandy.etc.inflateLayout

inline fun <D> KAdapter.Companion.singleAutoLayout(
        dataList: List<D>,
        @LayoutRes
        resId: Int,
        crossinline func: HolderView<D>.(data: D, position: Int) -> Unit
) = object : KAdapter<D>(dataList) {
    override fun createView(container: ViewGroup, position: Int): HolderView<D> {
        // Inflated without attaching to container; AutoUtils.auto adjusts the view once at
        // creation, before any data is bound.
        val view = inflateLayout(container, resId, false).apply {
            AutoUtils.auto(this)
        }
        return object : HolderView<D>(view) {
            /**
             * Each bind calls func with this holder as receiver, so the lambda can use the
             * holder's members while filling in data.
             */
            override fun convert(data: D, position: Int) {
                func(data, position)
            }
        }
    }
}
