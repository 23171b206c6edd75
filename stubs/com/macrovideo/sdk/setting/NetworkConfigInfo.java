/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. The camera's answer to a Wi-Fi setting. nResult is also a public field, as on the
 * other answers.
 */
package com.macrovideo.sdk.setting;

public class NetworkConfigInfo {

    public int nResult;

    NetworkConfigInfo(int nResult) {
        this.nResult = nResult;
    }

    public int getnResult() {
        return nResult;
    }
}
