/*
 * Returns the detected charset of a buffer, or null, using a new detector and CharsetDetector on
 * each call.
 */
package cn.drasalio.android.util;

import org.mozilla.intl.chardet.nsDetector;

public class CharsetUtil {
    public static String getCharset(byte[] buf) {
        return new CharsetDetector().geestFileEncoding(buf, new nsDetector());
    }
}
