/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. Where captured photos are kept, and file deletion.
 */
package com.lib.funsdk.support;

import android.os.Environment;

import java.io.File;

public class FunPath {

    public static String PATH_PHOTO = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "FunSDK" + File.separator + "photo";

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
