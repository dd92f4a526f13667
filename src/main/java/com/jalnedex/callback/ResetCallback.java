/*
 * Success returns a reset token string; failure returns a reason string.
 */
package com.jalnedex.callback;

public interface ResetCallback {

    //请求成功回调方法。
    void onSuccess(String resetToken);

    //请求失败回调方法。
    void onFailure(String failReason);
}
