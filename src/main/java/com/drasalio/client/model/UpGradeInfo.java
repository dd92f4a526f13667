package com.drasalio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One version of the app as described by the server's update_android.json. The APK is at
 * baseUrl + name. Screens pass it both as a Parcelable and as a Serializable extra.
 */
public class UpGradeInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String baseUrl;
    public String md5;
    public String vCode;
    public String vName;
    public String content;
    /**
     * Version code below which the update is forced.
     */
    public String forceUpdateBelow;
    /**
     * "true" or "false", set by UpdateManager from forceUpdateBelow.
     */
    public String IsForceUpdate;

    public UpGradeInfo() {
    }

    protected UpGradeInfo(Parcel in) {
        name = in.readString();
        baseUrl = in.readString();
        md5 = in.readString();
        vCode = in.readString();
        vName = in.readString();
        content = in.readString();
        forceUpdateBelow = in.readString();
        IsForceUpdate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(baseUrl);
        dest.writeString(md5);
        dest.writeString(vCode);
        dest.writeString(vName);
        dest.writeString(content);
        dest.writeString(forceUpdateBelow);
        dest.writeString(IsForceUpdate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpGradeInfo> CREATOR = new Creator<UpGradeInfo>() {
        @Override
        public UpGradeInfo createFromParcel(Parcel in) {
            return new UpGradeInfo(in);
        }

        @Override
        public UpGradeInfo[] newArray(int size) {
            return new UpGradeInfo[size];
        }
    };
}
