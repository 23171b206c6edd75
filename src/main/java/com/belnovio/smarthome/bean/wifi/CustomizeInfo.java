/*
 * Carries a weekday label with its index between Android components by implementing Parcelable.
 * The parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.belnovio.smarthome.bean.wifi;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomizeInfo implements Parcelable {

    private String weekDay;
    private int weekDayIndex;

    /**
     * Reads weekDay first and weekDayIndex second, mirroring writeToParcel; swapping either side
     * misreads the parcel.
     */
    protected CustomizeInfo(Parcel in) {
        weekDay = in.readString();
        weekDayIndex = in.readInt();
    }

    public CustomizeInfo() {
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public int getWeekDayIndex() {
        return weekDayIndex;
    }

    public void setWeekDayIndex(int weekDayIndex) {
        this.weekDayIndex = weekDayIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(weekDay);
        dest.writeInt(weekDayIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this factory by the field name CREATOR, so it must stay public, static and
     * keep that name.
     */
    public static final Creator<CustomizeInfo> CREATOR = new Creator<CustomizeInfo>() {
        @Override
        public CustomizeInfo createFromParcel(Parcel in) {
            return new CustomizeInfo(in);
        }

        @Override
        public CustomizeInfo[] newArray(int size) {
            return new CustomizeInfo[size];
        }
    };
}
