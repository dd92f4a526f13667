/*
 * Holds the properties file name and key used to look up the WPS plugin level.
 */
package cn.drasalio.plugin.wps;

public class WpsConfig {
    public static String PROPERTIES_FILE = "plug.properties";
    public static String PLUGIN_LEVEL_KEY = "wps";

}
