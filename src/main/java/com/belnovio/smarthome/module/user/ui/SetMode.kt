/*
 * Plain mutable holder; the list starts empty and id starts at 0 until they are filled in.
 */
package com.belnovio.smarthome.module.user.ui

import com.belnovio.smarthome.module.user.PersonSetTwo

/**
 * 设置列表的一组：标题、编号和它的设置项
 */
class SetMode {
    var title: String = ""
    var list: ArrayList<PersonSetTwo> = arrayListOf()
    var id: Int = 0
}
