/*
 * Plain stand-in for the Espressif EspTouch library, which can't be had: written from this app's
 * callers. Parses a BSSID written as hex pairs ("aa:bb:cc:dd:ee:ff", ":" or "-" between them)
 * into its bytes (empty for null).
 */
package com.espressif.iot.esptouch.util;

public class TouchNetUtil {

    public static byte[] parseBssid2bytes(String bssid) {
        if (bssid == null || bssid.trim().isEmpty()) {
            return new byte[0];
        }
        String[] parts = bssid.trim().split("[:-]");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i].trim(), 16);
        }
        return bytes;
    }
}
