/*
 * Holds one date string together with the list of message beans grouped under it, exposed through
 * plain getters and setters that store and return the same references.
 */
package com.belnovio.smarthome.module.defense;

import com.belnovio.smarthome.bean.message.MsgResult;

import java.util.ArrayList;

public class DateMsg {
    private String date;
    private ArrayList<MsgResult.MsgListBean> msg_list;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<MsgResult.MsgListBean> getMsg_list() {
        return msg_list;
    }

    public void setMsg_list(ArrayList<MsgResult.MsgListBean> msg_list) {
        this.msg_list = msg_list;
    }
}
