/*
 * Mutable holder for connection settings kept as strings: a token, host, port, path and label,
 * each null until set.
 */
package com.jalnedex.bean;

public class ConfigHolder {

    private String token;

    private String host;

    /**
     * Port is a string, so no numeric range is checked here.
     */
    private String port;

    private String path;

    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
