/*
 * Holds shared constants for this plugin group and one path test: isRemoteGroupFile is true only
 * for a non-empty path that contains the marker substring, so null or empty paths give false.
 */
package cn.drasalio.plugin.gdt;

import android.text.TextUtils;

public class GDTConfig {


    public static final String PROPERTIES_FILE = "plug.properties";

    public static final String PLUGIN_LEVEL_KEY = "gdt";

    public static final int FILE_ACTION_MOVE_SECTION_GROUP_LAN = 10000;

    public static final int MOVE_DEST_SELECTION = 4;

    public static final String TAG_LAN_ORGSHARE = "lan_orgshare_tag";

    public static boolean isRemoteGroupFile(String targetPath) {
        return !TextUtils.isEmpty(targetPath) && targetPath.contains("recordRemoteStor");
    }
}
