/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. The camera's account is kept in memory per device ID (see
 * com.macrovideo.sdk.StandInSettings): setAccountConfig stores the new user name and password, so
 * getAccountConfig and later logins see them. A handle from a failed login gets result -257.
 */
package com.macrovideo.sdk.setting;

import com.macrovideo.sdk.StandInSettings;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.objects.DeviceInfo;

public class DeviceAccountSetting {

    public static AccountConfigInfo setAccountConfig(DeviceInfo device, String username, String password,
                                                     int userId, LoginHandle handle) {
        if (device == null || handle == null || handle.nResult != StandInSettings.RESULT_OK) {
            return new AccountConfigInfo(StandInSettings.RESULT_NO_ANSWER, userId, username, password);
        }
        int devId = device.getnDevID();
        StandInSettings.setDeviceAccount(devId, username, password, userId);
        return new AccountConfigInfo(StandInSettings.RESULT_OK, userId,
                StandInSettings.deviceUsername(devId), StandInSettings.devicePassword(devId));
    }

    public static AccountConfigInfo getAccountConfig(DeviceInfo device, LoginHandle handle) {
        if (device == null || handle == null || handle.nResult != StandInSettings.RESULT_OK) {
            return new AccountConfigInfo(StandInSettings.RESULT_NO_ANSWER, 0, "", "");
        }
        int devId = device.getnDevID();
        return new AccountConfigInfo(StandInSettings.RESULT_OK, StandInSettings.deviceUserId(devId),
                StandInSettings.deviceUsername(devId), StandInSettings.devicePassword(devId));
    }
}
