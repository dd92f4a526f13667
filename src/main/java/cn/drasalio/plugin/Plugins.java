/*
 * Names the plugin properties file and the keys whose values PluginHelper.getPluginLevel reads as
 * plugin levels. Init uses Keys.Echance.
 */
package cn.drasalio.plugin;

public class Plugins {
    public static final String PROPERTIES_FILE = "plug.properties";

    public static class Keys{
        public static final String Gdt = "gdt";
        public static final String TzBank = "tzbank";
        public static final String Echance = "echance";
        public static final String Sxgsl = "sxgsl";
        public static final String Haier = "haier";
        public static final String Sdgov = "sdgov";
        public static final String Hna ="hnagroup" ;
    }
}
