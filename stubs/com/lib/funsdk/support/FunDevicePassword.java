/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. Remembers device passwords by serial number in the app's SharedPreferences (in memory
 * when there is no running application).
 */
package com.lib.funsdk.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class FunDevicePassword {

    private static final String PREFS = "funsdk_standin_device_password";
    private static FunDevicePassword instance;
    private final Map<String, String> memory = new HashMap<>();

    private FunDevicePassword() {
    }

    public static synchronized FunDevicePassword getInstance() {
        if (instance == null) {
            instance = new FunDevicePassword();
        }
        return instance;
    }

    public synchronized boolean saveDevicePassword(String devSn, String password) {
        if (devSn == null) {
            return false;
        }
        Context context = StandInSettings.appContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(devSn, password).apply();
        } else {
            memory.put(devSn, password);
        }
        return true;
    }
}
