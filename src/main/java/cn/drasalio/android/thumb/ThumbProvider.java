/*
 * Handles delete and update requests for the thumbnail table and keeps the cached image files on
 * disk in step with the rows. Before rows are deleted it reads their file paths, and it removes
 * those files only if the delete removed at least one row. On an update of a single item that
 * changes the path, it removes the file at the old path once the update touches exactly one row.
 */
package cn.drasalio.android.thumb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import cn.drasalio.android.SimpleProvider;
import cn.drasalio.android.DrasalioProvider;

import java.io.File;
import java.util.LinkedList;

public class ThumbProvider extends SimpleProvider<DrasalioProvider> {

    public ThumbProvider(DrasalioProvider cp, String name) {
        super(cp, name, ThumbModel.class);
    }

    public int delete(SQLiteDatabase db, int matchId, Uri uri, String selection,
                      String[] selectionArgs) {
        // The paths must be read before the rows are deleted, since afterwards the query would
        // find nothing.
        LinkedList<String> paths = new LinkedList<>();
        Cursor cursor = query(db, matchId, uri, null, selection, selectionArgs, null);
        int column = cursor.getColumnIndexOrThrow("path");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            paths.add(cursor.getString(column));
            cursor.moveToNext();
        }
        cursor.close();
        int count = super.delete(db, matchId, uri, selection, selectionArgs);
        // Files are removed only after the database delete reports rows, so a failed or empty
        // delete leaves files untouched; empty or null paths are skipped.
        if (count > 0) {
            for (String path : paths) {
                if (!TextUtils.isEmpty(path)) {
                    new File(path).delete();
                }
            }
        }
        return count;
    }

    @Override
    public int update(SQLiteDatabase db, int matchId, Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        // Stays null unless a path is being set on a single item, which makes the later file
        // deletion impossible for other updates.
        String oldPath = null;
        String newPath = values.getAsString("path");
        boolean hasPath = values.containsKey("path");
        if (hasPath && matchId == MATCH_ITEM) {
            Cursor cursor = query(db, matchId, uri, null, selection, selectionArgs, null);

            if (cursor.moveToFirst()) {
                oldPath = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            }
            cursor.close();
        }
        int count = super.update(db, matchId, uri, values, selection, selectionArgs);
        // Requires exactly one updated row and a non-empty old path that differs from the new one;
        // setting the path to null also deletes the old file.
        if (count == 1 && !TextUtils.equals(oldPath, newPath) && !TextUtils.isEmpty(oldPath)) {
            new File(oldPath).delete();
        }
        return count;
    }
}
