/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. The camera's answer about its account. nResult is also a public field because Kotlin
 * callers read it as a property.
 */
package com.macrovideo.sdk.setting;

public class AccountConfigInfo {

    public int nResult;
    private final int nUserID;
    private final String strUsername;
    private final String strPassword;

    AccountConfigInfo(int nResult, int nUserID, String strUsername, String strPassword) {
        this.nResult = nResult;
        this.nUserID = nUserID;
        this.strUsername = strUsername;
        this.strPassword = strPassword;
    }

    public int getnResult() {
        return nResult;
    }

    public int getnUserID() {
        return nUserID;
    }

    public String getStrUsername() {
        return strUsername;
    }

    public String getStrPassword() {
        return strPassword;
    }
}
