package com.jalnedex.bean;

/**
 * One category of the safebox as listed on its home and backup screens: type 0 photos, 1 videos,
 * 2 recordings, 3 documents, 4 other files, with its icon, title and a line of details.
 */
public class SafeBoxBackUpType {
    private int type;
    private int icon;
    private String title;
    private String details;

    public SafeBoxBackUpType(int type, int icon, String title, String details) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.details = details;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }
}
