/*
 * Models the gateway details whose shape the sample comment shows: a serial number, music entries,
 * version strings for devices, scenes and rooms, the gateway's own settings, the user's level and
 * auth time, and a banner list. Each nested static class holds one object from that sample, and
 * the outer class links them through its fields. Every value is kept as a string, even
 * numeric-looking ones such as "6" or "1000022", so callers must parse them before comparing them
 * or doing arithmetic.
 */
package com.belnovio.smarthome.bean.gateway;

import java.util.List;

public class GatewayInfo {


    /**
     * music_info : [{"dev_id":"wz_11","status":"1"}]
     * user_info : {"level":"0","auth_time":"1000022"}
     * data_ver : {"dev_ver":"6","scene_ver":"50","room_ver":"3"}
     * gw_info : {"type":"0","gw_name":"xxx","user_msg":"xxx","gw_co":"xxx","gw_state":"0","secu_model":"0"}
     */

    private String sn_number;
    /**
     * Each element pairs a dev_id with a status, as in the sample entry "wz_11" with "1"; the list
     * is null, not empty, until set.
     */
    private List<MusicInfoBean> music_info;
    private DataVerBean data_ver;
    private GwInfoBean gw_info;
    private UserInfoBean user_info;
    /**
     * sn_number and banner are absent from the sample above; a payload without them leaves both
     * null.
     */
    private List<String> banner;

    public String getSn_number() {
        return sn_number;
    }

    public void setSn_number(String sn_number) {
        this.sn_number = sn_number;
    }

    public List<MusicInfoBean> getMusic_info() {
        return music_info;
    }

    public void setMusic_info(List<MusicInfoBean> music_info) {
        this.music_info = music_info;
    }

    public DataVerBean getData_ver() {
        return data_ver;
    }

    public void setData_ver(DataVerBean data_ver) {
        this.data_ver = data_ver;
    }

    public GwInfoBean getGw_info() {
        return gw_info;
    }

    public void setGw_info(GwInfoBean gw_info) {
        this.gw_info = gw_info;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    public List<String> getBanner() {
        return banner;
    }

    public void setBanner(List<String> banner) {
        this.banner = banner;
    }

    /**
     * One music entry; status stays a string, so a check against "1" must use equals rather than a
     * numeric comparison.
     */
    public static class MusicInfoBean {
        /**
         * dev_id : wz_11
         * status : 1
         */

        private String dev_id;
        private String status;

        public String getDev_id() {
            return dev_id;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * The user's level and auth time, both strings; an auth_time such as "1000022" needs parsing
     * before any numeric comparison.
     */
    public static class UserInfoBean {
        /**
         * level : 0
         * auth_time : 1000022
         */

        private String level;
        private String auth_time;

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getAuth_time() {
            return auth_time;
        }

        public void setAuth_time(String auth_time) {
            this.auth_time = auth_time;
        }
    }

    /**
     * Version strings for devices, scenes and rooms; compared as text, "50" sorts before "6", so
     * parse them before comparing versions.
     */
    public static class DataVerBean {
        /**
         * dev_ver : 6
         * scene_ver : 50
         * room_ver : 3
         */

        private String dev_ver;
        private String room_ver;
        private String scene_ver;

        public String getDev_ver() {
            return dev_ver;
        }

        public void setDev_ver(String dev_ver) {
            this.dev_ver = dev_ver;
        }

        public String getScene_ver() {
            return scene_ver;
        }

        public void setScene_ver(String scene_ver) {
            this.scene_ver = scene_ver;
        }

        public String getRoom_ver() {
            return room_ver;
        }

        public void setRoom_ver(String room_ver) {
            this.room_ver = room_ver;
        }
    }

    /**
     * The gateway's own settings; type, gw_state and secu_model are strings such as "0" in the
     * sample, not numbers.
     */
    public static class GwInfoBean {
        /**
         * type : 0
         * gw_name : xxx
         * user_msg : xxx
         * gw_co : xxx
         * gw_state : 0
         * secu_model : 0
         */

        private String type;
        private String gw_name;
        private String user_msg;
        private String gw_co;
        private String gw_state;
        private String secu_model;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getGw_name() {
            return gw_name;
        }

        public void setGw_name(String gw_name) {
            this.gw_name = gw_name;
        }

        public String getUser_msg() {
            return user_msg;
        }

        public void setUser_msg(String user_msg) {
            this.user_msg = user_msg;
        }

        public String getGw_co() {
            return gw_co;
        }

        public void setGw_co(String gw_co) {
            this.gw_co = gw_co;
        }

        public String getGw_state() {
            return gw_state;
        }

        public void setGw_state(String gw_state) {
            this.gw_state = gw_state;
        }

        public String getSecu_model() {
            return secu_model;
        }

        public void setSecu_model(String secu_model) {
            this.secu_model = secu_model;
        }
    }
}
