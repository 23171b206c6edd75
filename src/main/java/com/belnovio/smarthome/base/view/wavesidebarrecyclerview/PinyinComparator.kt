/*
 * Orders items by letters, with "#" after every other group, and by name inside one group.
 */
package com.belnovio.smarthome.base.view.wavesidebarrecyclerview

/**
 * @desc 按首字母排序，"#" 排在最后；首字母相同时按名称
 */
class PinyinComparator : Comparator<SortModel> {

    override fun compare(o1: SortModel, o2: SortModel): Int {
        if (o1.letters == o2.letters) return o1.name.compareTo(o2.name)
        return when {
            o1.letters == "#" -> 1
            o2.letters == "#" -> -1
            else -> o1.letters.compareTo(o2.letters)
        }
    }
}
