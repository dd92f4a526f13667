// Stand-in for the WeChat (legacy com.tencent.mm.sdk) SDK: not the vendor's code; only the
// members the app calls. WeChat is not on the host, so nothing is sent.
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page to share.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
