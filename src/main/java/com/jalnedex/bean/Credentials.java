/*
 * Plain holder of four public string fields for sign-in data, each starting null.
 */
package com.jalnedex.bean;

public class Credentials {
    public String username = null;
    public String password = null;

    public String token = null;
    public String domain = null;
}
