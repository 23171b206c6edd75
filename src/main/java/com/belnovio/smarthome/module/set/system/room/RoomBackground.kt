package com.belnovio.smarthome.module.set.system.room

import com.belnovio.smarthome.R

/**
 * title is the value stored as a room's picture and matched by getImgRes. remark is the display
 * name.
 */
enum class RoomBackground(val remark: String, val title: String, val imgRes:Int) {
    /**
     * 客厅
     */
    SITTING_ROOM("客厅", "sitting_room", R.drawable.room_background_sitting_room),
    /**
     * 主卧
     */
    MASTE_BEDROOM("主卧", "maste_bedroom", R.drawable.room_background_maste_bedroom),
    /**
     * 次卧
     */
    SECOND_LIE("次卧", "second_lie", R.drawable.room_background_second_lie),
    /**
     * 阳台
     */
    BALCONY("阳台", "balcony", R.drawable.room_background_balcony),
    /**
     * 餐厅
     */
    RESTAURANT("餐厅", "restaurant", R.drawable.room_background_restaurant),
    /**
     * 厨房
     */
    KITCHEN("厨房", "kitchen", R.drawable.room_background_kitchen),
    /**
     * 厕所
     */
    TOILET("厕所", "toilet", R.drawable.room_background_toilet),
    /**
     * 茶室
     */
    TEA_HOUSE("茶室", "tea_house", R.drawable.room_background_tea_house),
    /**
     * 衣帽间
     */
    CLOAKROOM("衣帽间", "cloakroom", R.drawable.room_background_cloakroom),
    /**
     * 客房
     */
    GUEST_ROOMS("客房", "guest_rooms", R.drawable.room_background_guest_rooms),
    /**
     * 书房
     */
    STUDY("书房", "study", R.drawable.room_background_study),
    /**
     * 儿童房
     */
    CHILDREN_ROOM("儿童房", "children_room", R.drawable.room_background_children_room);

    companion object {
        /**
         * An unknown, empty or null title yields the default drawable. The loop does not stop early, but
         * the titles here are distinct, so at most one matches.
         */
        fun getImgRes(title: String?):Int {
            var res = R.drawable.room_background_default
            for (item in RoomBackground.values()) {
                if (item.title == title) {
                    res = item.imgRes
                }
            }
            return res
        }
    }
}
