// Stand-in for the WeChat (legacy com.tencent.mm.sdk) SDK: not the vendor's code; only the
// members the app calls. WeChat is not on the host, so nothing is sent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's link to WeChat.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
