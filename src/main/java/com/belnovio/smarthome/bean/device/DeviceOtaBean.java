/*
 * Serializable holder for a device's OTA update data, with the mac, wl_type and all other fields
 * kept as strings.
 */
package com.belnovio.smarthome.bean.device;

import java.io.Serializable;

/**
 * 设备OTA升级
 */
public class DeviceOtaBean implements Serializable {

    private String mac;
    private String wl_type;
    private String ota_ver;
    private String wl_name;
    /**
     * ota_ver and new_ver are kept side by side as plain strings, and nothing in the class
     * compares them; note that a plain string compare would order 10 before 9.
     */
    private String new_ver;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getWl_type() {
        return wl_type;
    }

    public void setWl_type(String wl_type) {
        this.wl_type = wl_type;
    }

    public String getOta_ver() {
        return ota_ver;
    }

    public void setOta_ver(String ota_ver) {
        this.ota_ver = ota_ver;
    }

    public String getWl_name() {
        return wl_name;
    }

    public void setWl_name(String wl_name) {
        this.wl_name = wl_name;
    }

    public String getNew_ver() {
        return new_ver;
    }

    public void setNew_ver(String new_ver) {
        this.new_ver = new_ver;
    }
}
