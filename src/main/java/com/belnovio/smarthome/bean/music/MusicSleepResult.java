/*
 * Holds a device id and its sleep-timer entries, each entry keeping an id, enable flag, sleep and
 * wake times, week days, device type and device id as strings. Gson maps the sample's snake_case
 * keys onto camel-case fields through the annotations. Entries are Parcelable: writeToParcel and
 * the Parcel constructor handle the same seven values in one order, and CREATOR rebuilds entries
 * from a Parcel.
 */
package com.belnovio.smarthome.bean.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 音乐定时睡眠
 */

public class MusicSleepResult {


    /**
     * dev_id : xxx
     * td_list : [{"time_id":"1","enable":"1","sleep_time":"21:00:00","week_day":["1","2","3","4","5"],"wake_up_time":"06:00:00","dev_type":"100","dev_id":"wz_01"},{"time_id":"2","enable":"0","sleep_time":"21:00:00","week_day":["1","2","3","4","5"],"wake_up_time":"06:00:00","dev_type":"100","dev_id":"wz_01"}]
     */

    @SerializedName("dev_id")
    private String devId;
    /**
     * A payload without td_list leaves this null rather than empty.
     */
    @SerializedName("td_list")
    private ArrayList<SleepTimeInfo> sleepTimeInfo;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public ArrayList<SleepTimeInfo> getSleepTimeInfo() {
        return sleepTimeInfo;
    }

    public void setSleepTimeInfo(ArrayList<SleepTimeInfo> sleepTimeInfo) {
        this.sleepTimeInfo = sleepTimeInfo;
    }

    /**
     * Only entries implement Parcelable; the outer class does not.
     */
    public static class SleepTimeInfo implements Parcelable {
        /**
         * time_id : 1
         * enable : 1
         * sleep_time : 21:00:00
         * week_day : ["1","2","3","4","5"]
         * wake_up_time : 06:00:00
         * dev_type : 100
         * dev_id : wz_01
         */

        @SerializedName("time_id")
        private String timeId;
        /**
         * Unannotated, so the key is the field name enable; the sample uses "1" and "0".
         */
        private String enable;
        @SerializedName("sleep_time")
        private String sleepTime;
        /**
         * Days as strings, "1" to "5" in the sample; nothing checks their range or duplicates.
         */
        @SerializedName("week_day")
        private ArrayList<String> weekDay;
        @SerializedName("wake_up_time")
        private String wakeUpTime;
        @SerializedName("dev_type")
        private String devType;
        @SerializedName("dev_id")
        private String devId;

        public String getTimeId() {
            return timeId;
        }

        public void setTimeId(String timeId) {
            this.timeId = timeId;
        }

        public String getEnable() {
            return enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }

        public String getSleepTime() {
            return sleepTime;
        }

        public void setSleepTime(String sleepTime) {
            this.sleepTime = sleepTime;
        }

        public String getWakeUpTime() {
            return wakeUpTime;
        }

        public void setWakeUpTime(String wakeUpTime) {
            this.wakeUpTime = wakeUpTime;
        }

        public ArrayList<String> getWeekDay() {
            return weekDay;
        }

        public void setWeekDay(ArrayList<String> weekDay) {
            this.weekDay = weekDay;
        }

        public String getDevType() {
            return devType;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }


        /**
         * Reads in exactly writeToParcel's order, with wakeUpTime before weekDay though the fields
         * are declared the other way; changing one order without the other puts later values into
         * the wrong fields. As the only constructor, it leaves no no-argument constructor.
         */
        protected SleepTimeInfo(Parcel in) {
            timeId = in.readString();
            enable = in.readString();
            sleepTime = in.readString();
            wakeUpTime = in.readString();
            // createStringArrayList pairs with writeStringList, so a null weekDay round-trips as
            // null.
            weekDay = in.createStringArrayList();
            devType = in.readString();
            devId = in.readString();
        }

        public static final Creator<SleepTimeInfo> CREATOR = new Creator<SleepTimeInfo>() {
            @Override
            public SleepTimeInfo createFromParcel(Parcel in) {
                return new SleepTimeInfo(in);
            }

            @Override
            public SleepTimeInfo[] newArray(int size) {
                // Returns an array of the given size with every slot null.
                return new SleepTimeInfo[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero, since an entry holds only strings and a string list, no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(timeId);
            dest.writeString(enable);
            dest.writeString(sleepTime);
            dest.writeString(wakeUpTime);
            dest.writeStringList(weekDay);
            dest.writeString(devType);
            dest.writeString(devId);
        }

    }
}
