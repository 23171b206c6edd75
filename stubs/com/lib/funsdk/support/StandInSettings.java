/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. This is the one place that reads the stand-in's input, from system properties:
 *
 *   funsdk.standin.lan         serial numbers of the cameras on the LAN, "sn1;sn2;..." (these are
 *                              also the ones requestDeviceStatus reports online)
 *   funsdk.standin.login       the error code a login is answered with (negative, e.g. -11301);
 *                              unset or 0: a login to an online camera succeeds
 *   funsdk.standin.channels    the number of channels a camera reports (default 1)
 *   funsdk.standin.wificonfig  serial number of the camera that joins the Wi-Fi by quick config;
 *                              from then on it is online and on the LAN too
 *
 * With nothing set: no cameras on the LAN, every camera is offline, logins fail, quick config
 * finds nothing. It also finds the application context for the password stores.
 */
package com.lib.funsdk.support;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public final class StandInSettings {

    public static final String PROP_LAN = "funsdk.standin.lan";
    public static final String PROP_LOGIN = "funsdk.standin.login";
    public static final String PROP_CHANNELS = "funsdk.standin.channels";
    public static final String PROP_WIFI_CONFIG = "funsdk.standin.wificonfig";

    /** The stand-in's own codes (see FunError). */
    public static final int ERROR_DEVICE_OFFLINE = -1;
    public static final int ERROR_NOT_LOGGED_IN = -2;
    /** The code the callers read as "this config is not supported". */
    public static final int ERROR_CONFIG_NOT_SUPPORTED = -11406;

    /** Cameras that joined by quick config during this run. */
    private static final Set<String> JOINED = new LinkedHashSet<>();

    private StandInSettings() {
    }

    private static String prop(String key) {
        String v = System.getProperty(key);
        return (v == null || v.trim().isEmpty()) ? null : v.trim();
    }

    /** Serial numbers on the LAN: the property's, then those joined by quick config. */
    public static synchronized Set<String> lanSerials() {
        Set<String> set = new LinkedHashSet<>();
        String v = prop(PROP_LAN);
        if (v != null) {
            for (String sn : v.split(";")) {
                if (!sn.trim().isEmpty()) {
                    set.add(sn.trim());
                }
            }
        }
        set.addAll(JOINED);
        return set;
    }

    public static boolean isOnline(String sn) {
        return sn != null && lanSerials().contains(sn);
    }

    /** 0 for success, else the error code a login is answered with. */
    public static int loginAnswer() {
        String v = prop(PROP_LOGIN);
        if (v == null) {
            return 0;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int channelCount() {
        String v = prop(PROP_CHANNELS);
        if (v == null) {
            return 1;
        }
        try {
            return Math.max(1, Integer.parseInt(v));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The serial number of the camera that joins by quick config, or null. */
    public static String wifiConfigSerial() {
        return prop(PROP_WIFI_CONFIG);
    }

    static synchronized void markJoined(String sn) {
        JOINED.add(sn);
    }

    /** The running application, or null when there is none (then stores keep to memory). */
    static Context appContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
