/*
 * Success supplies nickname, avatar hash and email strings; failure supplies a reason.
 */
package com.jalnedex.callback;

public interface ProfileCallback {

    //请求成功回调方法。
    void onSuccess(String nick, String avatarHash, String email);

    //请求失败回调方法。
    void onFailure(String failReason);
}
