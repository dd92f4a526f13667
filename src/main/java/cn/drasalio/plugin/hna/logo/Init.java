/*
 * Registers an HnaLogoListener for PRE_LOGO events on the "logo" event hub, at the plugin level
 * PluginHelper reads for the "hnagroup" entry in plug.properties.
 */
package cn.drasalio.plugin.hna.logo;

import android.content.Context;

import cn.drasalio.android.basic.BasicType;
import cn.drasalio.android.event.EventHub;
import cn.drasalio.plugin.PluginHelper;

public class Init {
	
	private static final String PluginType = "logo";
	
	public static void init(Context context,String packageName){
		EventHub.getInst(PluginType).registListener(BasicType.PRE_LOGO, new HnaLogoListener(),
				PluginHelper.getPluginLevel(context, "plug.properties", "hnagroup"));
	}
}
