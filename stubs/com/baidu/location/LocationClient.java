/*
 * Plain stand-in for the Baidu location SDK, which can't be had: written for this app's location
 * manager; the phone's location comes from the system property baidu.standin.city, read here
 * only. start() delivers one BDLocation with that city to the registered listeners on the main
 * looper. With nothing set it delivers nothing, as a phone that cannot locate itself.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String PROP_CITY = "baidu.standin.city";

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BDLocation lastKnown;
    private boolean started;

    public LocationClient(Context context) {
    }

    /** The located position from the setting, or null when nothing is set. */
    static BDLocation locationFromSetting() {
        String city = System.getProperty(PROP_CITY);
        if (city == null || city.trim().isEmpty()) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setCity(city.trim());
        return location;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locationFromSetting();
                if (location == null) {
                    return;
                }
                lastKnown = location;
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public BDLocation getLastKnownLocation() {
        return lastKnown;
    }
}
