/*
 * Success yields an access token and a refresh token; failure yields a reason.
 */
package com.jalnedex.callback;

public interface RegisterCallback {

    //请求成功回调方法。
    void onSuccess(String accessToken, String refreshToken);

    //请求失败回调方法。
    void onFailure(String failReason);
}
