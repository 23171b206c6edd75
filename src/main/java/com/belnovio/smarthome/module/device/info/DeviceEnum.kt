/*
 * Catalogs the device types the app knows: each entry ties a UI type code from the companion
 * constants to a string id, a display title and two drawable resources. Lookup by id goes through
 * getDeviceEnum, which walks the entries in declaration order and returns the first exact match or
 * Kotlin null; DeviceDataUtil turns that null into the NULL entry. Ids are built from
 * two-character groups, and getDeviceType1 and getDeviceType2 cut off the first one or two groups
 * so callers can compare them with the prefix constants.
 */
package com.belnovio.smarthome.module.device.info

import com.belnovio.smarthome.R

/**
 * The parameter list puts iconRes_1 before iconRes_0, so the first drawable argument in each entry
 * fills iconRes_1; DeviceDataUtil reads them back in the opposite order.
 */
enum class DeviceEnum(val uiTypeId: Int, val id: String, val title: String, val iconRes_1: Int, val iconRes_0: Int) {
    /**
     * The only entry using the ELECTRIC UI type, and it passes the same drawable for both icon
     * slots.
     */
    ELECTRIC_BOX(DeviceEnum.ELECTRIC, "0A0202", "电箱", R.drawable.electric_box, R.drawable.electric_box),
    WALL_SWITCH(DeviceEnum.ON_OFF, "010101", "墙壁开关", R.drawable.equipment_thelight_logo_1, R.drawable.equipment_thelight_logo_0),
    WIFI_SOCKET(DeviceEnum.ON_OFF, "0E0101", "WiFi智能插座", R.drawable.equipement_socket_logo_1, R.drawable.equipement_socket_logo_0),
    SOCKET(DeviceEnum.ON_OFF, "010102", "86插座", R.drawable.equipement_socket_logo_1, R.drawable.equipement_socket_logo_0),
    TIMING_SOCKET(DeviceEnum.ON_OFF, "010105", "定时插座", R.drawable.equipement_socket_logo_1, R.drawable.equipement_socket_logo_0),
    AUTO_DOOR(DeviceEnum.ON_OFF, "010106", "自动门", R.drawable.equipement_auto_door_logo_1, R.drawable.equipement_auto_door_logo_0),
    /**
     * getDeviceType2 on "010201" gives "0102", equal to _1_SWITCH_2_DIMMING_LIGHT, while the UI
     * type here is PERCENTAGE rather than ON_OFF.
     */
    DIMMING_LIGHT(DeviceEnum.PERCENTAGE, "010201", "调光灯", R.drawable.equipement_desklamp_logo_1, R.drawable.equipement_desklamp_logo_0),
    RGB_LIGHT(DeviceEnum.PERCENTAGE, "010301", "调色灯", R.drawable.equipment_walllamp_logo_1, R.drawable.equipment_walllamp_logo_0),
    FREE_STICKERS(DeviceEnum.ON_OFF, "010401", "随意贴", R.drawable.equipement_socket_logo_1, R.drawable.equipement_socket_logo_0),
    GAS_INSPECTION(DeviceEnum.ON_OFF, "020101", "可燃气体报警器", R.drawable.equipment_gasinspection_logo_1, R.drawable.equipment_gasinspection_logo_0),
    SMOKE_SENSOR(DeviceEnum.ON_OFF, "020104", "烟雾报警", R.drawable.equipement_smokesensor_1, R.drawable.equipement_smokesensor_0),
    THE_DOOR(DeviceEnum.ON_OFF, "020201", "门磁触发报警", R.drawable.equipment_thedoor_logo_1, R.drawable.equipment_thedoor_logo_0),
    HUMAN_SENSING(DeviceEnum.ON_OFF, "020202", "人体红外接近报警器", R.drawable.equipement_humansensing_logo_1, R.drawable.equipement_humansensing_logo_0),
    EXTERNAL_CAMERA(DeviceEnum.UNCHANGEABLE, "030101", "摄像头", R.drawable.equipement_externalca_camera_logo_1, R.drawable.equipement_externalca_camera_logo_0),
    SWITCH_CURTAINS(DeviceEnum.ON_OFF, "040101", "普通窗帘", R.drawable.equipment_shutter_logo_1, R.drawable.equipment_shutter_logo_0),
    PUSH_WINDOW(DeviceEnum.ON_OFF, "040102", "推窗器", R.drawable.equipment_shutter_logo_1, R.drawable.equipment_shutter_logo_0),
    BLADE_CURTAINS(DeviceEnum.PERCENTAGE, "040201", "百分比窗帘", R.drawable.equipement_bladecurtains_1, R.drawable.equipement_bladecurtains_0),
    JALOUSIE(DeviceEnum.PERCENTAGE, "040301", "百叶窗帘", R.drawable.equipement_bladecurtains_1, R.drawable.equipement_bladecurtains_0),
    INFRARED(DeviceEnum.ON_OFF, "070101", "红外转发器", R.drawable.equipment_thelight_logo_1, R.drawable.equipment_thelight_logo_0),

