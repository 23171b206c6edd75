/*
 * Defines the three settings groups. Each group has an id, a title string resource, and the items
 * that PersonSetTwoEnum.getPersonSet builds for that id.
 */
package com.belnovio.smarthome.module.user

import com.belnovio.smarthome.R

import java.util.ArrayList

enum class PerSetEnum(val id: Int, val titleRes: Int, val array: ArrayList<PersonSetTwo>) {
    INDIVIDUALITY_SET(1, R.string.person_set_title_individuality, PersonSetTwoEnum.getPersonSet(1)),
    SYSTEM_SET(2, R.string.person_set_title_system, PersonSetTwoEnum.getPersonSet(2)),
    DEVICE_SET(3, R.string.person_set_title_device,PersonSetTwoEnum.getPersonSet(3))
}
