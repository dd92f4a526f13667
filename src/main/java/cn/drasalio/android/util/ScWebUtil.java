package cn.drasalio.android.util;

import android.content.Context;
import android.text.TextUtils;

import cn.drasalio.android.user.UserModel;
import cn.drasalio.android.utils.ContextUtils;
import cn.drasalio.android.utils.Encode;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Addresses of the cloud-drive server's web pages, opened with the current account's token.
 */
public class ScWebUtil {
    /** The account service's preferences (see UserServiceImpl). */
    private static final String ACCOUNT_PREF_NAME = "sc_account_serv";
    private static final String ACCOUNT_PREF_KEY_CURRENT = "sc_current_account";
    private static final String TOKEN = "token";

    /**
     * The token of the current account, or null when no account is logged in.
     */
    public static String getToken() {
        Context context = ContextUtils.getContext();
        String account = context.getSharedPreferences(ACCOUNT_PREF_NAME, Context.MODE_PRIVATE)
                .getString(ACCOUNT_PREF_KEY_CURRENT, "");
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        return UserModel.getUser(context.getContentResolver(), account).getCToken();
    }

    /**
     * "http(s)://ip:port" of the server set in the common preferences.
     */
    public static String getCurrentHost(Context context) {
        Preferences prefs = Preferences.getCommon(context);
        return StringUtil.getServerUri(prefs.getString("server_https", ""),
                prefs.getString("server_ip", ""), prefs.getString("server_port", ""));
    }

    /**
     * The url with the parameters as a query string (values URL-encoded); the current token is
     * added as "token" unless params hold one.
     */
    public static String buildHttpGetUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(sep).append(Encode.encode(entry.getKey())).append('=')
                        .append(entry.getValue() == null ? "" : Encode.encode(entry.getValue()));
                sep = '&';
            }
        }
        if (params == null || !params.containsKey(TOKEN)) {
            String token = getToken();
            if (!TextUtils.isEmpty(token)) {
                sb.append(sep).append(TOKEN).append('=').append(Encode.encode(token));
            }
        }
        return sb.toString();
    }

    /**
     * Adds the parameters of a query string ("a=1&b=2&a=3") to map; a name given several times
     * gets all its values.
     */
    public static void parseParameters(Map<String, String[]> map, String query, String encoding) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), encoding);
            String[] old = map.get(name);
            List<String> values = old == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(old));
            values.add(value);
            map.put(name, values.toArray(new String[values.size()]));
        }
    }

    private static String decode(String text, String encoding) {
        try {
            return URLDecoder.decode(text, encoding);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
