/*
 * Serializable container for a device list and a version string. DevListResult holds an ArrayList
 * of the nested DevListBean, and each bean may in turn hold a DevTimingSocketResult. Java
 * serialization walks the whole object graph, so each of these types must stay Serializable or
 * writing a DevListResult fails with NotSerializableException. No class here declares
 * serialVersionUID, so a field change alters the computed value and older serialized data no
 * longer reads. Accessors do no copying or checking.
 */
package com.belnovio.smarthome.bean.device;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户device
 */
public class DevListResult implements Serializable {

    private String dev_ver;
    /**
     * Declared as ArrayList rather than List, so the setter requires that concrete type, and the
     * field is null until set.
     */
    private ArrayList<DevListBean> dev_list;

    public String getDev_ver() {
        return dev_ver;
    }

    public void setDev_ver(String dev_ver) {
        this.dev_ver = dev_ver;
    }

    public ArrayList<DevListBean> getDev_list() {
        return dev_list;
    }

    public void setDev_list(ArrayList<DevListBean> dev_list) {
        this.dev_list = dev_list;
    }

    /**
     * Static nested, so it can be created without a DevListResult instance; this lets
     * AddWiFiResult hold these beans on their own.
     */
    public static class DevListBean implements Serializable {

        private String dev_type;
        private String mac;
        private String dev_name;
        private String room_id;
        private String pic;
        private String dev_port;
        private String add_time;
        /**
         * is_hide and state are text, not boolean, so callers compare string values.
         */
        private String is_hide;
        private String brand;
        private String model;
        private String wl_type;
        private String dev_id;
        /**
         * Defaults to an empty string rather than null, so a bean that never receives a password
         * returns an empty string; the setter still accepts null.
         */
        private String dev_password = "";//设备密码
        private String ota_ver;
        private String lid;
        private String state;
        /**
         * addBind starts false, and sortIndex below starts at 0, so beans whose index was never
         * set tie when ordered by it.
         */
        private boolean addBind;//是否为添加绑定

        private int sortIndex = 0; //排序的标深；

        /**
         * Null unless set, so readers must check it before use.
         */
        private DevTimingSocketResult timingSocketResult;//定时麒麟座自带的描述信息

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public int getSortIndex() {
            return sortIndex;
        }

        public void setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        public DevTimingSocketResult getTimingSocketResult() {
            return timingSocketResult;
        }

        public void setTimingSocketResult(DevTimingSocketResult timingSocketResult) {
            this.timingSocketResult = timingSocketResult;
        }

        public boolean isAddBind() {
            return addBind;
        }

        public void setAddBind(boolean addBind) {
            this.addBind = addBind;
        }

        /**
         * Underscored names such as getDev_id map to the property dev_id under the JavaBeans rule,
         * so for these fields accessor and field names agree.
         */
        public String getDev_id() {
            return dev_id;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }


        /**
         * sn behaves like the other String fields: null until set, with no checks.
         */
        private String sn;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }


        public String getDev_type() {
            return dev_type;
        }

        public void setDev_type(String dev_type) {
            this.dev_type = dev_type;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getDev_name() {
            return dev_name;
        }

        public void setDev_name(String dev_name) {
            this.dev_name = dev_name;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getDev_port() {
            return dev_port;
        }

        public void setDev_port(String dev_port) {
            this.dev_port = dev_port;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getIs_hide() {
            return is_hide;
        }

        public void setIs_hide(String is_hide) {
            this.is_hide = is_hide;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getLid() {
            return lid;
        }

        public void setLid(String lid) {
            this.lid = lid;
        }

        public String getWl_type() {
            return wl_type;
        }

        public void setWl_type(String wl_type) {
            this.wl_type = wl_type;
        }

        public String getDev_password() {
            return dev_password;
        }

        public void setDev_password(String dev_password) {
            this.dev_password = dev_password;
        }

        public String getOta_ver() {
            return ota_ver;
        }

        public void setOta_ver(String ota_ver) {
            this.ota_ver = ota_ver;
        }
    }
}
