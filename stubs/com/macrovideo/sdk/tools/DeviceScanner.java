/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers; the cameras found come from the system property v380.standin.lan (see
 * com.macrovideo.sdk.StandInSettings). Nothing set: the LAN has no cameras (empty lists). Smart
 * connection sends nothing; it only reports that it started and stopped.
 */
package com.macrovideo.sdk.tools;

import com.macrovideo.sdk.StandInSettings;
import com.macrovideo.sdk.objects.DeviceInfo;

import java.util.ArrayList;

public class DeviceScanner {

    private static volatile boolean smartConnecting;

    public static int startSmartConnection(int mode, String ssid, String password) {
        smartConnecting = true;
        return 0;
    }

    public static int stopSmartConnection() {
        smartConnecting = false;
        return 0;
    }

    public static ArrayList<DeviceInfo> getDeviceListFromLan(int timeoutSeconds) {
        return StandInSettings.lanDevices();
    }

    public static ArrayList<DeviceInfo> getDeviceListFromLan() {
        return StandInSettings.lanDevices();
    }

    public static void reset() {
    }
}
