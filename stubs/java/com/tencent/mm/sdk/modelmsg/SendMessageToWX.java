// Stand-in for the WeChat (legacy com.tencent.mm.sdk) SDK: not the vendor's code; only the
// members the app calls. WeChat is not on the host, so nothing is sent.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Share a message to a chat (scene WXSceneSession).
 */
public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;

        public WXMediaMessage message;
        public int scene;
    }
}
