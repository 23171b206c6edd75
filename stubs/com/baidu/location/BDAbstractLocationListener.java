/*
 * Plain stand-in for the Baidu location SDK, which can't be had: written for this app's location
 * manager. Receives each location LocationClient finds.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
