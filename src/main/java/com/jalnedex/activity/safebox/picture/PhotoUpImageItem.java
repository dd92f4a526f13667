/*
 * Serializable record for a single photo-wall entry: an id string, a file path, a time kept as
 * text, a section number and a selection flag. Only imagePath is public, and each field is read
 * and written through its plain getter and setter.
 */
package com.jalnedex.activity.safebox.picture;

import java.io.Serializable;

/**
 * 照片墙单张照片对象，其中没有真实照片，有的只是照片ID及路径
 */
public class PhotoUpImageItem implements Serializable {
    private String imageId;
    private String time;
    private int section;
    public String imagePath;
    /**
     * New items start unselected until setSelected is called.
     */
    private boolean isSelected =false;

    public String getImageId() {
        return imageId;
    }
    public String getImagePath() {
        return imagePath;
    }
    public int getSection() {
        return section;
    }
    public String getTime() {
        return time;
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    public void setSection(int section) {
        this.section = section;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    public void setTime(String time) {
        this.time = time;
    }
}
