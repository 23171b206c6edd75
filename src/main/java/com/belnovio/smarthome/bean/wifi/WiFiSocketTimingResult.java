/*
 * Holds one device id and the list of timers set on it. Only the nested timer is Parcelable, so a
 * single timer can go into an Intent, while the outer result has no Parcelable or Serializable
 * support. A timer keeps its id, on/off state, start time in seconds and weekly repeat mask, all
 * as strings.
 */
package com.belnovio.smarthome.bean.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WiFiSocketTimingResult {
    private String dev_id;
    private ArrayList<WiFiSocketTiming> td;

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public ArrayList<WiFiSocketTiming> getTd() {
        return td;
    }

    public void setTd(ArrayList<WiFiSocketTiming> td) {
        this.td = td;
    }

    public static class WiFiSocketTiming implements Parcelable {

        private String tid;//定时器ID
        private String en;//是否开启(on/ off)
        /**
         * Worked example: 7:30 gives 3600 * 7 + 60 * 30 = 25200 + 1800 = 27000.
         */
        private String ts;//时间秒   60 * 60 * 时 + 60 * 分
        /**
         * Worked example: positions run Sunday to Saturday, so "0111110" repeats Monday to Friday.
         */
        private String tp;//重复(0000000 - 1111111)从周日到周六

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getEn() {
            return en;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public String getTs() {
            return ts;
        }

        public void setTs(String ts) {
            this.ts = ts;
        }

        public String getTp() {
            return tp;
        }

        public void setTp(String tp) {
            this.tp = tp;
        }

        /**
         * Reads tid, en, ts, tp in the order writeToParcel writes them; a new field must be added
         * at the same position in both.
         */
        protected WiFiSocketTiming(Parcel in) {
            tid = in.readString();
            en = in.readString();
            ts = in.readString();
            tp = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tid);
            dest.writeString(en);
            dest.writeString(ts);
            dest.writeString(tp);

        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<WiFiSocketTiming> CREATOR = new Creator<WiFiSocketTiming>() {
            @Override
            public WiFiSocketTiming createFromParcel(Parcel in) {
                return new WiFiSocketTiming(in);
            }

            @Override
            public WiFiSocketTiming[] newArray(int size) {
                return new WiFiSocketTiming[size];
            }
        };
    }
}
