/*
 * Plain stand-in for the Espressif EspTouch library, which can't be had: written from this app's
 * callers; the devices that join come from the system property esptouch.standin.bssid, read here
 * only: the BSSID of a device, or several separated by ";" or ",". Nothing is broadcast.
 * executeForResults gives each joined device (up to expectCount; 0 or less means all) to the
 * listener on the calling thread and returns them. With nothing set, or once interrupted, no
 * device joins: the listener is not called and one unsuccessful result is returned.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EsptouchTask {

    public static final String PROP_BSSID = "esptouch.standin.bssid";

    private IEsptouchListener listener;
    private boolean packageBroadcast;
    private volatile boolean interrupted;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
    }

    public void setPackageBroadcast(boolean broadcast) {
        packageBroadcast = broadcast;
    }

    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    public List<IEsptouchResult> executeForResults(int expectCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        String v = System.getProperty(PROP_BSSID);
        if (v != null && !interrupted) {
            for (String bssid : v.split("[;,]")) {
                if (bssid.trim().isEmpty()) {
                    continue;
                }
                if (expectCount > 0 && results.size() >= expectCount) {
                    break;
                }
                IEsptouchResult r = new EsptouchResult(true, bssid.trim());
                results.add(r);
                if (listener != null) {
                    listener.onEsptouchResultAdded(r);
                }
            }
        }
        if (results.isEmpty()) {
            results.add(new EsptouchResult(false, null));
        }
        return results;
    }

    public void interrupt() {
        interrupted = true;
    }
}
