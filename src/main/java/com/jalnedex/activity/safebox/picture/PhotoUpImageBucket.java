/*
 * Serializable holder for one photo-wall folder: its display name, path, stored photo count, list
 * of photo items, and a checked flag for selection. The count is set on its own through setCount
 * and is never derived from imageList.
 */
package com.jalnedex.activity.safebox.picture;

import java.io.Serializable;
import java.util.List;

/**
 * 照片墙文件夹对象，其中包括该文件下的所有照片
 */
public class PhotoUpImageBucket implements Serializable{
    public int count = 0;
    public String bucketName;
    public String bucketPath;
    public List imageList;
    public boolean ischecked =false;

    public String getBucketName() {
        return bucketName;
    }
    public String getBucketPath() {
        return bucketPath;
    }
    public int getCount() {
        return count;
    }
    /**
     * imageList is a raw List, so this typed view is unchecked and its elements are not verified
     * to be PhotoUpImageItem.
     */
    public List<PhotoUpImageItem> getImageList() {
        return imageList;
    }
    public boolean ischeck() {
        return ischecked;
    }
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
    public void setBucketPath(String bucketPath) {
        this.bucketPath = bucketPath;
    }
    /**
     * Takes a boxed Boolean, so passing null throws a NullPointerException on unboxing.
     */
    public void setCheck(Boolean ischecked) {
        this.ischecked = ischecked;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setImageList(List imageList) {
        this.imageList = imageList;
    }
}
