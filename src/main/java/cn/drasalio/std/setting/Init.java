/*
 * Registers a SettingListener on the "setting" event hub so that a PRE_SETTING event can be given
 * the settings fragment.
 */
package cn.drasalio.std.setting;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;

public class Init {
    private final static String PluginType = "setting";

    public static void init(Context context, String file) {
        EventHub eventHubInst = EventHub.getInst(PluginType);
        eventHubInst.registListener(BasicType.PRE_SETTING, new SettingListener());
    }
}
