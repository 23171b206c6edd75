/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers; the cameras, login answers and quick-config results come from the funsdk.standin.*
 * system properties (see StandInSettings). A singleton holding the known devices and the
 * listener registries. Requests return at once and their answers are delivered to the listeners
 * on the main looper. No network, no video, no PTZ motor.
 */
package com.lib.funsdk.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.lib.funsdk.support.utils.DeviceWifiManager;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Status, login and config requests fix their answer from StandInSettings when called and only
 * post its delivery, so a setting changed in between does not alter a pending answer; the LAN
 * search instead reads the settings when its posted task runs. Each serial number maps to one
 * cached FunDevice, so the status, login flag and channel data that one request sets are seen by
 * later calls. Config, channel-name and PTZ requests succeed only after a login has set hasLogin.
 * Listener lists are copied before each delivery, so a listener may unregister inside its
 * callback. Starting a new quick config or calling stopWiFiQuickConfig marks the pending one
 * stopped, so its posted delivery does nothing.
 */
public class FunSupport {

    private static FunSupport instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, FunDevice> devices = new HashMap<>();
    private final List<FunDevice> lanDevices = new ArrayList<>();
    private final List<OnFunDeviceOptListener> optListeners = new ArrayList<>();
    private final List<OnFunDeviceListener> deviceListeners = new ArrayList<>();
    private final List<OnFunDeviceWiFiConfigListener> wifiConfigListeners = new ArrayList<>();
    private FunLoginType loginType = FunLoginType.LOGIN_BY_INTERNET;
    private int nextId = 1;
    private int nextSeq = 1;
    private QuickConfig quickConfig;

    private FunSupport() {
    }

    public static synchronized FunSupport getInstance() {
        if (instance == null) {
            instance = new FunSupport();
        }
        return instance;
    }

    // ---- devices ----

    private synchronized FunDevice device(String sn, FunDevType type, boolean isRemote) {
        FunDevice d = devices.get(sn);
        if (d == null) {
            d = new FunDevice(nextId++, sn, type, isRemote);
            devices.put(sn, d);
        }
        return d;
    }

    /** A device seen before, or one on the LAN; null for any other serial number. */
    public FunDevice findDeviceBySn(String sn) {
        if (sn == null) {
            return null;
        }
        synchronized (this) {
            FunDevice d = devices.get(sn);
            if (d != null) {
                return d;
            }
        }
        if (StandInSettings.isOnline(sn)) {
            FunDevice d = device(sn, FunDevType.EE_DEV_NORMAL_MONITOR, false);
            d.devStatus = FunDevStatus.STATUS_ONLINE;
            return d;
        }
        return null;
    }

    // ---- listener registries ----

