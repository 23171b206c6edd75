/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. Keeps the Wi-Fi light switch state in the app's SharedPreferences (default off).
 */
package com.lib.funsdk.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private static final String PREFS = "funsdk_standin_sp";
    private static final String KEY_WIFI_LIGHT = "wifi_light_state";
    private static SPUtil instance;
    private final SharedPreferences prefs;

    private SPUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtil(context);
        }
        return instance;
    }

    public void setWifiLightState(boolean on) {
        prefs.edit().putBoolean(KEY_WIFI_LIGHT, on).apply();
    }

    public boolean getWifiLightState() {
        return prefs.getBoolean(KEY_WIFI_LIGHT, false);
    }
}
