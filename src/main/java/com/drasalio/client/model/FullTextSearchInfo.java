/*
 * One full-text search hit that pairs a file with its rank, snippet, highlight, content and path,
 * made Parcelable so it can pass between Android components. writeToParcel and the parcel
 * constructor must keep the same field order, because a Parcel is read back sequentially.
 */
package com.drasalio.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drasalio.android.file.FileInfo;

public class FullTextSearchInfo implements Parcelable {

    private FileInfo fileInfo;
    private long rank;
    private String snippet;
    private String highlight;
    private String content;
    private String path;

    public String getSnippet() {
        return snippet;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getPath() {
        return path;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Order is file, rank, snippet, content, highlight, path; content comes before highlight,
        // unlike in the field declarations, and the reading constructor mirrors this.
        dest.writeParcelable(fileInfo, i);
        dest.writeLong(rank);
        dest.writeString(snippet);
        dest.writeString(content);
        dest.writeString(highlight);
        dest.writeString(path);
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<FullTextSearchInfo> CREATOR = new Creator<FullTextSearchInfo>() {
        @Override
        public FullTextSearchInfo createFromParcel(Parcel parcel) {
            return new FullTextSearchInfo(parcel);
        }

        @Override
        public FullTextSearchInfo[] newArray(int size) {
            return new FullTextSearchInfo[size];
        }
    };

    protected FullTextSearchInfo(Parcel parcel) {
        // FileInfo's class loader is passed so that its Parcelable creator can be found while
        // unmarshalling.
        fileInfo = parcel.readParcelable(FileInfo.class.getClassLoader());
        rank = parcel.readLong();
        snippet = parcel.readString();
        content = parcel.readString();
        highlight = parcel.readString();
        path = parcel.readString();
    }

    public FullTextSearchInfo() {

    }
}
