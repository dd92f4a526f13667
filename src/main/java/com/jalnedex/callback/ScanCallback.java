/*
 * Success reports a size as a string; failure reports a reason string.
 */
package com.jalnedex.callback;

public interface ScanCallback {

    //请求成功回调方法。
    void onSuccess(String size);

    //请求失败回调方法。
    void onFailure(String failReason);
}
