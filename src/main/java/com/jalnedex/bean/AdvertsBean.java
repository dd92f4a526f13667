/*
 * Serializable value holder for an advert: image, content and logo strings, a content URL, and
 * integer version, type and time, with getters, setters and a short toString. The full constructor
 * fills every field except title and type, which stay at null and 0 until their setters run.
 */
package com.jalnedex.bean;

import java.io.Serializable;

/**
 * Serializable lets instances be written with Java serialization; no serialVersionUID is declared,
 * so the runtime derives one from the class shape.
 */
public class AdvertsBean implements Serializable {
    String image;
    String content;
    int version;
    int type;
    String title;
    String contenturl;
    String logourl;
    int time;

    /**
     * Leaves every field at its default: null strings and zero ints.
     */
    public AdvertsBean () {}

    public AdvertsBean(String image, String content, int version, String contenturl, String logourl, int time) {
        this.image = image;
        this.content = content;
        this.version = version;
        this.contenturl = contenturl;
        this.logourl = logourl;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public String getContenturl() {
        return contenturl;
    }

    public String getImage() {
        return image;
    }

    public String getLogourl() {
        return logourl;
    }

    public int getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContenturl(String contenturl) {
        this.contenturl = contenturl;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Only image and content appear in the text, and a null field prints as null.
        return "AdvertsBean{" +
                "image='" + image + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
