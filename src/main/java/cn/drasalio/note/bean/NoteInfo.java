package cn.drasalio.note.bean;

import android.database.Cursor;
import android.provider.BaseColumns;

import cn.drasalio.android.trans.NoteModel;

/**
 * One row of the note table (NoteModel): the local file of the note, its path in the cloud once
 * uploaded, the account it belongs to and its kind (photo, voice, text). Two notes are equal when
 * they are the same row.
 */
public class NoteInfo {
    public long id;
    public String lpath;
    public String rpath;
    public String account;
    public String notetype;
    public int transtate;

    public NoteInfo() {
    }

    /**
     * Reads the row the cursor stands on.
     */
    public NoteInfo(Cursor cursor) {
        id = getLong(cursor, BaseColumns._ID);
        lpath = getString(cursor, NoteModel.LPATH);
        rpath = getString(cursor, NoteModel.RPATH);
        account = getString(cursor, NoteModel.ACCOUNT);
        notetype = getString(cursor, NoteModel.NOTETYPE);
        transtate = (int) getLong(cursor, NoteModel.TRANSTATE);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoteInfo)) {
            return false;
        }
        NoteInfo other = (NoteInfo) o;
        if (id > 0 || other.id > 0) {
            return id == other.id;
        }
        return lpath == null ? other.lpath == null : lpath.equals(other.lpath);
    }

    @Override
    public int hashCode() {
        return id > 0 ? (int) (id ^ (id >>> 32)) : (lpath == null ? 0 : lpath.hashCode());
    }

    @Override
    public String toString() {
        return "NoteInfo{id=" + id + ", lpath=" + lpath + ", rpath=" + rpath + ", account=" + account
                + ", notetype=" + notetype + "}";
    }
}
