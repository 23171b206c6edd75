/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers; the files come from the system property v380.standin.records (see
 * com.macrovideo.sdk.StandInSettings). One record file on the camera's card. Serializable because
 * callers put an ArrayList of these into an Intent. The time fields are public because Kotlin
 * callers assign them; recSegment holds the same start and length as seconds of the day.
 */
package com.macrovideo.sdk.objects;

import java.io.Serializable;

public class RecordVideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int uStartHour;
    public int uStartMin;
    public int uStartSec;
    public int uEndHour;
    public int uEndMin;
    public int uEndSec;
    public int uFileTimeLen;
    public Segment recSegment = new Segment();
    private int nFileSize;
    private String strFileName = "";

    public RecordVideoInfo() {
    }

    /** A file that starts at the given second of the day and lasts lengthSeconds. */
    public RecordVideoInfo(String fileName, int startSecondOfDay, int lengthSeconds, int sizeBytes) {
        strFileName = fileName;
        nFileSize = sizeBytes;
        uFileTimeLen = lengthSeconds;
        uStartHour = startSecondOfDay / 3600;
        uStartMin = startSecondOfDay / 60 % 60;
        uStartSec = startSecondOfDay % 60;
        int end = startSecondOfDay + lengthSeconds;
        uEndHour = end / 3600;
        uEndMin = end / 60 % 60;
        uEndSec = end % 60;
        recSegment.nStartTime = startSecondOfDay;
        recSegment.nEndTime = end;
        recSegment.nvtStartTime.uHour = uStartHour;
        recSegment.nvtStartTime.uMin = uStartMin;
        recSegment.nvtStartTime.uSec = uStartSec;
        recSegment.nvtEndTime.uHour = uEndHour;
        recSegment.nvtEndTime.uMin = uEndMin;
        recSegment.nvtEndTime.uSec = uEndSec;
    }

    public int getuStartHour() {
        return uStartHour;
    }

    public int getuStartMin() {
        return uStartMin;
    }

    public int getuStartSec() {
        return uStartSec;
    }

    public int getuFileTimeLen() {
        return uFileTimeLen;
    }

    public int getnFileSize() {
        return nFileSize;
    }

    public String getStrFileName() {
        return strFileName;
    }

    /** Start and end as seconds of the day, and each as hour, minute, second. */
    public static class Segment implements Serializable {
        private static final long serialVersionUID = 1L;
        public int nStartTime;
        public int nEndTime;
        public Time nvtStartTime = new Time();
        public Time nvtEndTime = new Time();
    }

    public static class Time implements Serializable {
        private static final long serialVersionUID = 1L;
        public int uHour;
        public int uMin;
        public int uSec;
    }
}
