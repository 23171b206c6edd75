/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. Remembers Wi-Fi passwords by SSID in the app's SharedPreferences (in memory when there
 * is no running application).
 */
package com.lib.funsdk.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class FunWifiPassword {

    private static final String PREFS = "funsdk_standin_wifi_password";
    private static FunWifiPassword instance;
    private final Map<String, String> memory = new HashMap<>();

    private FunWifiPassword() {
    }

    public static synchronized FunWifiPassword getInstance() {
        if (instance == null) {
            instance = new FunWifiPassword();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        Context context = StandInSettings.appContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized boolean saveWifiPassword(String ssid, String password) {
        if (ssid == null) {
            return false;
        }
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putString(ssid, password).apply();
        } else {
            memory.put(ssid, password);
        }
        return true;
    }

    /** The saved password, or "" when none was saved. */
    public synchronized String getPassword(String ssid) {
        if (ssid == null) {
            return "";
        }
        SharedPreferences p = prefs();
        String v = p != null ? p.getString(ssid, null) : memory.get(ssid);
        return v == null ? "" : v;
    }
}
