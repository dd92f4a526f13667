/*
 * One saved version of a file, holding its id, name, creator, modification time and size. It is
 * built from a server JSON object or read back from a Parcel. writeToParcel and the Parcel
 * constructor must agree on the field order fid, name, mtime, creator and size.
 */
package cn.drasalio.android.filehistory;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

public class FileHistoryInfo implements Parcelable {

    public long fid;
    public String name;
    public String creator;
    public long mtime;
    public long size;

    public FileHistoryInfo( ) {
    }
    
    /**
     * Each key is optional. A missing key leaves its field at the Java default, 0 for the longs
     * and null for the strings.
     */
    public FileHistoryInfo(JSONObject fileInfo) {
        if (fileInfo.containsKey("fid"))
            fid = fileInfo.getLongValue("fid");
        if (fileInfo.containsKey("name"))
            name = fileInfo.getString("name");
        if (fileInfo.containsKey("mtime"))
            mtime = fileInfo.getLongValue("mtime");
        if (fileInfo.containsKey("creator"))
            creator = fileInfo.getString("creator");
        if (fileInfo.containsKey("size"))
            size = fileInfo.getLongValue("size");
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later field.
     */
    FileHistoryInfo(Parcel in) {
        fid = in.readLong();
        name = in.readString();
        mtime = in.readLong();
        creator = in.readString();
        size = in.readLong();
    }

    /**
     * Parcelable requires this static CREATOR so the framework can rebuild instances on the
     * receiving side of a Parcel.
     */
    public static final Creator<FileHistoryInfo> CREATOR = new Creator<FileHistoryInfo>() {
        @Override
        public FileHistoryInfo createFromParcel(Parcel in) {
            return new FileHistoryInfo(in);
        }

        @Override
        public FileHistoryInfo[] newArray(int size) {
            return new FileHistoryInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0: no file descriptors are written, so no flag bits are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fid);
        dest.writeString(name);
        dest.writeLong(mtime);
        dest.writeString(creator);
        dest.writeLong(size);
    }

}
