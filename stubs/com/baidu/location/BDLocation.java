/*
 * Plain stand-in for the Baidu location SDK, which can't be had: written from this app's callers;
 * the city comes from the system property baidu.standin.city (see LocationClient). A located
 * position; the callers read only the city.
 */
package com.baidu.location;

public class BDLocation {

    private String city;

    public BDLocation() {
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
