/*
 * Success delivers the search result as one string; failure delivers a reason.
 */
package com.jalnedex.callback;

public interface SearchCallback {

    //请求成功回调方法。
    void onSuccess(String searchResult);

    //请求失败回调方法。
    void onFailure(String failReason);
}
