/*
 * Static helpers for Android code. One closes an input stream, ignoring null and printing any
 * close failure instead of throwing. The other reads a URI query parameter as an int, returning
 * the caller's default when it is absent or not a plain number.
 */
package cn.drasalio.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import cn.drasalio.android.log.Log;

import java.io.InputStream;

public class UriUtility {

    private static final String LOG_TAG = "UriUtility";

    public static void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getIntQueryParameter(Uri uri, String name, int defaultValue) {
        String paramValue = uri.getQueryParameter(name);
        // Only unsigned digit strings get parsed, so "-5" returns the default. Digits past int
        // range, such as "99999999999", still throw below and are logged.
        if (!TextUtils.isEmpty(paramValue) && TextUtils.isDigitsOnly(paramValue)) {
            try {
                defaultValue = Integer.parseInt(paramValue);
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "The value of "+name+" is not a int number. Uri="+uri, e);
            }
        }

        return defaultValue;
    }
}
