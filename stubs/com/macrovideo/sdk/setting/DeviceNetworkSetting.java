/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. A camera that answered the login takes the Wi-Fi settings (result 256); a handle from a
 * failed login gets -257. Nothing is sent anywhere.
 */
package com.macrovideo.sdk.setting;

import com.macrovideo.sdk.StandInSettings;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.objects.DeviceInfo;

public class DeviceNetworkSetting {

    public static NetworkConfigInfo setNetworkConfig(LoginHandle handle, DeviceInfo device, int mode,
                                                     String ssid, String password) {
        if (handle == null || handle.nResult != StandInSettings.RESULT_OK) {
            return new NetworkConfigInfo(StandInSettings.RESULT_NO_ANSWER);
        }
        return new NetworkConfigInfo(StandInSettings.RESULT_OK);
    }
}
