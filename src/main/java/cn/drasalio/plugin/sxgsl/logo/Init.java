/*
 * Registers SxgslLogoListener on the "logo" event hub for PRE_LOGO events, at the priority level
 * read for "sxgsl" from plug.properties.
 */
package cn.drasalio.plugin.sxgsl.logo;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.plugin.PluginHelper;

public class Init {
    private static final String StdType = "logo";

    public static void init(Context context, String plugname) {
        EventHub eventHub = EventHub.getInst(StdType);

        eventHub.registListener(BasicType.PRE_LOGO, new SxgslLogoListener(), PluginHelper.getPluginLevel(context, "plug.properties", "sxgsl"));
    }
}
