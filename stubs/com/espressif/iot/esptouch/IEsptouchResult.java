/*
 * Plain stand-in for the Espressif EspTouch library, which can't be had: written from this app's
 * callers. One device's answer to the pairing.
 */
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();
}