    /**
     * getDeviceType2 on "050101" gives "0501", equal to _1_INFRARED_2_AIR_CONDITIONER; the entry
     * uses the CENTIGRADE UI type.
     */
    AIR_CONDITIONER(DeviceEnum.CENTIGRADE, "050101", "红外空调", R.drawable.equipment_air_conditioner_logo_1, R.drawable.equipment_air_conditioner_logo_0),

    TV(DeviceEnum.ON_OFF, "050201", "电视控制器", R.drawable.equipment_tv_logo_1, R.drawable.equipment_tv_logo_0),
    TV_BOX(DeviceEnum.ON_OFF, "050202", "电视机顶盒", R.drawable.equipment_tv_logo_1, R.drawable.equipment_tv_logo_0),
    MEDIA_PLAYER(DeviceEnum.ON_OFF, "050203", "媒体播放器", R.drawable.equipment_music_logo_1, R.drawable.equipment_music_logo_0),
    POWER_AMPLIFIER_ON(DeviceEnum.ON_OFF, "050204", "功放", R.drawable.equipment_ambulance_logo_1, R.drawable.equipment_ambulance_logo_0),
    SIMPLE_INFRARED(DeviceEnum.ON_OFF, "050205", "通用红外设备", R.drawable.equipment_ambulance_logo_1, R.drawable.equipment_ambulance_logo_0),

    MUSIC(DeviceEnum.ON_OFF, "0B0101", "背景音乐", R.drawable.equipment_music_logo_1, R.drawable.equipment_music_logo_0),
    AI_MUSIC(DeviceEnum.ON_OFF, "0B0102", "超脑背景音乐", R.drawable.equipment_music_logo_1, R.drawable.equipment_music_logo_0),
    AI_SUPER(DeviceEnum.ON_OFF, "0B0104", "超级网关", R.drawable.equipment_music_logo_1, R.drawable.equipment_music_logo_0),
    SMART_LOCK(DeviceEnum.ON_OFF, "0D0101", "智能锁", R.drawable.home_open_the_guidek_logo_1, R.drawable.home_open_the_guidek_logo_0),
    THE_DOOR_STATE(DeviceEnum.ON_OFF, "060101", "门磁触发状态", R.drawable.equipment_thedoor_logo_1, R.drawable.equipment_thedoor_logo_0),
    AIR_QUALITY_INSPECTION(DeviceEnum.ENVIRONMENT, "060201", "PM2.5报警器", R.drawable.equipement_smokesensor_1, R.drawable.equipement_smokesensor_0),
    LUMINANCE_TRANSDUCER(DeviceEnum.ENVIRONMENT, "060202", "亮度传感器", R.drawable.equipement_airheating_logo_1, R.drawable.equipement_airheating_logo_0),
    TEMPERATURE(DeviceEnum.ENVIRONMENT, "060203", "温度传感器", R.drawable.equipment_temperature_logo_1, R.drawable.equipment_temperature_logo_0),
    HUMIDITY(DeviceEnum.ENVIRONMENT, "060204", "湿度传感器", R.drawable.equipment_humidity_logo_1, R.drawable.equipment_humidity_logo_0),
    METHANAL(DeviceEnum.ENVIRONMENT, "060205", "甲醛", R.drawable.equipement_smokesensor_1, R.drawable.equipement_smokesensor_0),
    TVOC_AIR_QUALITY(DeviceEnum.ENVIRONMENT, "060206", "TVOC空气质量", R.drawable.equipement_smokesensor_1, R.drawable.equipement_smokesensor_0),
    COMBUSTIBLE_GAS_SENSOR(DeviceEnum.ENVIRONMENT, "060207", "可燃气传感器", R.drawable.equipment_groundwarm_logo_1, R.drawable.equipment_groundwarm_logo_0),

