/*
 * Static entry points that start WebAppActivity for a URL, passing the SSO flag, the screenshot
 * flag and the shared input-view flag as intent extras. The shorter openUrl forms default the
 * missing flags to false, and both SSO setters pass straight through to SDKWebview.
 */
package com.huawei.anyoffice.sdk.web;

import android.content.Context;
import android.content.Intent;

import com.huawei.anyoffice.sdk.ui.ISDKWebViewSSO;
import com.huawei.anyoffice.sdk.ui.SDKWebview;
import com.huawei.anyoffice.sdk.ui.WebAppActivity;

public class WebApp {
    /**
     * Shared by all callers and read on each openUrl, so setUseInputView affects only launches
     * made after it.
     */
    private static boolean shouldUseInputView = false;
    public static void openUrl(Context context, String url) {
        WebApp.openUrl(context, url, false, false);
    }

    public static void openUrl(Context context, String url, boolean sso) {
        WebApp.openUrl(context, url, sso, false);
    }

    public static void openUrl(Context context, String url, boolean sso, boolean disableScreenshot) {
        Intent intent = new Intent();
        intent.setClass(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("sso", sso);
        intent.putExtra("disableScreenShot", disableScreenshot);

        intent.putExtra("shoulduseInputView", shouldUseInputView);
        context.startActivity(intent);
    }

    public static void setSSOCallback(ISDKWebViewSSO ssoCallback) {
        SDKWebview.setSSOCallback(ssoCallback);
    }

    public static void setSSOCallback(ISDKWebViewSSO ssoCallback, long minLogDuration) {
        SDKWebview.setSSOCallback(ssoCallback, minLogDuration);
    }

    public static void setUseInputView(boolean bool){
        shouldUseInputView = bool;
    }
}
