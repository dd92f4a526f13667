/*
 * Two public string fields with no constructor or methods, both null until assigned.
 */
package com.jalnedex.bean;

public class StringPair {
    public String first;
    public String second;
}