    CENTER_AIR_CONDITION(DeviceEnum.CENTIGRADE, "080401", "中央空调", R.drawable.equipment_air_conditioner_logo_1, R.drawable.equipment_air_conditioner_logo_0),
    THERMOSTAT_PANEL(DeviceEnum.CENTIGRADE, "080301", "温控器面板", R.drawable.equipment_air_conditioner_logo_1, R.drawable.equipment_air_conditioner_logo_0),

    VOICE(DeviceEnum.ON_OFF, "0C0101", "离线语音", R.drawable.equipment_music_logo_1, R.drawable.equipment_music_logo_0),
    /**
     * A four-character id: getDeviceType2 returns it whole, and getDeviceType1 gives "03", the
     * same value as _1_CAMERA.
     */
    CO_ALARM(DeviceEnum.ON_OFF, "0307", "一氧化碳报警器", R.drawable.equipment_gasinspection_logo_1, R.drawable.equipment_gasinspection_logo_0),
    LEAK_WATER_DETECTION(DeviceEnum.ON_OFF, "020204", "水浸报警器", R.drawable.equipment_leakdetection_logo_1, R.drawable.equipment_leakdetection_logo_0),
    /**
     * CO2_ALARM and the meters below use four-character ids; getDeviceType1 on "0B01" gives "0B",
     * the same as _1_MUSIC and as the first group of MUSIC's "0B0101".
     */
    CO2_ALARM(DeviceEnum.UNCHANGEABLE, "0A01", "二氧化碳传感器", R.drawable.equipment_gasinspection_logo_1, R.drawable.equipment_gasinspection_logo_0),

    AMMETER(DeviceEnum.UNCHANGEABLE, "0B01", "电表", R.drawable.equipment_temperature_logo_1, R.drawable.equipment_temperature_logo_0),
    WATER_METER(DeviceEnum.UNCHANGEABLE, "0B02", "水表", R.drawable.equipment_temperature_logo_1, R.drawable.equipment_temperature_logo_0),
    GAS_METER(DeviceEnum.UNCHANGEABLE, "0B03", "气表", R.drawable.equipment_temperature_logo_1, R.drawable.equipment_temperature_logo_0),

    /**
     * getDeviceType2 returns these four-character ids unchanged, so NEW_WIND yields "0602", equal
     * to _1_SENSOR_2_SENSOR, and GROUND_WARM yields "0601", equal to _1_SENSOR_2_DEFENSE.
     */
    NEW_WIND(DeviceEnum.GEARS, "0602", "新风", R.drawable.equipment_newwind_logo_1, R.drawable.equipment_newwind_logo_0),
    GROUND_WARM(DeviceEnum.CENTIGRADE, "0601", "地暖", R.drawable.equipment_groundwarm_logo_1, R.drawable.equipment_groundwarm_logo_0),
    /**
     * Nine entries from here through INSIDE_CAMERA share the id "3802"; getDeviceEnum stops at the
     * first match, so looking up "3802" returns CURTAIN every time and the other eight are
     * reachable only by name.
     */
    CURTAIN(DeviceEnum.ON_OFF, "3802", "窗帘", R.drawable.equipment_curtain_logo_1, R.drawable.equipment_curtain_logo_0),
    CEILING_LAMP(DeviceEnum.ON_OFF, "3802", "吊灯", R.drawable.equipement_ceilinglamp_logo_1, R.drawable.equipement_ceilinglamp_logo_0),
    AIR_HEATING(DeviceEnum.CENTIGRADE, "3802", "空调-制热", R.drawable.equipement_airheating_logo_1, R.drawable.equipement_airheating_logo_0),
    THREE_HOLESOCKET(DeviceEnum.ON_OFF, "3802", "三孔插", R.drawable.equipement_three_holesocket_logo_1, R.drawable.equipement_three_holesocket_logo_0),

    SWITCH(DeviceEnum.ON_OFF, "3802", "交换机", R.drawable.equipement_switch_logo_1, R.drawable.equipement_switch_logo_0),

    GAS_VALVE(DeviceEnum.ON_OFF, "3802", "煤气阀门", R.drawable.equipement_gasvalve_logo_1, R.drawable.equipement_gasvalve_logo_0),

    SLUICE(DeviceEnum.ON_OFF, "3802", "水阀", R.drawable.equipement_sluice_logo_1, R.drawable.equipement_sluice_logo_0),
    ALARM(DeviceEnum.ON_OFF, "3802", "警报器", R.drawable.equipement_alarm_logo_1, R.drawable.equipement_alarm_logo_0),
    INSIDE_CAMERA(DeviceEnum.ON_OFF, "3802", "里摄像头", R.drawable.equipment_inside_camera_logo_1, R.drawable.equipment_inside_camera_logo_0),

