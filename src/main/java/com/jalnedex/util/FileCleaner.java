/*
 * Deletes the file named file inside safeboxPath, joining them with the platform separator.
 */
package com.jalnedex.util;

import android.content.Context;

import java.io.File;

public class FileCleaner {

    public static void deleteFileIn(Context ctx, String type, String safeboxPath, String file) {
        File tobeDelete = new File(safeboxPath + File.separator + file);
        FileUtil2.deleteFile(tobeDelete, false);
    }
}
