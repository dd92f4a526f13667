/*
 * Reads a plugin's numeric level from a properties file by key. If the value is missing, empty or
 * not an integer, 10 is returned.
 */
package cn.drasalio.plugin;

import android.content.Context;

import cn.drasalio.android.util.PropertyUtil;

public class PluginHelper {
    public static String DEFAULT_PROPERTIES_FILE = "plug.properties";
    public static final int DEFAULTLEVEL = 8;

    /**
     * 获取插件等级
     * @param context  上下文
     * @param propFileName 配置文件名称
     * @param propKey     关键字
     * @return  等级
     */
    public static int getPluginLevel(Context context, String propFileName, String propKey){
        // 10 is the fallback, not DEFAULTLEVEL. If parseInt throws, the assignment never happens,
        // so 10 survives the catch.
        int level = 10;
        try {
            String levelStr = PropertyUtil.get(PropertyUtil.loadProperties(context, propFileName), propKey);
            if ("".equals(levelStr) || null == levelStr) {
                return level;
            }
            level = Integer.parseInt(levelStr);
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return level;
    }
}
