/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers.
 */
package com.macrovideo.sdk.media;

public interface ILoginDeviceCallback {
    void onLogin(LoginHandle handle);
}
