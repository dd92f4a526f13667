/*
 * Receives a single no-argument notice when an account request succeeds.
 */
package com.jalnedex.callback;

public interface AccountCallback {

    //请求成功回调方法。
    void AccountSuccess();

}
