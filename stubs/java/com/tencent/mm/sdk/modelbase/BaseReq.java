// Stand-in for the WeChat (legacy com.tencent.mm.sdk) SDK: not the vendor's code; only the
// members the app calls. WeChat is not on the host, so nothing is sent.
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat.
 */
public abstract class BaseReq {
    public String transaction;
}
