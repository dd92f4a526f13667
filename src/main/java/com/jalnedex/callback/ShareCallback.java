/*
 * Success yields a url and a deadTime string; failure yields a reason string.
 */
package com.jalnedex.callback;

public interface ShareCallback {

    //请求成功回调方法。
    void onSuccess(String url, String deadTime);

    //请求失败回调方法。
    void onFailure(String failReason);
}
