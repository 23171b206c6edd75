/*
 * Serializable holder for a device's version check: MAC address, device id, the program version it
 * runs now and the one it needs, all strings set and read without validation.
 */
package com.belnovio.smarthome.wifisocket.bean;

import java.io.Serializable;

public class WifiDevVerResult implements Serializable {

    private String mac;
    private String dev_id;
    private String program_ver_now;
    private String program_ver_need;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getProgram_ver_now() {
        return program_ver_now;
    }

    public void setProgram_ver_now(String program_ver_now) {
        this.program_ver_now = program_ver_now;
    }

    public String getProgram_ver_need() {
        return program_ver_need;
    }

    public void setProgram_ver_need(String program_ver_need) {
        this.program_ver_need = program_ver_need;
    }
}
