/*
 * Parcelable holder for a server file kept offline: group id, file id, parent id, server mtime,
 * display name and local path. CREATOR rebuilds an instance through the private Parcel
 * constructor, which calls readFromParcel. Writing and reading must keep the same field order,
 * which differs from the declaration order.
 */
package cn.drasalio.android.trans;

import android.os.Parcel;
import android.os.Parcelable;

public class OfflineFile implements Parcelable {
    public long gid = 0;
    public long fid = 0;
    public long parent = 0;
    public long s_mtime = 0;
    public String displayName = "";
    public String localPath = "";

    OfflineFile() {
    }

    /**
     * stime is stored in s_mtime and path in localPath.
     */
    public OfflineFile(long gid, long fid, long parent, long stime, String displayName, String path) {
        this.gid = gid;
        this.fid = fid;
        this.parent = parent;
        this.s_mtime = stime;
        this.displayName = displayName;
        this.localPath = path;
    }

    private OfflineFile(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<OfflineFile> CREATOR = new Creator<OfflineFile>() {

        @Override
        public OfflineFile createFromParcel(Parcel source) {
            return new OfflineFile(source);
        }

        @Override
        public OfflineFile[] newArray(int size) {
            return new OfflineFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as gid, fid, parent, displayName, s_mtime, localPath; readFromParcel reads in
        // this exact order, so a change here must be mirrored there.
        dest.writeLong(gid);
        dest.writeLong(fid);
        dest.writeLong(parent);
        dest.writeString(displayName);
        dest.writeLong(s_mtime);
        dest.writeString(localPath);
    }

    private void readFromParcel(Parcel source) {
        gid = source.readLong();
        fid = source.readLong();
        parent = source.readLong();
        displayName = source.readString();
        s_mtime = source.readLong();
        localPath = source.readString();
    }
}
