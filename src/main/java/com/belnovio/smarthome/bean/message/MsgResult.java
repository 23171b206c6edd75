/*
 * Wraps a list of messages, each keeping its creation time, content, id, device id and type as
 * strings. Gson fills fields by key, and the annotations map msg_content and msg_id onto fields
 * spelled mesg_content and mesg_id.
 */
package com.belnovio.smarthome.bean.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgResult {

    /**
     * A payload without msg_list leaves this null rather than empty.
     */
    private ArrayList<MsgListBean> msg_list;

    public ArrayList<MsgListBean> getMsg_list() {
        return msg_list;
    }

    public void setMsg_list(ArrayList<MsgListBean> msg_list) {
        this.msg_list = msg_list;
    }

    /**
     * Serializable, so one message can go through Java serialization, for example as an Android
     * Intent extra; its fields are all strings.
     */
    public static class MsgListBean implements Serializable {
        private String create_time;
        /**
         * The JSON key stays msg_content whatever the field or getter is named.
         */
        @SerializedName("msg_content")
        private String mesg_content;
        @SerializedName("msg_id")
        private String mesg_id;
        private String dev_id;
        private String msg_type;

        public String getMesg_id() {
            return mesg_id;
        }

        public void setMesg_id(String mesg_id) {
            this.mesg_id = mesg_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getMesg_content() {
            return mesg_content;
        }

        public void setMesg_content(String mesg_content) {
            this.mesg_content = mesg_content;
        }

        public String getDev_id() {
            return dev_id;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(String msg_type) {
            this.msg_type = msg_type;
        }
    }
}
