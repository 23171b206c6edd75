/*
 * Serializable list of OTA entries, each a static nested OtaListBean holding wl_name, wl_type and
 * ota_ver strings.
 */
package com.belnovio.smarthome.bean.device;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取有新OTA的无线设备和固件信息
 */
public class OtaListResult implements Serializable{

    /**
     * The field is named list while its accessors are getDev_list and setDev_list. A mapper that
     * binds by field name therefore uses list, and one that binds by accessors uses dev_list;
     * renaming either side changes which key fills this value.
     */
    private ArrayList<OtaListBean> list;

    public ArrayList<OtaListBean> getDev_list() {
        return list;
    }

    public void setDev_list(ArrayList<OtaListBean> list) {
        this.list = list;
    }

    public static class OtaListBean implements Serializable {
        /**
         * wl_name : wifi
         * wl_type : rtl
         * ota_ver : vv1
         */

        private String wl_name;
        private String wl_type;
        private String ota_ver;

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
    }
}
