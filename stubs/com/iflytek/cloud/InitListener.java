/*
 * Plain stand-in for the iFlytek MSC speech SDK, which can't be had: written from this app's
 * callers. The stand-in always reports ErrorCode.SUCCESS.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
