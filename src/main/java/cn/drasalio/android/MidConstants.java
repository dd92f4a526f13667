/*
 * Holds string keys shared across components: server setting keys, keys for results, files, paths
 * and ids, and intent action names. Each action name is the app's package name, read through
 * ContextUtils when the class initializes, plus a fixed suffix, so the names differ for each
 * installed package. The plain string keys are compile-time constants, which the compiler copies
 * into code that uses them. Reading one of them therefore does not initialize this class.
 */
package cn.drasalio.android;

import cn.drasalio.android.utils.ContextUtils;

public class MidConstants {
    // Server
    public static final String SERVER_HTTPS_KEY = "server_https";
    public static final String SERVER_IP_KEY = "server_ip";
    public static final String SERVER_PORT_KEY = "server_port";

    public static final String EXTRAS = "extras";
    public static final String MESSAGE = "message";


    public static final String RESULT = "result";

    public static final String FILE = "file";
    public static final String DIR = "dir";
    public static final String FILES = "files";
    public static final String PICS = "pictures";
    public static final String OVER = "over";
    public static final String PATH = "path";
    public static final String EXFILES = "extraFiles";
    public static final String PARETN = "parent";
    public static final String FID = "fid";
    public static final String GID = "gid";

    public static final String CATEGORY = "category";

    public static final String URL = "url";

    /**
     * Not a compile-time constant, so the first read of it or of any action name runs the class
     * initializer, which needs ContextUtils to return the package name at that point.
     */
    public final static String PACKAGE_NAME = ContextUtils.getPackageName();
    /**
     * Example: for package "p" this is "p.SU_MAIN_SERVICE".
     */
    public final static String ACTION_SERV_MAIN = PACKAGE_NAME + ".SU_MAIN_SERVICE";
    public final static String ACTION_SERV_ACCOUNT = PACKAGE_NAME + ".SU_SERV_ACCOUNT";
    public final static String ACTION_SERV_ACTION = PACKAGE_NAME + ".SU_SERV_ACTION";
    public final static String ACTION_SERV_TRANS = PACKAGE_NAME + ".SU_SERV_TRANS";
    public final static String ACTION_SERV_THUMB = PACKAGE_NAME + ".SU_SERV_THUMB";
    public final static String ACTION_SERV_SHARE = PACKAGE_NAME + ".SU_SERV_SHARE";
    public final static String ACTION_SERV_VIEW = PACKAGE_NAME + ".SU_SERV_VIEW";
    public final static String ACTION_SERV_SEARCH = PACKAGE_NAME + ".SU_SERV_SEARCH";

    public final static String ACTION_SERV_MESSAGE = PACKAGE_NAME + ".SU_SERV_MESSAGE";
    public final static String ACTION_SERV_FILE_SUBSCRIBE = PACKAGE_NAME + ".SU_SERV_FILE_SUBSCRIBE";
    public final static String ACTION_SERV_HISTORY = PACKAGE_NAME + ".SU_SERV_HISTORY";
    public final static String ACTION_SERV_FEATURES = PACKAGE_NAME + ".SU_SERV_FEATURES";
    public final static String ACTION_SERV_MEDIA = PACKAGE_NAME + ".SU_SERV_MEDIA";
    public final static String ACTION_SERV_FAVORITES = PACKAGE_NAME + ".SU_SERV_FAVORITES";

    public final static String ACTION_REFRESH = PACKAGE_NAME + ".SU_REFRESH";
    public final static String ACTION_GROUP_REFRESH = PACKAGE_NAME + ".SU_GROUP_REFRESH";

    public final static String ACTION_ACCOUNT_LOGIN = PACKAGE_NAME + ".SU_ACTION_ACCOUNT_LOGIN";

    public final static String ACTION_UPLOAD_FILES = PACKAGE_NAME + ".SU_ACTION_UPLOADFILES";

    public final static String ACTION_SYNC = PACKAGE_NAME + ".SU_DB_SYNC";

    public final static String ACTION_TRANS_NOTIFICATION = PACKAGE_NAME + ".SU_TRANS_NOTIFICATION";


    /**
     * Unlike the action names around it, this value is a fixed string with no package prefix.
     */
    public static final String DRASALIO_CONFIG = "sc_config";
    public final static String NOTIFY_ACTION_NOTICE = PACKAGE_NAME + ".SU_NOTICE";

    public static final String KEY_RESULT_CONTENT = "result_content";

    /**
     * Built with the same package prefix as the other actions.
     */
    public static final String ACTION_SERV_BG = PACKAGE_NAME + ".SU_BG";
}
