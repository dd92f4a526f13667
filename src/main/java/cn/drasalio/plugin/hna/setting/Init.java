/*
 * Registers an HnaSettingListener for PRE_SETTING events on the "setting" event hub, at the plugin
 * level PluginHelper reads for the "hnagroup" entry in plug.properties.
 */
package cn.drasalio.plugin.hna.setting;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.plugin.PluginHelper;

public class Init {
	
	private static final String PluginType = "setting";
	
	public static void init(Context context,String packageName){
		EventHub.getInst(PluginType).registListener(BasicType.PRE_SETTING, new HnaSettingListener(),
				PluginHelper.getPluginLevel(context, "plug.properties", "hnagroup"));
	}
}
