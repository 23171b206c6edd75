/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. A camera's address and account. Parcelable (not Serializable) because callers put it
 * into Intents and read it with getParcelableExtra. nDevID is also a public field because Kotlin
 * callers read it as deviceInfo.nDevID.
 */
package com.macrovideo.sdk.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {

    public int nDevID;
    private int nID;
    private String strName = "";
    private String strIP = "";
    private int nPort;
    private String strDomain = "";
    private String strUsername = "";
    private String strPassword = "";
    private String strMac = "";
    private int nSaveType;

    public DeviceInfo() {
    }

    public void setnID(int nID) {
        this.nID = nID;
    }

    public void setStrIP(String strIP) {
        this.strIP = strIP;
    }

    public void setnPort(int nPort) {
        this.nPort = nPort;
    }

    public void setStrUsername(String strUsername) {
        this.strUsername = strUsername;
    }

    public String getStrUsername() {
        return strUsername;
    }

    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    public String getStrPassword() {
        return strPassword;
    }

    public void setStrMac(String strMac) {
        this.strMac = strMac;
    }

    public String getStrMac() {
        return strMac;
    }

    public void setnSaveType(int nSaveType) {
        this.nSaveType = nSaveType;
    }

    public void setnDevID(int nDevID) {
        this.nDevID = nDevID;
    }

    public int getnDevID() {
        return nDevID;
    }

    public void setStrDomain(String strDomain) {
        this.strDomain = strDomain;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrName() {
        return strName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nDevID);
        dest.writeInt(nID);
        dest.writeString(strName);
        dest.writeString(strIP);
        dest.writeInt(nPort);
        dest.writeString(strDomain);
        dest.writeString(strUsername);
        dest.writeString(strPassword);
        dest.writeString(strMac);
        dest.writeInt(nSaveType);
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            DeviceInfo d = new DeviceInfo();
            d.nDevID = in.readInt();
            d.nID = in.readInt();
            d.strName = in.readString();
            d.strIP = in.readString();
            d.nPort = in.readInt();
            d.strDomain = in.readString();
            d.strUsername = in.readString();
            d.strPassword = in.readString();
            d.strMac = in.readString();
            d.nSaveType = in.readInt();
            return d;
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
