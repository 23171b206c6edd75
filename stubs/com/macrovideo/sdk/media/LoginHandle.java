/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers; the login answer comes from the v380.standin.login.* system properties (see
 * com.macrovideo.sdk.StandInSettings). A camera's answer to a login. nResult and nDeviceID are
 * public fields because Kotlin callers read them as properties; it is both Parcelable and
 * Serializable because callers pass it both ways through Intents.
 */
package com.macrovideo.sdk.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LoginHandle implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public int nResult;
    public int nDeviceID;
    private int camType;
    private int version;
    private String strPassword = "";

    LoginHandle(int nResult, int nDeviceID, int camType, int version, String strPassword) {
        this.nResult = nResult;
        this.nDeviceID = nDeviceID;
        this.camType = camType;
        this.version = version;
        this.strPassword = strPassword == null ? "" : strPassword;
    }

    public int getnResult() {
        return nResult;
    }

    public int getCamType() {
        return camType;
    }

    public int getVersion() {
        return version;
    }

    public String getStrPassword() {
        return strPassword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nResult);
        dest.writeInt(nDeviceID);
        dest.writeInt(camType);
        dest.writeInt(version);
        dest.writeString(strPassword);
    }

    public static final Parcelable.Creator<LoginHandle> CREATOR = new Parcelable.Creator<LoginHandle>() {
        @Override
        public LoginHandle createFromParcel(Parcel in) {
            return new LoginHandle(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public LoginHandle[] newArray(int size) {
            return new LoginHandle[size];
        }
    };
}
