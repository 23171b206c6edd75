/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. Only the call the callers make; the stand-in keeps no device-side password store, so it
 * just reports success.
 */
package com.lib;

public class FunSDK {

    public static int DevSetLocalPwd(String devSn, String user, String password) {
        return 0;
    }
}
