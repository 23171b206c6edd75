/*
 * Plain stand-in for the Espressif EspTouch library, which can't be had: written from this app's
 * callers. A plain IEsptouchResult.
 */
package com.espressif.iot.esptouch;

public class EsptouchResult implements IEsptouchResult {

    private final boolean suc;
    private final String bssid;

    public EsptouchResult(boolean suc, String bssid) {
        this.suc = suc;
        this.bssid = bssid;
    }

    @Override
    public boolean isSuc() {
        return suc;
    }

    @Override
    public String getBssid() {
        return bssid;
    }
}
