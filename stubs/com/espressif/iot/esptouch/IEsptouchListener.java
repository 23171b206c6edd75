/*
 * Plain stand-in for the Espressif EspTouch library, which can't be had: written from this app's
 * callers. Called on the pairing thread for each device that joined.
 */
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
