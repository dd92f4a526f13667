/*
 * Process-wide singleton whose whitelist check returns whatever the native method decides for the
 * given URL.
 */
package com.huawei.anyoffice.sdk.web;

public class WebViewBridge {
 	private static WebViewBridge sInstance = new WebViewBridge();

    public static WebViewBridge getInstance() {   
        return sInstance;   
    }
    
 	public boolean containedInWhiteList(String url) {
        return native_in_whitelist(url);
    }

    private native boolean native_in_whitelist(String url);
}
