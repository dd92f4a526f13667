package cn.drasalio.android.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * String helpers: server address, input filtering.
 */
public class StringUtil {
    private static final String DEFAULT_SCHEME = "http";
    /** Characters that a file name may not hold. */
    private static final Pattern NAME_FILTER = Pattern.compile("[\\\\/:*?\"<>|]");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * "scheme://ip:port" (no trailing slash). An empty scheme is http, an empty port is left out.
     */
    public static String getServerUri(String scheme, String ip, String port) {
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.isEmpty(scheme) ? DEFAULT_SCHEME : scheme).append("://");
        sb.append(ip == null ? "" : ip.trim());
        if (!TextUtils.isEmpty(port)) {
            sb.append(':').append(port.trim());
        }
        return sb.toString();
    }

    /**
     * The text without the characters a file name may not hold.
     */
    public static String stringFilter(String str) {
        if (str == null) {
            return null;
        }
        return NAME_FILTER.matcher(str).replaceAll("").trim();
    }

    /**
     * Whether the text is a mainland mobile phone number (11 digits starting with 1).
     */
    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str.trim()).matches();
    }
}
