/*
 * Subscription settings for one file: its fid, an action code and the child_only flag. It is built
 * from a server JSON object or a Parcel and written back to a Parcel in the order fid, action,
 * child_only.
 */
package cn.drasalio.android.filesubscribe;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

public class FileSubscribeInfo implements Parcelable {
    
    public long fid;
    public int action;
    public boolean child_only;
    
    public FileSubscribeInfo() {
    }
    
    /**
     * Missing keys leave the defaults, 0 for fid and action and false for child_only.
     */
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
        // The flag crosses the Parcel as an int written as 1 or 0. Any value other than 1 reads
        // back as false.
        child_only = in.readInt() == 1;
    }
    
    public static final Creator<FileSubscribeInfo> CREATOR = new Creator<FileSubscribeInfo>() {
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
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order, or action and child_only
        // would be read from the wrong slots.
        dest.writeLong(fid);
        dest.writeInt(action);
        dest.writeInt(child_only ? 1 : 0);
    }
}
