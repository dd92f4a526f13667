/*
 * Parcelable pair of a remote parent fid and a local file path.
 */
package cn.drasalio.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class BackupTask implements Parcelable {
    public long parent;
    public String localpath = null;

    public BackupTask() {

    }

    /**
     * Fields are read in the same order writeToParcel writes them, long first and then string. The
     * two methods must change together.
     */
    public BackupTask(Parcel src) {
        parent = src.readLong();
        localpath = src.readString();
    }

    public static final Creator<BackupTask> CREATOR = new Creator<BackupTask>() {
        @Override
        public BackupTask createFromParcel(Parcel in) {
            return new BackupTask(in);
        }

        @Override
        public BackupTask[] newArray(int size) {
            return new BackupTask[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(parent);
        dest.writeString(localpath);
    }
}
