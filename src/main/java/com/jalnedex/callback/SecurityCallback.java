/*
 * Success gives access and refresh tokens plus a stage string; failure gives a reason.
 */
package com.jalnedex.callback;

public interface SecurityCallback {

    //请求成功回调方法。
    void onSuccess(String accessToken, String refreshToken, String stage);

    //请求失败回调方法。
    void onFailure(String failReason);
}
