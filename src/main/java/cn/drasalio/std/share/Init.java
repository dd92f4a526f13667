/*
 * Registers one ShareSetListener for both PRE_SHARE_SET and POST_SHARE_SET on the "share" hub, so
 * the fragment made on the first event is the one closed on the second.
 */
package cn.drasalio.std.share;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;

public class Init {
    final private static String PluginType = "share";

    public static void init(Context context, String file) {
        EventHub eventHubInst = EventHub.getInst(PluginType);
        ShareSetListener shareSetListener = new ShareSetListener();
        eventHubInst.registListener(BasicType.PRE_SHARE_SET, shareSetListener);
        eventHubInst.registListener(BasicType.POST_SHARE_SET, shareSetListener);
    }
}
