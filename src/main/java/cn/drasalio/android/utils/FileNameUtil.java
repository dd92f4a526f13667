package cn.drasalio.android.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Parts of file names and paths.
 */
public class FileNameUtil {

    /** MIME types counted as documents. */
    public static final Set<String> sDocMimeTypesSet = new HashSet<String>(Arrays.asList(
            "text/plain",
            "text/html",
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/rtf",
            "application/vnd.oasis.opendocument.text",
            "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.oasis.opendocument.presentation",
            "application/wps-office.wps",
            "application/wps-office.et",
            "application/wps-office.dps"));

    /**
     * The extension without the dot ("" when the name has none).
     */
    public static String getExtFromFilename(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        if (dot < 0 || dot < filename.lastIndexOf('/')) {
            return "";
        }
        return filename.substring(dot + 1);
    }

    /**
     * The name without its extension.
     */
    public static String getNameFromFilename(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        if (dot <= 0 || dot < filename.lastIndexOf('/')) {
            return filename;
        }
        return filename.substring(0, dot);
    }

    /**
     * The last part of a path.
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }
}
