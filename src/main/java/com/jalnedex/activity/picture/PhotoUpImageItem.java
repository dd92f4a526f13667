/*
 * Serializable record for one image: its path, id, time kept as text, an int section and a
 * selection flag that starts false, with plain getters and setters that do no checks, so every
 * field but the flag stays null or zero until set.
 */
package com.jalnedex.activity.picture;

import java.io.Serializable;

public class PhotoUpImageItem implements Serializable {
    private String imagePath;
    private String imageId;
    private String time;
    private boolean isSelected = false;
    private int section;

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
