/*
 * Reads file and group rows from the content provider and wraps the first matching row in a
 * FileModel or GroupModel. File queries use FileReq.generateUri; one group lookup appends the gid
 * to GroupModel's content URI and the other uses FileReq with the browser's group type. The
 * overloads that take a FileBrowserBasicActivity use its current directory gid and parent instead
 * of taking them as arguments. getFileRemotePath climbs parent links one query at a time to build
 * a slash-separated path.
 */
package cn.drasalio.android.filebrowser.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.drasalio.android.FileReq;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.group.GroupModel;

public class ModelHelper {

    /**
     * Null when the query returns no row.
     */
    public static FileModel getFileModelByFid(
            Context context, long gid, long parent, Long fid) {
        Uri uri =
                FileReq.generateUri(
                        gid, fid, parent, 0, 0, 1, FileReq.ActionRule.NOT_DO, false);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            FileModel tmp = new FileModel(cursor);
            cursor.close();
            return tmp;
        }
        return null;
    }

    /**
     * The gid and parent come from FileBrowserBasicActivity's current-directory fields, so the
     * result depends on the directory being browsed.
     */
    public static FileModel getFileModelByFid(FileBrowserBasicActivity fileBrowserBasicActivity, Long fid) {
        Uri uri =
                FileReq.generateUri(
                        FileBrowserBasicActivity.mCurrentDirGid, fid, FileBrowserBasicActivity.mCurrentDirParent, 0, 0, 1, FileReq.ActionRule.NOT_DO, false);
        Cursor cursor = fileBrowserBasicActivity.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            FileModel file = new FileModel(cursor);
            cursor.close();
            return file;
        }
        return null;
    }

    /**
     * Prefixes parent names to preName until the top is reached. Example: for c in b in a, with a
     * at the top, a call with c's id and "c" gives "b/c", then "a/b/c", then stops at a, whose
     * parent is 0.
     */
    public static String getFileRemotePath(FileBrowserBasicActivity fileBrowserBasicActivity, Long fid, String preName) {
        FileModel file = getFileModelByFid(fileBrowserBasicActivity, fid);
        if (file == null) {
            return preName;
        }

        long parent = file.getParent();
        // A parent of 0 marks a top-level file and ends the recursion; a fid with no row also
        // returns preName unchanged.
        if (parent == 0) {
            return preName;
        }
        FileModel parentFile = getFileModelByFid(fileBrowserBasicActivity, Long.valueOf(parent));
        // A parent that cannot be found makes the whole result "", not a partial path.
        if (parentFile == null) {
            return "";
        }
        preName = parentFile.getName() + "/" + preName;
        return getFileRemotePath(fileBrowserBasicActivity, Long.valueOf(parent), preName);
    }

    /**
     * The gid is added as the last path segment of the group content URI.
     */
    public static GroupModel getGroupByGid(Context context, long gid) {
        Uri uri =
                Uri.withAppendedPath(GroupModel.getContentUri(), "" + gid);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            GroupModel tmp = new GroupModel(cursor);
            cursor.close();
            return tmp;
        }
        return null;
    }

    public static GroupModel getGroupModelByGid(FileBrowserBasicActivity fileBrowserBasicActivity, Long gid) {
        Uri uri =
                FileReq.generateUri(
                        0, gid, 0, 0, 0, 2, FileReq.ActionRule.NOT_DO, false, fileBrowserBasicActivity.mCurrentGroupType);
        Cursor cursor = fileBrowserBasicActivity.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            GroupModel tmp = new GroupModel(cursor);
            cursor.close();
            return tmp;
        }
        return null;
    }

    /**
     * Returns "" when no group row exists for gid.
     */
    public static String getGroupNameByGid(FileBrowserBasicActivity fileBrowserBasicActivity, Long gid) {
        GroupModel group = getGroupModelByGid(fileBrowserBasicActivity, gid);
        if (group != null) {
            return group.getName();
        }
        return "";
    }
}
