/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. How devices are reached.
 */
package com.lib.funsdk.support.models;

public enum FunLoginType {
    LOGIN_BY_INTERNET, LOGIN_BY_LOCAL
}
