/*
 * Parcelable description of one file to transfer: group id, file id, parent id, server mtime,
 * folder flag, name, optional parent path and a local mtime. The constructors build it from raw
 * ids, from a parent path with ids set to -1, from a FileInfo, or from a FileHistoryInfo.
 * writeToParcel and readFromParcel must keep one field order.
 */
package cn.drasalio.android.trans;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filehistory.FileHistoryInfo;

public class TransInfo implements Parcelable {
    public long mFileId = 0;
    public long mFileParent = 0;
    public long mFileGid = 0;
    // last modify time at server
    public long mFileSMtime = 0;
    public boolean mIsFolder = false;
    public String mFileName = "";
    // null if TransInfo is created with fid & pid
    public String mFileParentPath = null;
    // local mtime
    public long mFileMtime = -1;

    TransInfo() {
    }

    public TransInfo(long gid, long fid, long pid, long smtime, String name, boolean isFolder) {
        // The public id form leaves the parent path null.
        this(gid, fid, pid, null, smtime, name, isFolder);
    }

    TransInfo(long gid, long fid, long pid, String ppath, long smtime, String name, boolean isFolder) {
        mFileId = fid;
        mFileParent = pid;
        mIsFolder = isFolder;
        mFileName = name;
        mFileGid = gid;
        mFileSMtime = smtime;
        mFileParentPath = ppath;
    }

    public TransInfo(long gid, String ppath, long smtime, String name,
                     boolean isFolder) {
        // fid & pid unknown (-1), parent path is used instead
        this(gid, -1l, -1l, ppath, smtime, name, isFolder);
    }


    /**
     * Copies the server-side fields only; mFileMtime keeps -1 and the parent path stays null.
     */
    TransInfo(FileInfo fileinfo) {
        mFileGid = fileinfo.gid;
        mFileId = fileinfo.fid;
        mFileParent = fileinfo.parent;
        mFileSMtime = fileinfo.s_mtime;
        mIsFolder = fileinfo.isFolder();
        mFileName = fileinfo.name;
        mFileParentPath = null;
    }

    public TransInfo(FileHistoryInfo fileinfo, long gid, long pid, long smtime, boolean isfolder) {
        // The check runs after every field is set; 0 passes and only a negative mtime throws
        // IllegalArgumentException.
        this(gid, fileinfo.fid, pid, smtime, fileinfo.name, isfolder);
        mFileMtime = fileinfo.mtime;
        if (mFileMtime < 0)
            throw new IllegalArgumentException("file mtime illage with value " + mFileMtime + " value must > 0");
    }

    private TransInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    private void readFromParcel(Parcel source) {
        mFileGid = source.readLong();
        mFileId = source.readLong();
        mFileName = source.readString();
        int isfolder = source.readInt();
        // Any positive int reads back as true, matching the 1 or 0 that writeToParcel stores.
        mIsFolder = (isfolder > 0) ? true : false;
        mFileSMtime = source.readLong();
        mFileParentPath = source.readString();
        mFileParent = source.readLong();
        mFileMtime = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as gid, fid, name, folder flag, server mtime, parent path, parent, local mtime;
        // readFromParcel reads in the same order, and the parent path may be null.
        dest.writeLong(mFileGid);
        dest.writeLong(mFileId);
        dest.writeString(mFileName);
        dest.writeInt(mIsFolder ? 1 : 0);
        dest.writeLong(mFileSMtime);
        dest.writeString(mFileParentPath);
        dest.writeLong(mFileParent);
        dest.writeLong(mFileMtime);
    }

    public static final Creator<TransInfo> CREATOR = new Creator<TransInfo>() {

        @Override
        public TransInfo createFromParcel(Parcel source) {
            return new TransInfo(source);
        }

        @Override
        public TransInfo[] newArray(int size) {
            return new TransInfo[size];
        }
    };
}
