/*
 * Lists the second-level WiFi settings entries by first-level group, each with icon and title
 * resources. It builds the PersonSetTwo rows of one group on request for WiFiPerSetEnum.
 */
package com.belnovio.smarthome.module.user

import com.belnovio.smarthome.R

/**
 * 描述 设置二级List表
 */

enum class WiFiPersonSetTwoEnum(val parentId: Int, val iconRes: Int, val titleRes: Int) {
    /**
     * 一级id = 1，个性设置
     */
    HOME_SHORTCUT_DEVICE(1,R.drawable.personal_equipment_logo,R.string.person_set_two_title_home_shortcut_device),
    ROOM_INDIVIDUALITY(1, R.drawable.personal_room_one_logo,R.string.person_set_two_title_room_individuality),
    SWITCH_GATEWAY(1, R.drawable.personal_add_gateway_logo,R.string.person_set_two_title_switch_gateway),
    GATEWAY_CONFIG(1, R.drawable.personal_gateway_logo,R.string.person_set_two_title_gateway_config),
    /*
    * 一级id = 2，系统设置
    * */
    DEVICE_MANAGER(2, R.drawable.personal_equipment_logo,R.string.person_set_two_title_device_manager),
    ROOM_MANAGER(2, R.drawable.personal_room_tow_logo,R.string.person_set_two_title_room_manager),
    /**
     * Here WIFI_DEVICE is the only entry of group 3, while PersonSetTwoEnum puts it in group 1.
     * Groups 1 and 2 hold four and two rows.
     */
    WIFI_DEVICE(3, R.drawable.personal_infrared_logo,R.string.person_set_two_title_wifi_device);
    /**
     * 个人设置二级列表内容 伴生对象
     */
    companion object {
        /**
         *id 为 1个性设置 id 为 2 系统设置 id 为 3 设备设置
         */
        fun getPersonSet(parentId:Int):ArrayList<PersonSetTwo>{
            val list = ArrayList<PersonSetTwo>()
            // Filtering keeps declaration order, and an unknown parentId returns an empty list.
            val children = WiFiPersonSetTwoEnum.values().filter {
                it.parentId == parentId
            }
            children.forEach {
                list.add(
                        PersonSetTwo(it.parentId,it.iconRes,it.titleRes)
                )
            }
            return list
        }
    }
}
