/*
 * Success hands over one cipherText string; failure hands over a reason string.
 */
package com.jalnedex.callback;

public interface DownloadCallback {

    //请求成功回调方法。
    void onSuccess(String cipherText);

    //请求失败回调方法。
    void onFailure(String failReason);
}
