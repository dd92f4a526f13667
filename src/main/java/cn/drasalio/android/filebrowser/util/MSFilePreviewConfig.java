/*
 * Loads the file preview settings from the server, or from a bundled copy when the request fails
 * or the reply lacks them, and saves them in common preferences. initConfig requests HOST plus the
 * config path; its callback picks a "file_preview" object and hands it to saveFilePreviewConfig.
 * That method chooses the section for the app's version, or the "*" section, and saves its
 * supported types and open modes as JSON strings. getSupportedPreviewModes and
 * isFileTypeSupportPreview parse those strings on each call. Preferences are the only state shared
 * between saving and reading, so both readers return null or false until a config has been saved.
 */
package cn.drasalio.android.filebrowser.util;

import android.content.Context;
import android.text.TextUtils;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.config.ConfigHelper;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.ContextUtils;
import cn.drasalio.android.utils.Preferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.DrasalioRemoteClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;

public class MSFilePreviewConfig {
    //预览模式
    public static final String MODE_WPS = "wps";
    /**
     * FilePreviewHelper offers this mode only to files with the preview right; other modes need
     * the download right.
     */
    public static final String MODE_WEBDOC = "owa";
    public static final String MODE_PDF_VIEWER = "pdf_viewer";
    public static final String MODE_TXT_VIEWER = "txt_viewer";
    public static final String MODE_OTHER = "other";
    /**
     * Appended directly to the HOST given to initConfig.
     */
    public static final String MOBILE_CONFIG_URL = "/res/config/mobile_config.json";
    public static final String MOBILE_CONFIG = "mobile_config.json";
    private static final String TAG = "MSFilePreviewConfig";
    /**
     * Key of the section used when the config has no section for the app's version.
     */
    private static final String GENERAL_SYMBOL = "*";
    /**
     * Used both as a key inside a config section and as the preference key the value is saved
     * under.
     */
    private static final String SUPPORTED_TYPES_PREF_KEY = "supported_types";
    /**
     * Same dual use as SUPPORTED_TYPES_PREF_KEY, for the list of open modes.
     */
    private static final String OPEN_MODE_PREF_KEY = "open_modes";

    /**
     * Returns the "file_preview" object of the bundled config read through ConfigHelper.
     */
    private static JSONObject getDefaultConfig(Context context) {
        String mobile_config = MOBILE_CONFIG;
        try {
            mobile_config = ConfigHelper.getConfigContent(context, MOBILE_CONFIG);
            Log.i(TAG, "configString=" + mobile_config);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject config = JSON.parseObject(mobile_config);
        return config.getJSONObject("file_preview");
    }

    /**
     * Parses a new array on each call; null when preferences are unavailable or nothing has been
     * saved.
     */
    public static JSONArray getSupportedPreviewModes() {
        Preferences prefs =
                Preferences.getCommon(BasicApplication.getInstance().getApplicationContext());
        if (prefs != null) {
            String str = prefs.getString(OPEN_MODE_PREF_KEY, null);
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            return JSON.parseArray(str);
        }
        return null;
    }

    /**
     * Returns at once; the config is saved later, from the request's callback.
     */
    public static void initConfig(String HOST) {
        Log.i(TAG, "initConfig");
        final Context context = BasicApplication.getInstance().getApplicationContext();
        String url = HOST + MOBILE_CONFIG_URL;
        OkHttpUtils
                .get()
                .url(url)
                .headers(DrasalioRemoteClient.COMMON_HEADERS)
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e(TAG, "meet VolleyError when filePreviewConfig", e);
                                // A failed request falls back to the bundled config.
                                saveFilePreviewConfig(getDefaultConfig(context));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                JSONObject filePreviewOb;
                                try {
                                    JSONObject reply = JSON.parseObject(response);
                                    Log.i(TAG, response);
                                    // A reply without "file_preview" gives null here, so the
                                    // bundled copy is used instead.
                                    filePreviewOb = reply.getJSONObject("file_preview");
                                    if (filePreviewOb == null) {
                                        filePreviewOb = getDefaultConfig(context);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "meet exception when filePreviewConfig", e);
                                    filePreviewOb = getDefaultConfig(context);
                                }
                                saveFilePreviewConfig(filePreviewOb);
                            }
                        });
    }

    /**
     * Uses the list's contains, so the match is exact and case-sensitive: "PDF" matches only if
     * "PDF" itself is listed.
     */
    public static boolean isFileTypeSupportPreview(String ext) {
        Preferences prefs =
                Preferences.getCommon(BasicApplication.getInstance().getApplicationContext());
        if (prefs != null) {
            String str = prefs.getString(SUPPORTED_TYPES_PREF_KEY, null);
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            JSONArray array = JSON.parseArray(str);
            return array.contains(ext);
        }
        return false;
    }

    /**
     * Selects one section of the file_preview object and saves its two lists; the previous
     * preferences stay unchanged when nothing suitable is found.
     */
    private static void saveFilePreviewConfig(JSONObject obj) {
        JSONObject realConfig = new JSONObject();
        //获取当前的版本
        String MAIN_VERSION_CODE = ContextUtils.getAppVersionName();
        // Drops the last dot-separated part of the version name, e.g. "3.2.1" becomes "3.2", so
        // sections are keyed by that shorter form.
        String VERSION_CODE =
                MAIN_VERSION_CODE.substring(0, MAIN_VERSION_CODE.lastIndexOf("."));
        // An exact version section wins over "*"; with neither, realConfig stays empty, both
        // arrays come back null and nothing is saved.
        if (obj.containsKey(VERSION_CODE)) {
            realConfig = obj.getJSONObject(VERSION_CODE);
        } else if (obj.containsKey(GENERAL_SYMBOL)) {
            realConfig = obj.getJSONObject(GENERAL_SYMBOL);
        }
        //支持预览的文件类型
        JSONArray mSupportedPreviewFileTypes = realConfig.getJSONArray(SUPPORTED_TYPES_PREF_KEY);
        //模式
        JSONArray mSupportedPreviewModes = realConfig.getJSONArray(OPEN_MODE_PREF_KEY);
        Preferences prefs =
                Preferences.getCommon(
                        BasicApplication.getInstance().getApplicationContext());
        // Both lists must be present, so types and modes are always saved together from the same
        // section.
        if (mSupportedPreviewFileTypes != null && mSupportedPreviewModes != null) {
            if (prefs != null) {
                prefs.edit()
                        .putString(SUPPORTED_TYPES_PREF_KEY, mSupportedPreviewFileTypes.toJSONString())
                        .putString(OPEN_MODE_PREF_KEY, mSupportedPreviewModes.toJSONString())
                        .apply();
            }
            Log.i(
                    TAG,
                    "mSupportedPreviewFileTypes=" + mSupportedPreviewFileTypes.toJSONString());
            Log.i(TAG, "mSupportedPreviewModes=" + mSupportedPreviewModes.toJSONString());
        }
    }
}
