/*
 * Reports WPS as the opener when the plugin level read from plug.properties under the "wps" key is
 * above 10.
 */
package cn.drasalio.plugin.wps;

import android.content.Context;

import cn.drasalio.plugin.PluginHelper;

public class WpsMgr {
    public static boolean isOpenByWps(Context ctx){
        return PluginHelper.getPluginLevel(
                ctx,WpsConfig.PROPERTIES_FILE,WpsConfig.PLUGIN_LEVEL_KEY) > 10;
    }
}
