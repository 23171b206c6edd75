/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. Formats an IPv4 address held in an int with the first byte lowest, as Android's
 * DhcpInfo and WifiInfo give it (0x0101A8C0 -> "192.168.1.1").
 */
package com.lib.funsdk.support.utils;

public class MyUtils {

    public static String formatIpAddress(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }
}
