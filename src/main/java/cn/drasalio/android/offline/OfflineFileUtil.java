/*
 * Resolves offline files, whose on-disk names are numeric file ids, back to their real names by
 * querying the transfer content provider. getOfflineFileName takes the newest transfer row whose
 * fid matches and whose status is one of two codes. createSendFileFromOfflineFile uses that name
 * to make a correctly named copy in the user's temp folder for sending. getOfflineFileSMtime runs
 * the same query but reads s_mtime.
 */
package cn.drasalio.android.offline;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.util.PathUtil;
import cn.drasalio.android.utils.FileUtils;

import com.jalnedex.R;

import java.io.File;

/**
 * 离线文件工具类
 */
public class OfflineFileUtil {
    private static final String TAG = "LocalFileHelper";

    /**
     * Returns the offline file itself when its name already equals the resolved name, ignoring
     * case; otherwise it returns a file with the resolved name under the temp root for userid. For
     * example, offline file "12345" resolved to "report.pdf" gives report.pdf in the temp root. If
     * the copy fails, a toast is shown and null is returned.
     */
    public static File createSendFileFromOfflineFile(BasicActivity activityContext,
                                                     File offlineFile, String userid) {
        String shortName = getOfflineFileName(activityContext, offlineFile);
        File sendFile;

        if (shortName.equalsIgnoreCase(offlineFile.getName())) {
            sendFile = offlineFile;
        } else {
            String cachePath = PathUtil.getInstance().getTempRootPath(userid);
            sendFile = new File(cachePath, shortName);
        }

        // An earlier copy with the same name is reused without copying again.
        if (sendFile.exists()) {
            return sendFile;
        }

        boolean conv = FileUtils.copyFiles(new File(offlineFile.getAbsolutePath()), sendFile);
        if (!conv) {
            sendFile = null;
            activityContext.showMsgToast(activityContext.getString(R.string.send_file_error));
            Log.i(TAG, "copy failed");
        }
        return sendFile;
    }

    /**
     * Falls back to the file's own name when the name is not all digits, when it does not parse as
     * a long, when the query gives no cursor, or when no row matches.
     */
    public static String getOfflineFileName(Context context, File localFile) {
        if (!TextUtils.isDigitsOnly(localFile.getName())) {
            Log.w(TAG, "this file name can not parse to long value " + localFile.getName());
            return localFile.getName();
        }

        String[] columns = new String[]{"file_name"};
        StringBuilder selection = new StringBuilder();
        long serFileId;

        try {
            // Parsing is still needed after the digit check, because a digit string can exceed the
            // long range (twenty nines, for example) and an empty name passes the check.
            serFileId = Long.parseLong(localFile.getName());
        } catch (Exception e) {
            Log.e(TAG, "this file name can not parse to long value ", e);
            return localFile.getName();
        }

        // The id is a parsed long, so building the selection by concatenation needs no quoting.
        selection.append("fid").append(" = ").append(serFileId);
        selection.append(" and ");
        selection.append("status").append(" in (").append(1404)
                .append(" , ").append(1406).append(")");

        // Sorting by s_mtime DESC puts the most recent matching transfer in the first row, and
        // only that row is read.
        Cursor cursor = context.getContentResolver().query(TransModel.getContentUri(), columns,
                selection.toString(), null, "s_mtime DESC");
        if (cursor == null)
            return localFile.getName();

        int indexOfName = cursor.getColumnIndexOrThrow("file_name");
        Log.i(TAG, "indexOfName = " + indexOfName);
        Log.i(TAG, "count = " + cursor.getCount());
        String localFileName = null;
        if (cursor.moveToFirst()) {
            localFileName = cursor.getString(indexOfName);
        }
        cursor.close();

        Log.i(TAG, "localFileName = " + localFileName);
        if (localFileName == null)
            return localFile.getName();

        return localFileName;
    }

    /**
     * Returns the s_mtime of the newest matching transfer row for fid, or -1 when the cursor is
     * null or empty.
     */
    public static long getOfflineFileSMtime(Context context, long fid) {
        String[] columns = new String[]{"s_mtime"};
        StringBuilder selection = new StringBuilder();
        selection.append("fid").append(" = ").append(fid);
        selection.append(" and ");
        selection.append("status").append(" in (").append(1404)
                .append(" , ").append(1406).append(")");

        Cursor cursor = context.getContentResolver().query(TransModel.getContentUri(), columns,
                selection.toString(), null, "s_mtime DESC");
        long s_mtime = -1;
        if (cursor != null) {
            int indexOfName = cursor.getColumnIndexOrThrow("s_mtime");
            if (cursor.moveToFirst()) {
                s_mtime = cursor.getLong(indexOfName);
            }
            cursor.close();
        }
        return s_mtime;
    }

}
