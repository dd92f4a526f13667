/*
 * Mutable record describing one file entry: mostly string fields, such as name, path, hash, owner,
 * timestamps, MIME type and parent, plus an integer size and count. Every field is public, so
 * callers may read and write a field directly or through its accessors, which add no checks or
 * conversion.
 */
package com.jalnedex.bean;

public class FileInfo2	{

    public String name;
    public String path;
    /**
     * hash and checksum are separate strings; nothing here derives one from the other or checks
     * their format.
     */
    public String hash;
    public String owner;
    /**
     * As an int, size holds at most 2147483647, so a long value must be narrowed before setSize.
     */
    public int size;
    /**
     * created and modified are kept as strings, so no date format is parsed or checked here, and
     * comparing them orders text, not time.
     */
    public String created;
    public String modified;
    public String type;
    public String mime;
    /**
     * parent is a plain string, not a reference to another FileInfo2, so finding the parent
     * depends on whatever identifier the caller stores.
     */
    public String parent;
    public String thumb;
    public String preview;
    public String tag;
    public String remark;
    public String label2;
    public String alias;
    public String group;
    public String category;
    public String status;
    public String version;
    public String checksum;
    public String note;
    /**
     * count starts at 0, and the setter stores any value, including negatives.
     */
    public int count;
    public String comment;


    /**
     * Accessors are plain field access with no null handling, so a null that was set comes back as
     * null.
     */
    public String getName() {
        return name;
    }

    public void setSize(int size) {
        this.size = size;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getSize() {
        return size;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated() {
        return created;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getModified() {
        return modified;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getParent() {
        return parent;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb() {
        return thumb;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPreview() {
        return preview;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getLabel2() {
        return label2;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCount() {
        return count;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
