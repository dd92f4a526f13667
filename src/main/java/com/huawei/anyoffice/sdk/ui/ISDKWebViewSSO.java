package com.huawei.anyoffice.sdk.ui;

/**
 * App-side single sign-on hook of SDKWebview: asked per URL whether to run, then run on a worker
 * thread before the page loads (url is null on the timer-driven runs).
 */
public interface ISDKWebViewSSO
{
    boolean shouldExcuteCallback(String url);

    void ssoCallback(String url);
}
