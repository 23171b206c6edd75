/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers, which only name the type (the stand-in never lists record files).
 */
package com.lib.sdk.struct;

public class H264_DVR_FILE_DATA {
}
