/*
 * Holds one process-wide JSON section of feature switches, chosen once at startup. initConfig
 * loads the function configuration text and the plugin properties, initJSON picks the active
 * plugin name and stores that plugin's section (or the std section) in the static config field,
 * and getBoolean and getString then read values from it by category and key. initConfig must
 * complete before any getter runs: a second successful call throws, and getters called earlier
 * throw from getConfig.
 */
package cn.drasalio.android.config;

import android.content.Context;

import cn.drasalio.android.util.PropertyUtil;
import cn.drasalio.plugin.PluginHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

public class FunctionConfig {
    public static final String FUNCTION_CONFIG_FILE = "functionconfig.json";
    private static final String STD = "std";

    /**
     * Key names passed as the category and name arguments of getBoolean and getString; they only
     * work if they match keys in the JSON section picked at init.
     */
    public static class CfgConst {
        public static final String ItemDownload = "ItemDownload";
        public static final String ItemEdit = "ItemEdit";
        public static final String ItemDelete = "ItemDelete";
        public static final String ItemMove = "ItemMove";
        public static final String ItemShare = "ItemShare";
        public static final String ItemMore = "ItemMore";
        public static final String ItemCopyPath = "ItemCopyPath";
        public static final String ItemRename = "ItemRename";

        public static final String AllowCopy = "AllowCopy";
        public static final String AllowOutOpen = "AllowOutOpen";

        public static final String OfflineFile = "OfflineFile";
        public static final String OnlineView = "OnlineView";
        public static final String BackUp = "BackUp";
        public static final String Upload = "Upload";
        public static final String Download = "Download";
        public static final String TransManager = "TransManager";
        public static final String ShareCenter = "ShareCenter";
        public static final String NoteCenter = "NoteCenter";

        public static final String Transport = "Transport";

        public static final String Home = "Home";
        public static final String OwnerCloud = "OwnerCloud";
        public static final String MsgCenter = "MsgCenter";
        public static final String PhoneCenter = "PhoneCenter";
        public static final String SetCenter = "SetCenter";

        public static final String DirectExit = "DirectExit";

        public static final String VersionInfo = "VersionInfo";

        public static final String FileBottomAction = "FileBottomAction";

        public static final String FileQuickAction = "FileQuickAction";
        public static final String FileOptMenu = "FileOptMenu";
        public static final String FileMoveSection = "FileMoveSection";

        public static final String Func1 = "Func1";
        public static final String Func2 = "Func2";
        public static final String Func3 = "Func3";
        public static final String Func4 = "Func4";

        public static final String ActionDelete = "ActionDelete";
        public static final String ActionDownLoad = "ActionDownLoad";
        public static final String ActionShare = "ActionShare";
        public static final String ActionMove = "ActionMove";
        public static final String ActionMkdir = "ActionMkdir";
        public static final String ActionUpload = "ActionUpload";

        public static final String ActionNoteText = "ActionNoteText";
        public static final String ActionNoteRecorder = "ActionNoteRecorder";
        public static final String ActionNoteCamera = "ActionNoteCamera";

        public static final String SectionPersonal = "SectionPersonal";
        public static final String SectionGroup = "SectionGroup";
    }

    /**
     * Name of the chosen plugin; it stays the plugin name even when that plugin has no JSON
     * section and the std section is used instead.
     */
    private static String pluginName = STD;
    /**
     * The selected section; null until initJSON stores one, and still null if neither the plugin
     * section nor the std section exists.
     */
    private static JSONObject config;

    /**
     * fastjson's getBooleanValue yields false for a missing key, but a missing category makes
     * getJSONObject return null and the chained call throws NullPointerException.
     */
    public static boolean getBoolean(String category, String name) throws Exception {
        return getConfig().getJSONObject(category).getBooleanValue(name);
    }

    /**
     * Guard used by both getters, so reading before initConfig fails with a checked Exception
     * instead of a null dereference.
     */
    public static JSONObject getConfig() throws Exception {
        if (config == null) {
            throw new Exception("function config didn't init");
        }
        return config;
    }

    public static String getCurrentActivePluginName() {
        return pluginName;
    }

    /**
     * Returns null for a missing key; a missing category throws NullPointerException, as in
     * getBoolean.
     */
    public static String getString(String category, String name) throws Exception {
        return getConfig().getJSONObject(category).getString(name);
    }

    /**
     * Refuses a second load so the selected section cannot change under callers; if loading
     * throws, config stays null and the call can be made again.
     */
    public static void initConfig(Context appContext, String functionCfgStr) throws Exception {
        if (config != null) {
            throw new Exception("function config already init");
        } else {
            initJSON(ConfigHelper.getConfigContent(appContext, functionCfgStr),
                    PropertyUtil.loadProperties(appContext, PluginHelper.DEFAULT_PROPERTIES_FILE));
        }
    }

    private static void initJSON(String configString, Properties pros) {
        // Reset so the result depends only on this properties set.
        pluginName = STD;
        // Floor for versions: only values strictly above 8 can replace std. Example: properties
        // a=9, b=12, c=5 select b; a set holding only x=8 keeps std.
        int maxVersion = 8;
        // pick the plugin with the highest version above 8; otherwise stay on the standard section
        for (String pluginName : pros.stringPropertyNames()) {
            // Each property value must parse as an int; any other text throws
            // NumberFormatException and aborts init with config still null. Ties keep whichever
            // name the loop reaches first, and a property name set does not fix that order.
            int version = Integer.parseInt(pros.getProperty(pluginName));
            if (version > 8 && maxVersion < version) {
                // Qualified because the loop variable shadows the static field; an unqualified
                // assignment would only change the loop variable.
                FunctionConfig.pluginName = pluginName;
                maxVersion = version;
            }
        }
        JSONObject allConfig = JSON.parseObject(configString);
        // fastjson returns null when the chosen plugin has no section, which sends the lookup to
        // the std section.
        JSONObject pluginConfig = allConfig.getJSONObject(pluginName);
        if (pluginConfig == null) {
            pluginConfig = allConfig.getJSONObject(STD);
        }
        setConfig(pluginConfig);
    }

    private static void setConfig(JSONObject newSetting) {
        config = newSetting;
    }
}
