/*
 * Reports completion with no data, or failure with a text reason.
 */
package com.jalnedex.callback;

public interface CopyCallback {
    //请求成功回调方法。
    void onSuccess();

    //请求失败回调方法。
    void onFailure(String failReason);
}
