/*
 * Success passes back one key string; failure passes a reason string.
 */
package com.jalnedex.callback;

public interface PasswordCallback {
    //请求成功回调方法。
    void onSuccess(String userSelfPasswordKey);

    //请求失败回调方法。
    void onFailure(String failReason);
}
