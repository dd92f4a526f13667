/*
 * Success passes four strings, among them a public key and iv; failure passes a reason.
 */
package com.jalnedex.callback;

public interface AvatarCallback {

    //请求成功回调方法。
    void AvatarSuccess(String ecdhfrontPublicKey, String nick, String cpIdentityPlainText, String iv);

    //请求失败回调方法。
    void AvatarFail(String failReason);

}
