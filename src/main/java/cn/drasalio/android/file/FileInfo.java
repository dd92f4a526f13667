package cn.drasalio.android.file;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drasalio.android.filesync.FileModel;

import java.io.File;
import java.io.Serializable;

/**
 * One file or folder of the cloud drive, as the server sends it ("fileInfo" and the items of
 * "rows"; fastjson fills the public fields by name) and as the sc_file table holds it. Serializable
 * too, for maps of files put in a Bundle.
 */
public class FileInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /** attr of a file. */
    public static final int FILE_ATTR_FILE = 0;
    /** attr of a folder: the directory bit (0x10), so folders sort first under "attr DESC". */
    public static final int FILE_ATTR_DIR = 16;

    public long fid;
    public long gid;
    public long parent;
    public String name;
    public int attr;
    public long size;
    public long c_ctime;
    public long c_mtime;
    public long s_mtime;
    public long right;
    public String creator;
    public String editor;
    public long version;
    public String exattr;
    public int locker;
    public String lockerName;
    public String path;
    public String gName;

    public static boolean isFolder(int attr) {
        return (attr & FILE_ATTR_DIR) != 0;
    }

    public FileInfo() {
    }

    /**
     * A local file: name, size, times and path; no fid or gid.
     */
    public FileInfo(File file) {
        name = file.getName();
        attr = file.isDirectory() ? FILE_ATTR_DIR : FILE_ATTR_FILE;
        size = file.isDirectory() ? 0 : file.length();
        c_ctime = file.lastModified();
        c_mtime = file.lastModified();
        s_mtime = file.lastModified();
        path = file.getAbsolutePath();
    }

    /**
     * A row of the sc_file table.
     */
    public FileInfo(FileModel model) {
        fid = model.getLong(FileModel.FID);
        gid = model.getLong(FileModel.GID);
        parent = model.getLong(FileModel.PARENT);
        name = model.getString(FileModel.NAME);
        attr = model.getInt(FileModel.ATTR);
        size = model.getLong(FileModel.SIZE);
        c_ctime = model.getLong(FileModel.C_CTIME);
        c_mtime = model.getLong(FileModel.C_MTIME);
        s_mtime = model.getLong(FileModel.S_MTIME);
        right = model.getLong(FileModel.RIGHT);
        creator = model.getString(FileModel.CREATOR);
        editor = model.getString(FileModel.EDITOR);
        version = model.getLong(FileModel.VERSION);
        exattr = model.getString(FileModel.EXATTR);
        locker = model.getInt(FileModel.LOCKER);
        lockerName = model.getString(FileModel.LOCKER_NAME);
        path = model.getString(FileModel.PATH);
        gName = model.getString(FileModel.G_NAME);
    }

    protected FileInfo(Parcel in) {
        fid = in.readLong();
        gid = in.readLong();
        parent = in.readLong();
        name = in.readString();
        attr = in.readInt();
        size = in.readLong();
        c_ctime = in.readLong();
        c_mtime = in.readLong();
        s_mtime = in.readLong();
        right = in.readLong();
        creator = in.readString();
        editor = in.readString();
        version = in.readLong();
        exattr = in.readString();
        locker = in.readInt();
        lockerName = in.readString();
        path = in.readString();
        gName = in.readString();
    }

    public boolean isFolder() {
        return isFolder(attr);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fid);
        dest.writeLong(gid);
        dest.writeLong(parent);
        dest.writeString(name);
        dest.writeInt(attr);
        dest.writeLong(size);
        dest.writeLong(c_ctime);
        dest.writeLong(c_mtime);
        dest.writeLong(s_mtime);
        dest.writeLong(right);
        dest.writeString(creator);
        dest.writeString(editor);
        dest.writeLong(version);
        dest.writeString(exattr);
        dest.writeInt(locker);
        dest.writeString(lockerName);
        dest.writeString(path);
        dest.writeString(gName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FileInfo{fid=" + fid + ", gid=" + gid + ", parent=" + parent + ", name=" + name
                + ", attr=" + attr + ", size=" + size + ", path=" + path + "}";
    }
}
