/*
 * Plain stand-in for the iFlytek MSC speech SDK, which can't be had: written from this app's
 * callers. Only the code the callers compare against.
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
