/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers; the login answer comes from the v380.standin.login.* system properties (see
 * com.macrovideo.sdk.StandInSettings). No network: the answer is handed to the callback on the
 * calling thread before loginDevice returns (the callers call it from a worker thread).
 * Nothing set: no camera answers, result -257.
 */
package com.macrovideo.sdk.media;

import android.content.Context;

import com.macrovideo.sdk.StandInSettings;
import com.macrovideo.sdk.objects.DeviceInfo;
import com.macrovideo.sdk.objects.LoginParam;

public class LoginHelper {

    public static void loginDevice(Context context, LoginParam param, ILoginDeviceCallback callback) {
        DeviceInfo info = param == null ? null : param.getDeviceInfo();
        int devId = info == null ? 0 : info.getnDevID();
        int result = info == null ? StandInSettings.RESULT_NO_ANSWER : StandInSettings.loginResult();
        String devicePassword = StandInSettings.devicePassword(devId);
        if (result == StandInSettings.RESULT_OK && !devicePassword.isEmpty()
                && !devicePassword.equals(info.getStrPassword())) {
            result = StandInSettings.RESULT_WRONG_PASSWORD;
        }
        LoginHandle handle = new LoginHandle(result, devId, StandInSettings.loginCamType(),
                StandInSettings.loginVersion(), devicePassword);
        if (callback != null) {
            callback.onLogin(handle);
        }
    }
}
