/*
 * Plain stand-in for the Espressif EspTouch library, which can't be had: written from this app's
 * callers. A string's UTF-8 bytes (empty for null).
 */
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    public static byte[] getBytesByString(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }
}
