/*
 * Success passes the raw response string; failure passes a reason string.
 */
package com.jalnedex.callback;

public interface ListenerCallback {

    //请求成功回调方法。
    void listenerSuccess(String resp);

    //请求失败回调方法。
    void listenerFail(String failReason);

}
