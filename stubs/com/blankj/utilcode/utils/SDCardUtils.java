// Stand-in for the AndroidUtilCode 1.x library (com.blankj.utilcode.utils), which no registry serves: written from this app's callers.
package com.blankj.utilcode.utils;

import android.os.Environment;

public final class SDCardUtils {
    private SDCardUtils() {
    }

    /** True when the external storage is mounted read/write. */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
