/*
 * Success passes back one string named as a public key; failure gives a reason.
 */
package com.jalnedex.callback;

public interface CodeCallback {
    //请求成功回调方法。
    void onSuccess(String userEcdhPublicKey);
    //请求失败回调方法。
    void onFailure(String failReason);
}
