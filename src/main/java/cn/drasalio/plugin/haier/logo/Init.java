/*
 * Registers the splash listener for PRE_LOGO on the "logo" event hub, at the level PluginHelper
 * reads from plug.properties under this plugin's key.
 */
package cn.drasalio.plugin.haier.logo;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.plugin.PluginHelper;

public class Init {
    private static final String StdType = "logo";

    public static void init(Context context, String type) {
            EventHub hub = EventHub.getInst(StdType);
            hub.registListener(BasicType.PRE_LOGO,
                    new HaierLogoListener(), PluginHelper.getPluginLevel(context, "plug.properties", "haier"));
    }
}
