/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. A thin wrapper around android.net.wifi.WifiManager: the scan list, the gateway address,
 * joining and leaving a network. Whatever the phone's Wi-Fi reports is what it returns.
 */
package com.lib.funsdk.support.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DeviceWifiManager {

    private static DeviceWifiManager instance;
    private final WifiManager wifiManager;

    private DeviceWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized DeviceWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceWifiManager(context);
        }
        return instance;
    }

    /** The gateway of the current Wi-Fi as dotted text, or "" when there is none. */
    public String getGatewayIp() {
        DhcpInfo info = wifiManager == null ? null : wifiManager.getDhcpInfo();
        return info == null ? "" : MyUtils.formatIpAddress(info.gateway);
    }

    public boolean disconnect() {
        return wifiManager != null && wifiManager.disconnect();
    }

    /** Joins a network: an open one when the password is empty, else WPA-PSK. */
    public boolean addNetWork(String ssid, String password, int type) {
        if (wifiManager == null || ssid == null) {
            return false;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int id = wifiManager.addNetwork(config);
        return id != -1 && wifiManager.enableNetwork(id, true);
    }

    /** Asks the phone for a new scan. */
    public void updateWifiList(int type) {
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    /** The phone's last scan results that have an SSID. */
    public List<ScanResult> getWifiList() {
        List<ScanResult> list = new ArrayList<>();
        List<ScanResult> scan = wifiManager == null ? null : wifiManager.getScanResults();
        if (scan != null) {
            for (ScanResult r : scan) {
                if (r != null && r.SSID != null && !r.SSID.isEmpty()) {
                    list.add(r);
                }
            }
        }
        return list;
    }
}
