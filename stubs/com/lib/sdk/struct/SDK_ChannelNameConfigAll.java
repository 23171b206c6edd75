/*
 * Plain stand-in for the XiongMai FunSDK camera SDK, which can't be had: written from this app's
 * callers. A device's channels; only the count is read. The count comes from the system property
 * funsdk.standin.channels (see com.lib.funsdk.support.StandInSettings).
 */
package com.lib.sdk.struct;

public class SDK_ChannelNameConfigAll {
    public int nChnCount;

    public SDK_ChannelNameConfigAll(int nChnCount) {
        this.nChnCount = nChnCount;
    }
}
