/*
 * Signals a request's outcome: success carries no data, failure carries a reason string.
 */
package com.jalnedex.callback;

public interface BackupCallback {

    //请求成功回调方法。
    void onSuccess();

    //请求失败回调方法。
    void onFailure(String failReason);
}
