/*
 * Success returns the new file name; failure returns a reason string.
 */
package com.jalnedex.callback;

public interface RenameCallback {

    //请求成功回调方法。
    void onSuccess(String newFilename);

    //请求失败回调方法。
    void onFailure(String failReason);
}
