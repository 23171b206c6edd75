/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. Device status as reported by requestDeviceStatus.
 */
package com.lib.funsdk.support.models;

public enum FunDevStatus {
    STATUS_UNKNOWN, STATUS_ONLINE, STATUS_OFFLINE
}
