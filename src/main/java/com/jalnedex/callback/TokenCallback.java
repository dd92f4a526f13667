/*
 * Success hands over a ConfigHolder object; failure hands over a reason string.
 */
package com.jalnedex.callback;

import com.jalnedex.bean.ConfigHolder;

public interface TokenCallback {

    //请求成功回调方法。
    void getTokenSuccess(ConfigHolder configHolder);

    //请求失败回调方法。
    void getTokenFail(String failReason);

}
