// Stand-in for the AndroidUtilCode 1.x library (com.blankj.utilcode.utils), which no registry serves: written from this app's callers.
package com.blankj.utilcode.utils;

import java.util.regex.Pattern;

public final class RegexUtils {
    /** Simple mobile number check: 11 digits, the first one is 1. */
    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^1\\d{10}$");

    private RegexUtils() {
    }

    public static boolean isMobileSimple(CharSequence input) {
        return input != null && input.length() > 0 && MOBILE_SIMPLE.matcher(input).matches();
    }
}
