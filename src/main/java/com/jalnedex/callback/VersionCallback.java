/*
 * Success supplies iv, versionHash, version and link strings; failure supplies a reason string.
 */
package com.jalnedex.callback;

public interface VersionCallback {

    //请求成功回调方法。
    void CheckVersionSuccess(String iv, String versionHash, String version, String link);

    //请求失败回调方法。
    void CheckVersionFail(String failReason);

}
