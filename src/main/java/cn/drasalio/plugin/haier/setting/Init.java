/*
 * Registers the settings listener for PRE_SETTING on the "setting" event hub, using the level
 * PluginHelper reads from plug.properties under this plugin's key.
 */
package cn.drasalio.plugin.haier.setting;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.plugin.PluginHelper;

public class Init {
    private static final String PluginType = "setting";

    public static void init(Context context, String type) {
            EventHub hub = EventHub.getInst(PluginType);
            hub.registListener(BasicType.PRE_SETTING,
                    new HaierSettingListener(), PluginHelper.getPluginLevel(context, "plug.properties", "haier"));
    }
}
