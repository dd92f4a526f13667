/*
 * Registers a listener on the "login" event hub so this plugin handles PRE_LOGIN events, at the
 * priority level read for "sdgov" from plug.properties.
 */
package cn.drasalio.plugin.sdgov.login;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.plugin.PluginHelper;

public class Init {
    private static final String StdType = "login";

    public static void init(Context context, String plugname) {
        EventHub eventHub = EventHub.getInst(StdType);

        eventHub.registListener(BasicType.PRE_LOGIN, new LoginListener(), PluginHelper.getPluginLevel(context, "plug.properties", "sdgov"));
    }
}
