/*
 * Holds one backup task row that ORMLite maps to a table, with a string id as primary key and
 * path, isup, task_id, type and status columns. BackUpTaskDBUtil finds rows by the column names
 * path and type and rewrites isup and task_id. Those column names are the field names, so renaming
 * a field breaks the string-based queries.
 */
package com.jalnedex.backup.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class BackUpTaskBean implements Serializable {
    /**
     * Because this is the id column, creating a second row with an id already stored fails.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isup() {
        return isup;
    }

    public void setIsup(boolean isup) {
        this.isup = isup;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @DatabaseField
    private boolean isup;
    @DatabaseField
    private int task_id;
    @DatabaseField
    private String type;
    @DatabaseField
    private boolean status;

    @Override
    public String toString() {
        return "BackUpTaskBean{" +
                "id='" + id + '\'' +
                ", path='" + path + '\'' +
                ", isup=" + isup +
                ", task_id=" + task_id +
                ", type='" + type + '\'' +
                ", status=" + status +
                '}';
    }
}
