/*
 * Holds a single process-wide Properties set that init loads and the static get methods read.
 */
package cn.drasalio.android.config;

import android.content.Context;

import cn.drasalio.android.util.PropertyUtil;

import java.util.Properties;

/**
 * description: project configuration
 */
@SuppressWarnings("unused")
public class PluginConfig {
    /** key of the standard directory setting */
	public static final String CONF_XANDROID_STD_DIR = "xandroid.std.dir";

    /** key of the module directory setting */
	public static final String CONF_XANDROID_MODULE_DIR = "xandroid.module.dir";

	/**
	 * Stays null until init runs, so the get methods depend on init having been called first.
	 */
	private static Properties prop;

	public static String get(String key){
		return PropertyUtil.get(prop, key);
	}

	public static String get(String key, String defaultValue){
		return PropertyUtil.get(prop, key, defaultValue);
	}

	/**
	 * A second call throws instead of reloading, so the properties loaded first stay in effect.
	 */
	public static void init(Context context, String fileName) throws Exception {
		if(prop != null){
			throw new Exception("Already initialized");
		}
		prop = PropertyUtil.loadProperties(context, fileName);
	}
}