    /**
     * Fallback entry with an id no other entry uses. getDeviceEnum("-100") returns this entry,
     * while an id that matches nothing returns Kotlin null, which DeviceDataUtil then replaces
     * with this entry's icons.
     */
    NULL(DeviceEnum.ON_OFF, "-100", "未知设备", R.drawable.equipment_thelight_logo_1, R.drawable.equipment_thelight_logo_0),
    /**
     * Kotlin needs this semicolon to end the entry list because the enum body goes on with a
     * companion object.
     */
    ;

    companion object {
        /**
         * These must stay const. The entries above read them, qualified, while they are being
         * constructed, and const values are inlined into those arguments.
         */
        const val ON_OFF = 0x111 //开关
        const val PERCENTAGE = 0x112 //调节

        const val CENTIGRADE = 0x113 //摄氏度

        const val MODIFIED = 0x114

        const val GEARS = 0x115  //智能风速阀

        const val ENVIRONMENT = 0x117//环境

        const val UNCHANGEABLE = 0x116 //叙述型设备，不可修改，不可点击

        const val ELECTRIC = 0x118

        /**
         * Prefix constants sized to what getDeviceType1 (two characters) and getDeviceType2 (four
         * characters) return; for example WALL_SWITCH's "010101" gives "01" and "0101", equal to
         * _1_SWITCH and _1_SWITCH_2_ONOFF.
         */
        const val _1_SWITCH = "01"
        const val _1_SWITCH_2_ONOFF = "0101"
        const val _1_SWITCH_2_DIMMING_LIGHT = "0102"
        const val _1_SWITCH_2_MIX_COLORS = "0103"
        const val _1_SWITCH_2_MOVE = "0104"
        const val _1_SWITCH_2_ACOUSTO_OPTIC = "0105"
        const val _1_SWITCH_2_RADIOTUBE = "0106"

        const val _1_DEFENSE = "02"
        const val _1_DEFENSE_2_SAFETY = "0201"
        const val _1_DEFENSE_2_DEFENSE = "0202"

        const val _1_CAMERA = "03"

        const val _1_CURTAIN = "04"
        const val _1_CURTAIN_2_COMMON = "0401"
        const val _1_CURTAIN_2_PROGRESS = "0402"
        const val _1_CURTAIN_2_SHUTTER = "0403"

        const val _1_INFRARED = "05"
        const val _1_INFRARED_2_AIR_CONDITIONER = "0501"
        const val _1_INFRARED_2_COMMON = "0502"

        /**
         * getDeviceType1 on SMART_LOCK's "0D0101" returns "0D", this value.
         */
        const val _1_LOCK = "0D"
        const val _1_SENSOR = "06"
        const val _1_SENSOR_2_DEFENSE = "0601"
        const val _1_SENSOR_2_SENSOR = "0602"
        /**
         * Under "08", getDeviceType2 splits THERMOSTAT_PANEL ("080301" to "0803") from
         * CENTER_AIR_CONDITION ("080401" to "0804").
         */
        const val _1_HVAC = "08"
        const val _1_HVAC_THERMOSTAT_PANEL = "0803"
        const val _1_HVAC_CENTER_AIR_CONDITION = "0804"
        const val _1_MUSIC  = "0B"
        const val _1_SOUND  = "0C"

        /**
         * Linear scan with String equality, so the match is exact and case-sensitive: "0a0202"
         * finds nothing while "0A0202" finds ELECTRIC_BOX. values() builds a fresh array on each
         * call, and with duplicate ids the entry declared first wins.
         */
        fun getDeviceEnum(id: String): DeviceEnum? {
            for (deviceEnum in values()) {
                if (deviceEnum.id == id) return deviceEnum
            }
            return null
        }

        /**
         * Returns "" for strings shorter than two characters so substring cannot throw; otherwise
         * the first two characters, e.g. "020201" gives "02" (_1_DEFENSE) and "-100" gives "-1".
         */
        fun getDeviceType1(dev_type: String): String { // 获取dev_type当前的类别
            if(dev_type.length < 2 ) return ""
            return dev_type.substring(0, 2)
        }

        /**
         * Same guard at four characters: "020202" gives "0202" (_1_DEFENSE_2_DEFENSE), a
         * four-character id comes back whole, and lengths 0 to 3 give "".
         */
        fun getDeviceType2(dev_type: String): String { // 获取dev_type的类型
            if(dev_type.length < 4 ) return ""
            return dev_type.substring(0, 4)
        }
    }
}
