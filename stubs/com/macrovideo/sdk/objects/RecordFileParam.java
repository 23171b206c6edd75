/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. The search for record files on the camera's card; callers assign the fields.
 */
package com.macrovideo.sdk.objects;

public class RecordFileParam {
    public int searchChn;
    public int searchType;
    public int searchYear;
    public int searchMonth;
    public int searchDay;
    public int searchStartHour;
    public int searchStartMin;
    public int searchStartSec;
    public int searchEndHour;
    public int searchEndMin;
    public int searchEndSec;

    public RecordFileParam() {
    }
}
