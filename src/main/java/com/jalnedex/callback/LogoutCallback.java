/*
 * Success carries no data; failure carries a reason string describing what went wrong.
 */
package com.jalnedex.callback;

public interface LogoutCallback {

    //请求成功回调方法。
    void LogoutSuccess();

    //请求失败回调方法。
    void LogoutFail(String failReason);

}
