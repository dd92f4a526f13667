/*
 * Success reports nothing further; failure reports why, as one reason string.
 */
package com.jalnedex.callback;

public interface CheckCallback {
    //请求成功回调方法
    void onSuccess();

    //请求失败回调方法
    void onFailure(String failReason);
}
