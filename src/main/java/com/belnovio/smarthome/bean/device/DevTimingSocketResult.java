/*
 * Serializable holder for one timing record tied to a device, with every field kept as a String
 * and plain accessors. DevListBean refers to it, so it must stay Serializable for a DevListResult
 * to serialize.
 */
package com.belnovio.smarthome.bean.device;

import java.io.Serializable;

public class DevTimingSocketResult implements Serializable{

    private String type;
    private String dev_id;
    private String dev_mac;
    private String dev_type;
    private String dev_port;
    private String dev_cmd;
    /**
     * dev_time and time_stamp are stored as text, and nothing here parses them or checks their
     * format or order, so any time arithmetic falls to the caller.
     */
    private String dev_time;
    private String time_stamp;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getDev_mac() {
        return dev_mac;
    }

    public void setDev_mac(String dev_mac) {
        this.dev_mac = dev_mac;
    }

    public String getDev_type() {
        return dev_type;
    }

    public void setDev_type(String dev_type) {
        this.dev_type = dev_type;
    }

    public String getDev_port() {
        return dev_port;
    }

    public void setDev_port(String dev_port) {
        this.dev_port = dev_port;
    }

    public String getDev_cmd() {
        return dev_cmd;
    }

    public void setDev_cmd(String dev_cmd) {
        this.dev_cmd = dev_cmd;
    }

    public String getDev_time() {
        return dev_time;
    }

    public void setDev_time(String dev_time) {
        this.dev_time = dev_time;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }
}