    public void registerOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        if (l != null && !optListeners.contains(l)) {
            optListeners.add(l);
        }
    }

    public void removeOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        optListeners.remove(l);
    }

    public void registerOnFunDeviceListener(OnFunDeviceListener l) {
        if (l != null && !deviceListeners.contains(l)) {
            deviceListeners.add(l);
        }
    }

    public void removeOnFunDeviceListener(OnFunDeviceListener l) {
        deviceListeners.remove(l);
    }

    public void registerOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener l) {
        if (l != null && !wifiConfigListeners.contains(l)) {
            wifiConfigListeners.add(l);
        }
    }

    public void removeOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener l) {
        wifiConfigListeners.remove(l);
    }

    // ---- requests ----

    /** Answers with onDeviceStatusChanged: online if the serial number is on the LAN setting. */
    public boolean requestDeviceStatus(FunDevType type, String sn) {
        if (sn == null || sn.isEmpty()) {
            return false;
        }
        final FunDevice d = device(sn, type, true);
        d.devStatus = StandInSettings.isOnline(sn) ? FunDevStatus.STATUS_ONLINE : FunDevStatus.STATUS_OFFLINE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceListener l : new ArrayList<>(deviceListeners)) {
                    l.onDeviceStatusChanged(d);
                }
            }
        });
        return true;
    }

    /** Answers with onDeviceLoginSuccess, or onDeviceLoginFailed with the code set. */
    public boolean requestDeviceLogin(final FunDevice device) {
        if (device == null) {
            return false;
        }
        final int answer = StandInSettings.isOnline(device.getDevSn())
                ? StandInSettings.loginAnswer() : StandInSettings.ERROR_DEVICE_OFFLINE;
        device.setLogin(answer == 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<>(optListeners)) {
                    if (answer == 0) {
                        l.onDeviceLoginSuccess(device);
                    } else {
                        l.onDeviceLoginFailed(device, answer);
                    }
                }
            }
        });
        return true;
    }

    public boolean requestDeviceConfig(FunDevice device, String configName) {
        return requestDeviceConfig(device, configName, -1);
    }

    /** Answers with onDeviceGetConfigSuccess for a logged-in device, else onDeviceGetConfigFailed. */
    public boolean requestDeviceConfig(final FunDevice device, final String configName, int channel) {
        if (device == null) {
            return false;
        }
        final int seq;
        synchronized (this) {
            seq = nextSeq++;
        }
        final int error = !device.hasLogin() ? StandInSettings.ERROR_NOT_LOGGED_IN
                : !device.isConfigValid(configName) ? StandInSettings.ERROR_CONFIG_NOT_SUPPORTED : 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFunDeviceOptListener l : new ArrayList<>(optListeners)) {
                    if (error == 0) {
                        l.onDeviceGetConfigSuccess(device, configName, seq);
                    } else {
                        l.onDeviceGetConfigFailed(device, error);
                    }
                }
            }
        });
        return true;
    }

    /** Fills the device's channel information (count from the setting) once it is logged in. */
    public boolean requestGetDevChnName(FunDevice device) {
        if (device == null || !device.hasLogin()) {
            return false;
        }
        device.channel = new SDK_ChannelNameConfigAll(StandInSettings.channelCount());
        return true;
    }

    /** There is no motor to turn. */
    public boolean requestDevicePTZControl(FunDevice device, int command, boolean stop, int channel) {
        return device != null && device.hasLogin();
    }

    public DeviceWifiManager getDeviceWifiManager() {
        Context context = StandInSettings.appContext();
        return context == null ? null : DeviceWifiManager.getInstance(context);
    }

    public boolean getSaveNativePassword() {
        return true;
    }

    public FunLoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(FunLoginType loginType) {
        this.loginType = loginType;
    }

    /** Searches the LAN; answers with onLanDeviceListChanged. */
    public boolean requestLanDeviceList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<FunDevice> found = new ArrayList<>();
                for (String sn : StandInSettings.lanSerials()) {
                    FunDevice d = device(sn, FunDevType.EE_DEV_NORMAL_MONITOR, false);
                    d.devStatus = FunDevStatus.STATUS_ONLINE;
                    found.add(d);
                }
                synchronized (FunSupport.this) {
                    lanDevices.clear();
                    lanDevices.addAll(found);
                }
                for (OnFunDeviceListener l : new ArrayList<>(deviceListeners)) {
                    l.onLanDeviceListChanged();
                }
            }
        });
        return true;
    }

    /** The devices the last LAN search found. */
    public synchronized List<FunDevice> getLanDeviceList() {
        return new ArrayList<>(lanDevices);
    }

    /** Answers with onDeviceStatusChanged for each device the last LAN search found. */
    public void requestAllLanDeviceStatus() {
        for (FunDevice d : getLanDeviceList()) {
            requestDeviceStatus(d.devType, d.getDevSn());
        }
    }

    /**
     * Sends nothing; if a camera is set to join (funsdk.standin.wificonfig), it is delivered to
     * onDeviceWiFiConfigSetted and is on the LAN from then on.
     */
    public boolean startWiFiQuickConfig(String ssid, String data, String info, String gatewayIp,
                                        int pwdType, int encType, String mac, int timeout) {
        stopWiFiQuickConfig();
        final QuickConfig qc = new QuickConfig();
        quickConfig = qc;
        final String sn = StandInSettings.wifiConfigSerial();
        if (sn != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (qc.stopped) {
                        return;
                    }
                    StandInSettings.markJoined(sn);
                    FunDevice d = device(sn, FunDevType.EE_DEV_NORMAL_MONITOR, false);
                    d.devStatus = FunDevStatus.STATUS_ONLINE;
                    for (OnFunDeviceWiFiConfigListener l : new ArrayList<>(wifiConfigListeners)) {
                        l.onDeviceWiFiConfigSetted(d);
                    }
                }
            });
        }
        return true;
    }

    public void stopWiFiQuickConfig() {
        if (quickConfig != null) {
            quickConfig.stopped = true;
            quickConfig = null;
        }
    }

    private static final class QuickConfig {
        boolean stopped;
    }
}
