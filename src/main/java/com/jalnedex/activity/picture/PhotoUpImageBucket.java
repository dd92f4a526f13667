/*
 * Serializable holder for one image bucket: its name, a separately set count, a raw image list and
 * a checked flag, kept by plain getters and setters with no link between count and list size.
 */
package com.jalnedex.activity.picture;

import java.io.Serializable;
import java.util.List;

public class PhotoUpImageBucket implements Serializable {
    public int count = 0;
    public String bucketName;
    public List imageList;
    public boolean ischecked = false;

    public String getBucketName() {
        return bucketName;
    }

    public int getCount() {
        return count;
    }

    public List getImageList() {
        return imageList;
    }

    public boolean ischeck() {
        return ischecked;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * The Boolean argument is unboxed, so passing null throws NullPointerException.
     */
    public void setCheck(Boolean isCheck) {
        this.ischecked = isCheck;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageList(List imageList) {
        this.imageList = imageList;
    }

}
