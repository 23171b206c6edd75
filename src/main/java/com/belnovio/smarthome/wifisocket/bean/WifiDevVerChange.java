/*
 * Serializable holder for a device version change: device id, old and current version strings and
 * an up_and_down string, exposed through plain getters and setters with no validation.
 */
package com.belnovio.smarthome.wifisocket.bean;

import java.io.Serializable;

public class WifiDevVerChange implements Serializable {

    private String dev_id;
    private String old_ver;
    private String now_ver;
    private String up_and_down;

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getOld_ver() {
        return old_ver;
    }

    public void setOld_ver(String old_ver) {
        this.old_ver = old_ver;
    }

    public String getNow_ver() {
        return now_ver;
    }

    public void setNow_ver(String now_ver) {
        this.now_ver = now_ver;
    }

    public String getUp_and_down() {
        return up_and_down;
    }

    public void setUp_and_down(String up_and_down) {
        this.up_and_down = up_and_down;
    }
}
