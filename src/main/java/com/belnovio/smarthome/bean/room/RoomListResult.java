/*
 * Holds a room list with its version string, each room keeping order, id, name and picture as
 * strings. Both classes implement Serializable, and since ArrayList and String are serializable
 * too, a whole result can be written as one object.
 */
package com.belnovio.smarthome.bean.room;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomListResult implements Serializable{

    /**
     * room_ver : xxx
     * room_list : [{"room_order":"1","room_id":"xxx","room_name":"xxx"}]
     */

    private String room_ver;
    /**
     * Null, not empty, when never set.
     */
    private ArrayList<RoomListBean> room_list;

    public String getRoom_ver() {
        return room_ver;
    }

    public void setRoom_ver(String room_ver) {
        this.room_ver = room_ver;
    }

    public ArrayList<RoomListBean> getRoom_list() {
        return room_list;
    }

    public void setRoom_list(ArrayList<RoomListBean> room_list) {
        this.room_list = room_list;
    }

    /**
     * room_pic is not in the sample above, so a payload without it leaves the picture null.
     */
    public static class RoomListBean implements Serializable {
        /**
         * room_order : 1
         * room_id : xxx
         * room_name : xxx
         */

        private String room_order;
        private String room_id;
        private String room_name;
        private String room_pic;

        public String getRoom_pic() {
            return room_pic;
        }

        public void setRoom_pic(String room_pic) {
            this.room_pic = room_pic;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        /**
         * room_order is a string, so sorting by it as text puts "10" before "2"; parse it to sort
         * numerically.
         */
        public String getRoom_order() {
            return room_order;
        }

        public void setRoom_order(String room_order) {
            this.room_order = room_order;
        }
    }
}
