/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. This is the one place that reads the stand-in's input, from system properties:
 *
 *   v380.standin.lan             cameras found on the LAN: "devId,name,ip,port,mac;..." (name,
 *                                ip, port and mac may be left out; name defaults to the devId,
 *                                which is what the app matches against the device ID typed in or
 *                                the camera hotspot's SSID without its "MV")
 *   v380.standin.login.result    the result code a camera answers a login with when the password
 *                                is right (256 = success); unset: no camera answers, and every
 *                                login fails with -257
 *   v380.standin.login.camtype   camType in the login answer (default 0)
 *   v380.standin.login.version   version in the login answer (default 4)
 *   v380.standin.login.password  the camera's password (default "": no password, any password is
 *                                taken); a wrong password is answered with -261
 *   v380.standin.records         record files on the camera's card:
 *                                "fileName,HH:MM:SS,lengthSeconds,sizeBytes;..."
 *   v380.standin.records.date    optional "year-month-day", compared with the numbers the search
 *                                passes; a search for another date finds nothing
 *
 * With nothing set: no cameras on the LAN, logins fail, no record files.
 * A password or account set through DeviceAccountSetting is kept in memory per device ID and
 * overrides v380.standin.login.password for later logins.
 */
package com.macrovideo.sdk;

import com.macrovideo.sdk.objects.DeviceInfo;
import com.macrovideo.sdk.objects.RecordVideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StandInSettings {

    public static final String PROP_LAN = "v380.standin.lan";
    public static final String PROP_LOGIN_RESULT = "v380.standin.login.result";
    public static final String PROP_LOGIN_CAMTYPE = "v380.standin.login.camtype";
    public static final String PROP_LOGIN_VERSION = "v380.standin.login.version";
    public static final String PROP_LOGIN_PASSWORD = "v380.standin.login.password";
    public static final String PROP_RECORDS = "v380.standin.records";
    public static final String PROP_RECORDS_DATE = "v380.standin.records.date";

    /** Result codes as the callers read them. */
    public static final int RESULT_OK = 256;
    public static final int RESULT_NO_ANSWER = -257;
    public static final int RESULT_WRONG_PASSWORD = -261;

    /** Accounts changed through DeviceAccountSetting, by device ID. */
    private static final Map<Integer, Account> ACCOUNTS = new HashMap<>();

    private StandInSettings() {
    }

    private static String prop(String key) {
        String v = System.getProperty(key);
        return (v == null || v.trim().isEmpty()) ? null : v.trim();
    }

    private static int intProp(String key, int def) {
        String v = prop(key);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Cameras found on the LAN, new objects on every call. */
    public static ArrayList<DeviceInfo> lanDevices() {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        String v = prop(PROP_LAN);
        if (v == null) {
            return list;
        }
        for (String entry : v.split(";")) {
            String[] f = entry.trim().split(",", -1);
            if (f[0].trim().isEmpty()) {
                continue;
            }
            int id;
            try {
                id = Integer.parseInt(f[0].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            DeviceInfo d = new DeviceInfo();
            d.setnDevID(id);
            d.setStrName(f.length > 1 && !f[1].trim().isEmpty() ? f[1].trim() : String.valueOf(id));
            d.setStrIP(f.length > 2 ? f[2].trim() : "");
            int port = 8800;
            if (f.length > 3) {
                try {
                    port = Integer.parseInt(f[3].trim());
                } catch (NumberFormatException ignored) {
                    // keep the default
                }
            }
            d.setnPort(port);
            d.setStrMac(f.length > 4 ? f[4].trim() : "");
            d.setStrUsername("admin");
            d.setStrPassword("");
            d.setStrDomain(id + ".nvdvr.net");
            list.add(d);
        }
        return list;
    }

    /** The result code for a login with the right password; -257 when nothing is set. */
    public static int loginResult() {
        return intProp(PROP_LOGIN_RESULT, RESULT_NO_ANSWER);
    }

    public static int loginCamType() {
        return intProp(PROP_LOGIN_CAMTYPE, 0);
    }

    public static int loginVersion() {
        return intProp(PROP_LOGIN_VERSION, 4);
    }

    /** The camera's current password: the one set in memory, else the property, else "". */
    public static synchronized String devicePassword(int devId) {
        Account a = ACCOUNTS.get(devId);
        if (a != null) {
            return a.password;
        }
        String v = System.getProperty(PROP_LOGIN_PASSWORD);
        return v == null ? "" : v;
    }

    /** The camera's user name: the one set in memory, else "admin". */
    public static synchronized String deviceUsername(int devId) {
        Account a = ACCOUNTS.get(devId);
        return a != null ? a.username : "admin";
    }

    /** The camera's user ID: the one set in memory, else 0. */
    public static synchronized int deviceUserId(int devId) {
        Account a = ACCOUNTS.get(devId);
        return a != null ? a.userId : 0;
    }

    public static synchronized void setDeviceAccount(int devId, String username, String password, int userId) {
        ACCOUNTS.put(devId, new Account(username == null ? "" : username, password == null ? "" : password, userId));
    }

    /**
     * Record files for a search on the given date, started between the two times (inclusive).
     */
    public static ArrayList<RecordVideoInfo> records(int year, int month, int day,
                                                     int startSecondOfDay, int endSecondOfDay) {
        ArrayList<RecordVideoInfo> list = new ArrayList<>();
        String v = prop(PROP_RECORDS);
        if (v == null) {
            return list;
        }
        String date = prop(PROP_RECORDS_DATE);
        if (date != null) {
            String[] d = date.split("-");
            try {
                if (d.length != 3 || Integer.parseInt(d[0].trim()) != year
                        || Integer.parseInt(d[1].trim()) != month || Integer.parseInt(d[2].trim()) != day) {
                    return list;
                }
            } catch (NumberFormatException e) {
                return list;
            }
        }
        for (String entry : v.split(";")) {
            String[] f = entry.trim().split(",", -1);
            if (f.length < 2 || f[0].trim().isEmpty()) {
                continue;
            }
            try {
                String[] t = f[1].trim().split(":");
                int h = Integer.parseInt(t[0].trim());
                int m = t.length > 1 ? Integer.parseInt(t[1].trim()) : 0;
                int s = t.length > 2 ? Integer.parseInt(t[2].trim()) : 0;
                int len = f.length > 2 && !f[2].trim().isEmpty() ? Integer.parseInt(f[2].trim()) : 0;
                int size = f.length > 3 && !f[3].trim().isEmpty() ? Integer.parseInt(f[3].trim()) : 0;
                int start = h * 3600 + m * 60 + s;
                if (start < startSecondOfDay || start > endSecondOfDay) {
                    continue;
                }
                list.add(new RecordVideoInfo(f[0].trim(), start, len, size));
            } catch (NumberFormatException e) {
                // skip a malformed entry
            }
        }
        return list;
    }

    private static final class Account {
        final String username;
        final String password;
        final int userId;

        Account(String username, String password, int userId) {
            this.username = username;
            this.password = password;
            this.userId = userId;
        }
    }
}
