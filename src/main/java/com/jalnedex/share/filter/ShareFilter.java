package com.jalnedex.share.filter;

import java.util.HashMap;

/**
 * Implementations decide per platform name whether a share should proceed; the boolean meaning is
 * set by callers.
 */
public interface ShareFilter {
    boolean apply(String platform, HashMap<String, Object> result);
}
