package cn.drasalio.android.util;

import android.webkit.MimeTypeMap;

/**
 * MIME types of file extensions.
 */
public class MimeUtils {

    /**
     * @return the MIME type of the extension (without dot, any case), or null when unknown
     */
    public static String guessMimeTypeFromExtension(String extension) {
        if (extension == null || extension.length() == 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
