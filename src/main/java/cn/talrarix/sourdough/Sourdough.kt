/*
 * Holds the process-wide debug flag and a province list parsed lazily from a bundled JSON asset.
 */
package cn.talrarix.sourdough

import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.util.ConvertUtils
import cn.talrarix.sourdough.context.BaseApplication
import cn.talrarix.sourdough.etc.ALog
import cn.talrarix.sourdough.http.Json
import cn.talrarix.sourdough.java.typeWith

object Sourdough {
    @JvmStatic
    var debug = true
        private set

    /**
     * Sets the flag and passes it on to ALog; debug can only be changed here, since its setter is
     * private.
     */
    fun initialize(debug: Boolean) {
        Sourdough.debug = debug
        ALog.initialize(debug)
    }


    /**
     * Read and parsed only on first access, so BaseApplication.instance must be ready by then, and
     * a missing asset makes that first access throw.
     */
    val provinceList: ArrayList<Province> by lazy {
        val str = ConvertUtils.toString(BaseApplication.instance.assets.open("cities.json"))
        Json.parse(str, ArrayList::class.typeWith(Province::class.java))
    }
}
