/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers; the files come from the system properties v380.standin.records and
 * v380.standin.records.date (see com.macrovideo.sdk.StandInSettings). The search hands the files
 * started inside the search window to the callback on the calling thread, then returns 256. A
 * handle from a failed login gets -257 and no callback.
 */
package com.macrovideo.sdk.media;

import com.macrovideo.sdk.StandInSettings;
import com.macrovideo.sdk.objects.RecordFileParam;
import com.macrovideo.sdk.objects.RecordVideoInfo;

import java.util.ArrayList;

public class RecordFileHelper {

    public static int getRecordFiles(LoginHandle handle, IRecFileCallback callback, int channel, int type,
                                     short year, short month, short day,
                                     short startHour, short startMin, short startSec,
                                     short endHour, short endMin, short endSec, int deviceId) {
        return search(handle, callback, year, month, day,
                startHour * 3600 + startMin * 60 + startSec, endHour * 3600 + endMin * 60 + endSec);
    }

    public static int getRecordVideoInTFCard(LoginHandle handle, RecordFileParam param, IRecFileCallback callback) {
        return search(handle, callback, param.searchYear, param.searchMonth, param.searchDay,
                param.searchStartHour * 3600 + param.searchStartMin * 60 + param.searchStartSec,
                param.searchEndHour * 3600 + param.searchEndMin * 60 + param.searchEndSec);
    }

    private static int search(LoginHandle handle, IRecFileCallback callback, int year, int month, int day,
                              int startSecond, int endSecond) {
        if (handle == null || handle.nResult != StandInSettings.RESULT_OK) {
            return StandInSettings.RESULT_NO_ANSWER;
        }
        ArrayList<RecordVideoInfo> files = StandInSettings.records(year, month, day, startSecond, endSecond);
        if (callback != null) {
            callback.onReceiveFile(files.size(), StandInSettings.RESULT_OK, files);
        }
        return StandInSettings.RESULT_OK;
    }
}
