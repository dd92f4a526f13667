/*
 * Registers a LoginListener for PRE_LOGIN events on the "checkParams" event hub, at the level read
 * from plug.properties under the "tzbank" key.
 */
package cn.drasalio.plugin.tzbank.login;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.plugin.PluginHelper;

public class Init {

    private static final String StdType = "checkParams";

    public static void init(Context context, String properties) {
        EventHub.getInst(StdType).registListener(BasicType.PRE_LOGIN,
                new LoginListener(),PluginHelper.getPluginLevel(context,"plug.properties","tzbank"));
    }
}
