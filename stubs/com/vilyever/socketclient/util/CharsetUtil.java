// Stand-in for the AndroidSocketClient library (com.vilyever.socketclient), which no registry serves: written from this app's callers.
package com.vilyever.socketclient.util;

import java.io.UnsupportedEncodingException;

public final class CharsetUtil {
    private CharsetUtil() {
    }

    /** The string's bytes in the named charset; null for a null string or an unknown charset. */
    public static byte[] stringToData(String string, String charsetName) {
        if (string == null) {
            return null;
        }
        try {
            return string.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The bytes decoded with the named charset; null for null data or an unknown charset. */
    public static String dataToString(byte[] data, String charsetName) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, charsetName);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
