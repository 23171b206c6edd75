/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. code1 is the number of files delivered, code2 the search result (256 = done).
 */
package com.macrovideo.sdk.media;

import com.macrovideo.sdk.objects.RecordVideoInfo;

import java.util.ArrayList;

public interface IRecFileCallback {
    void onReceiveFile(int code1, int code2, ArrayList<RecordVideoInfo> list);
}
