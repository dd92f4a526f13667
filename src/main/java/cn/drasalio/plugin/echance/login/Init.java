/*
 * The plugin entry point that PluginMgr finds because its name contains Init. It registers
 * EchanceLoginListener for PRE_LOGIN on the "login" EventHub. The registration level comes from
 * the echance key in plug.properties, or 10 when it is missing or invalid.
 */
package cn.drasalio.plugin.echance.login;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.plugin.PluginHelper;
import cn.drasalio.plugin.Plugins;

public class Init {
    private static final String StdType = "login";


    public static void init(Context ctx, String type) {
        EventHub eventHub = EventHub.getInst(StdType);

        eventHub.registListener(
                BasicType.PRE_LOGIN,
                new EchanceLoginListener(),
                PluginHelper.getPluginLevel(ctx, Plugins.PROPERTIES_FILE, Plugins.Keys.Echance));
    }
}
