/*
 * Success returns the new directory path string; failure returns a reason string.
 */
package com.jalnedex.callback;

public interface MoveCallback {

    //请求成功回调方法。
    void onSuccess(String newDirPath);

    //请求失败回调方法。
    void onFailure(String failReason);
}
