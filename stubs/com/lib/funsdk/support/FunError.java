/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. Text for an error code: the codes the callers name, the stand-in's own codes (see
 * StandInSettings), and the bare number for any other.
 */
package com.lib.funsdk.support;

public class FunError {

    public static String getErrorStr(Integer code) {
        if (code == null) {
            return "未知错误";
        }
        switch (code) {
            case StandInSettings.ERROR_DEVICE_OFFLINE:
                return "设备不在线";
            case StandInSettings.ERROR_NOT_LOGGED_IN:
                return "设备未登录";
            case -11301:
                return "密码错误";
            case StandInSettings.ERROR_CONFIG_NOT_SUPPORTED:
                return "不支持该配置";
            default:
                return "错误码:" + code;
        }
    }
}
