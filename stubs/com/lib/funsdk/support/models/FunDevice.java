/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. One camera known to FunSupport (see com.lib.funsdk.support.StandInSettings for where
 * devices come from). devType, isRemote, CurrChannel, channel and devStatus are public fields, as
 * the callers read and assign them.
 */
package com.lib.funsdk.support.models;

import com.lib.sdk.struct.SDK_ChannelNameConfigAll;

import java.util.HashSet;
import java.util.Set;

public class FunDevice {

    public FunDevType devType;
    public boolean isRemote;
    public int CurrChannel;
    public SDK_ChannelNameConfigAll channel;
    public FunDevStatus devStatus = FunDevStatus.STATUS_UNKNOWN;

    private final int id;
    private final String devSn;
    private boolean loggedIn;
    private final Set<String> invalidConfigs = new HashSet<>();

    /** Made by FunSupport. */
    public FunDevice(int id, String devSn, FunDevType devType, boolean isRemote) {
        this.id = id;
        this.devSn = devSn;
        this.devType = devType;
        this.isRemote = isRemote;
    }

    public String getDevSn() {
        return devSn;
    }

    public int getId() {
        return id;
    }

    public boolean hasLogin() {
        return loggedIn;
    }

    public boolean hasConnected() {
        return loggedIn;
    }

    /** Set by FunSupport when a login is answered. */
    public void setLogin(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isSupportPTZ() {
        return false;
    }

    public void invalidConfig(String configName) {
        invalidConfigs.add(configName);
    }

    /** Whether a config may be asked for; false after invalidConfig. */
    public boolean isConfigValid(String configName) {
        return !invalidConfigs.contains(configName);
    }

    /** Connect type: 2 (IP) for a device on the LAN, 0 (P2P) for a remote one. */
    public int getNetConnectType() {
        return isRemote ? 0 : 2;
    }
}
