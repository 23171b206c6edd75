/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. The camera to log in to and how to reach it.
 */
package com.macrovideo.sdk.objects;

public class LoginParam {
    private final DeviceInfo deviceInfo;
    private final int connectType;

    public LoginParam(DeviceInfo deviceInfo, int connectType) {
        this.deviceInfo = deviceInfo;
        this.connectType = connectType;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getConnectType() {
        return connectType;
    }
}
