package com.belnovio.smarthome.base.view.wavesidebarrecyclerview

/**
 * @desc 按首字母排序的一项：显示的名称 name 与它的首字母 letters（A-Z，其他为 "#"）
 */
open class SortModel {
    var name: String = ""
    var letters: String = ""

    /**
     * 智能匹配的品牌id
     */
    var brandId: String? = null
}
