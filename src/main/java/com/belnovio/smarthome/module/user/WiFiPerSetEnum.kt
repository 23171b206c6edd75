/*
 * Defines the three first-level WiFi settings groups, each holding the WiFiPersonSetTwoEnum rows
 * whose parentId equals its id.
 */
package com.belnovio.smarthome.module.user

import com.belnovio.smarthome.R

/**
 * 描述 WiFi 设置一级List表
 */

enum class WiFiPerSetEnum(val id: Int, val titleRes: Int, val array: ArrayList<PersonSetTwo>) {
    INDIVIDUALITY_SET(1, R.string.person_set_title_individuality, WiFiPersonSetTwoEnum.getPersonSet(1)),
    SYSTEM_SET(2, R.string.person_set_title_system, WiFiPersonSetTwoEnum.getPersonSet(2)),
    /**
     * The lists are built once at enum initialization and then shared.
     */
    DEVICE_SET(3, R.string.person_set_title_device, WiFiPersonSetTwoEnum.getPersonSet(3));
}
