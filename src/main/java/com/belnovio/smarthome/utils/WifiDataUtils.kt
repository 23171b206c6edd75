package com.belnovio.smarthome.utils

import android.content.Context

/**
 * 记住每个wifi(ssid)输入过的密码
 */
object WifiDataUtils {

    private const val PREFS_NAME = "wifi_data"

    @JvmStatic
    fun setWifiNamePwd(context: Context, ssid: String, pwd: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(ssid, pwd).apply()
    }

    /**
     * The password last saved for [ssid], or null if none was (or no ssid is known).
     */
    @JvmStatic
    fun getWifiPwd(context: Context, ssid: String?): String? {
        if (ssid == null) return null
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(ssid, null)
    }
}
