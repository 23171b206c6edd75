/*
 * Lets SmartTabLayout build tab views by delegating each one to a KAdapter.
 */
package cn.talrarix.sourdough.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.ogaclejapan.smarttablayout.SmartTabLayout
import org.norvezo.kdroid.kadapter.KAdapter

open class YaTabProvider<D>(val proxy: KAdapter<D>) : SmartTabLayout.TabProvider {

    /**
     * The pager adapter argument is ignored; each tab's view comes from proxy.getView at the same
     * position.
     */
    override fun createTabView(container: ViewGroup, position: Int, adapter: PagerAdapter?): View {
        return proxy.getView(container, position)
    }

}
