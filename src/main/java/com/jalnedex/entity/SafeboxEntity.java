/*
 * Holds one file or folder record that ORMLite can store, keyed by id; every field except the
 * video thumbnail is annotated for persistence. The setters for creation date, duration and size
 * turn raw numbers into display strings before storing them, so the matching getters return
 * formatted text, not the original values. Callers must therefore keep any raw timestamp, duration
 * or byte count themselves if they need it later.
 */
package com.jalnedex.entity;

import android.graphics.Bitmap;

import com.j256.ormlite.field.DatabaseField;
import com.jalnedex.util.FileUtil2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SafeboxEntity implements Serializable {
    private static final long serialVersionUID = -5683263669918171030L;
    @DatabaseField
    private String filetype;
    /**
     * ORMLite primary key, so saving two records with the same id targets the same row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String itemName;//文件或文件夹的名称
    @DatabaseField
    private String itemCreateDate;//文件或文件夹的创建日期和时间
    @DatabaseField
    private String itemPath;//文件或文件夹所在的路径
    private Bitmap videoThumbnail;//如果是视频文件的话，则设置视频的缩略图
    @DatabaseField
    private int itemNum;//文件或文件夹的目录项个数
    @DatabaseField
    private String itemDuration;//如果是视频文件的话，则设置视频的播放时长
    @DatabaseField
    private String itemSize;//文件的字节大小或文件夹的使用空间大小
    @DatabaseField
    private String itemIconPath;//文件的缩略图
    @DatabaseField
    private boolean itemIsCheck;
    @DatabaseField
    private boolean isUp;
    @DatabaseField
    private boolean isallcheck;
    public String getFiletype() {
        return filetype;
    }

    public String getItemCreateDate() {
        return itemCreateDate;
    }

    public String getItemDuration() {
        return itemDuration;
    }

    public String getItemIconPath() {
        return itemIconPath;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemNum() {
        return itemNum;
    }

    public String getItemPath() {
        return itemPath;
    }

    public String getItemSize() {
        return itemSize;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public boolean isItemIsCheck() {
        return itemIsCheck;
    }
    public boolean isUp() {
        return isUp;
    }

    public boolean isallcheck() {
        return isallcheck;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }


    /**
     * Formats in the device's default time zone, so 0 becomes 1970-01-01 08:00:00 on a UTC+8
     * device and 1970-01-01 00:00:00 on a UTC device.
     */
    public void setIemCreateDate(long time) {// 参数time是毫秒时间戳，格式化为日期和时间

        Date date = new Date(time);
        itemCreateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public void setIsUp(boolean isUp) {
        this.isUp = isUp;
    }

    public void setIsallcheck(boolean isallcheck) {
        this.isallcheck = isallcheck;
    }

    /**
     * Formats in UTC+8 regardless of the default time zone, matching the subtraction below.
     */
    public void setItemDuration(int time) {// 参数time是毫秒值 将time转为东八区的时间 再以时分秒的格式显示
        SimpleDateFormat simpleDateFormat = null;
        simpleDateFormat = new SimpleDateFormat("mm:ss");
        // From one hour up the hour field is added: 125000 ms gives 02:05, while 3725000 ms gives
        // 01:02:05.
        if (time >= 3600000) {//60*60*1000
            simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        }

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Shifting back eight hours and then formatting in GMT+8 lands on the epoch, so the
        // printed time of day equals the duration; HH wraps at 24 hours, so 25 hours prints as
        // 01:00:00.
        Date date = new Date(time - 28800000);//由于+8区的时间为正值，需要先减去8个小时的时间 构造的date的时间才是正确的
        itemDuration = simpleDateFormat.format(date);
    }

    public void setItemIconPath(String itemIconPath) {
        this.itemIconPath = itemIconPath;
    }

    public void setItemIsCheck(boolean itemIsCheck) {
        this.itemIsCheck = itemIsCheck;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    /**
     * Stores FileUtil2's formatted text instead of the byte count, so the raw size cannot be read
     * back from getItemSize.
     */
    public void setItemSize(long itemSize) {
        this.itemSize = FileUtil2.formatFileSize(itemSize);
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }
}
