/*
 * Lists the second-level settings entries, each tagged with the id of the first-level group it
 * belongs to, a drawable and a string resource. getPersonSet turns the entries of one group into
 * PersonSetTwo rows. A group's rows come out in declaration order, so moving a constant moves its
 * row in the list.
 */
package com.belnovio.smarthome.module.user

import com.belnovio.smarthome.R

/**
 * 描述 设置二级List表
 */

enum class PersonSetTwoEnum(val parentId: Int, val iconRes: Int, val titleRes: Int) {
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
    USER_MANAGER(2, R.drawable.personal_family_logo,R.string.person_set_two_title_user_manager),
    DEVICE_MANAGER(2, R.drawable.personal_equipment_logo,R.string.person_set_two_title_device_manager),
    ROOM_MANAGER(2, R.drawable.personal_room_tow_logo,R.string.person_set_two_title_room_manager),
    TIME_MANAGER(2, R.drawable.personal_personalization_logo,R.string.person_set_two_title_time_manager),
    SCENE_MANAGER(2, R.drawable.personal_scene_logo,R.string.person_set_two_title_scene_manager),
    DEFENSE_MANAGER(2, R.drawable.personal_polyphonic_logo,R.string.person_set_two_title_defense_manager),
    MULTIGANG_BINDING(2, R.drawable.personal_multiple_connection_logo,R.string.person_set_two_title_multigang_binding),
    SIGNAL_MANAGER(2, R.drawable.personal_signal_logo,R.string.person_set_two_title_signal_manager),
    VOICE_MANAGER(2, R.drawable.personal_voice_logo,R.string.person_set_two_title_voice_manager),

    INTELLIGENT_SCANNING(3, R.drawable.personal_infrared_logo1,R.string.person_set_two_title_intelligent_scanning),
    INFRARED_DEVICE(3, R.drawable.infrared_device,R.string.person_set_two_title_infrared_device),
    CAMERA_DEVICE(3, R.drawable.personal_monitor_logo,R.string.person_set_two_title_camera_device),
    ADD_ELECTRIC_BOX(3, R.drawable.electric_box,R.string.add_electric_box),
    /**
     * Declared after the group 3 entries but tagged with group 1, so in the group 1 list it
     * follows GATEWAY_CONFIG and comes before HOME_SHORTCUT_SCENE. That gives group 1 six rows,
     * group 2 nine and group 3 four.
     */
    WIFI_DEVICE(1, R.drawable.personal_infrared_logo,R.string.person_set_two_title_wifi_device),
    HOME_SHORTCUT_SCENE(1, R.drawable.personal_scene_logo,R.string.person_set_two_title_home_shortcut_scene);
    /**
     * 个人设置二级列表内容 伴生对象
     */
    companion object {
        /**
         * parentId 为 1 个性设置，为 2 系统设置，为 3 设备设置
         */
        fun getPersonSet(parentId:Int):ArrayList<PersonSetTwo>{
            // A new list is built on each call, so a caller may change it without affecting later
            // calls.
            val list = ArrayList<PersonSetTwo>()
            // values() returns the constants in declaration order and filter keeps that order. A
            // parentId that matches no constant, such as 0 or 4, gives an empty list rather than
            // an error.
            val children = PersonSetTwoEnum.values().filter {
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
