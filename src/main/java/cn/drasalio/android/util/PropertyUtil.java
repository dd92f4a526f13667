/*
 * Reads key/value properties from app assets or any input stream.
 */
package cn.drasalio.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {
	/**
	 * Opens and parses the whole asset file on every call, then looks up one key, returning null
	 * when it is absent.
	 */
	public static String get(Context context, String file, String key) throws IOException {
		Properties prop = loadProperties(context.getAssets().open(file));
		if (prop == null) {
			return null;
		}
		return prop.getProperty(key, null);
	}
	
	public static String get(Properties prop, String key) {
		if (prop == null) {
			return null;
		}
		return prop.getProperty(key);
	}
	
	/**
	 * When prop is null this returns null, not defaultVal.
	 */
	public static String get(Properties prop, String key, String defaultVal) {
		if (prop == null) {
			return null;
		}
		return prop.getProperty(key, defaultVal);
	}
	
	public static Properties loadProperties(Context context, String file) throws IOException {
		return loadProperties(context.getAssets().open(file));
	}
	
	/**
	 * The stream is closed after a successful load.
	 */
	public static Properties loadProperties(InputStream in) throws IOException {
		Properties prop = new Properties();
		prop.load(in);
		in.close();
		return prop;
	}
}
