package com.huawei.anyoffice.sdk;

import android.os.Message;

/**
 * Receiver of the messages the SDK sends to the UI (SDKContext.sdkHandlerMessage), e.g. a network
 * change from NetworkReceiver (what = 2, obj = SSID).
 */
public interface ISDKMessageHandler
{
    void handleMessage(Message msg);
}
