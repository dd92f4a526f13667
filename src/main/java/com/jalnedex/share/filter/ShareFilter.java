package com.jalnedex.share.filter;

import java.util.HashMap;

/**
 * Implementations decide per request URI whether a share should proceed; the boolean meaning is
 * set by callers.
 */
public interface ShareFilter {
    boolean apply(String uri, HashMap<String, Object> reqParam);
}
