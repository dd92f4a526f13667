package cn.drasalio.android.filesubscribe;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

/**
 * Subscription settings for one file. Parcel order is fid, action, then child_only written as the
 * int 1 or 0.
 */
public class FileSubscribeInfo implements Parcelable {
    
    public long fid;
    public int action;
    public boolean child_only;
    
    public FileSubscribeInfo() {
    }
    
    public FileSubscribeInfo(JSONObject object) {
        if (object.containsKey("fid"))
            fid = object.getLongValue("fid");
        if (object.containsKey("action"))
            action = object.getIntValue("action");
        if (object.containsKey("child_only"))
            child_only = object.getBooleanValue("child_only");
    }
    
    public FileSubscribeInfo(Parcel in) {
        fid = in.readLong();
        action = in.readInt();
        // Any value other than 1 reads as false, matching the 1/0 written by writeToParcel.
        child_only = in.readInt() == 1;
    }
    
    /**
     * The field is named Creator, not CREATOR. The Android framework looks up the field named
     * CREATOR by reflection when it unparcels a class, so that lookup fails for this class unless
     * the reader calls this constructor itself.
     */
    public static final Creator<FileSubscribeInfo> Creator = new Creator<FileSubscribeInfo>() {
        @Override
        public FileSubscribeInfo createFromParcel(Parcel in) {
            return new FileSubscribeInfo(in);
        }
        
        @Override
        public FileSubscribeInfo[] newArray(int size) {
            return new FileSubscribeInfo[size];
        }
    };
    
    @Override
    public int describeContents() {
        // Returns hashCode rather than 0 or CONTENTS_FILE_DESCRIPTOR, so the flag bits Android
        // reads from this value depend on the identity hash.
        return hashCode();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fid);
        dest.writeInt(action);
        dest.writeInt(child_only ? 1 : 0);
    }
}
