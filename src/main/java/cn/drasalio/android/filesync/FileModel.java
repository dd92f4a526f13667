/*
 * Maps one row of the sc_file table to and from FileInfo objects on top of AbsData. BUILDER
 * supplies the CREATE TABLE columns, and the static type sets group every column by value type for
 * AbsData. The two constructors fill a model either from a query Cursor or from a FileInfo, and
 * update overwrites the same fields later. The file, parent and v_file URIs are built once under
 * DrasalioProvider's content URI, and generateNotifyUri narrows the v_file URI to a group and a
 * file.
 */
package cn.drasalio.android.filesync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.drasalio.android.AbsData;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

import java.util.HashSet;

public class FileModel extends AbsData {
    public static final String ATTR = "attr";
    public static final String CONTENT_NAME = "file";
    public static final String CONTENT_PARENT = "parent";
    public static final String CONTENT_VFILE = "v_file";
    public static final String CREATOR = "creator";
    public static final String CTIME = "ctime";
    public static final String C_CTIME = "c_ctime";
    public static final String C_MTIME = "c_mtime";
    public static final String EDITOR = "editor";
    public static final String EXATTR = "exattr";
    public static final String FID = "fid";
    public static final String GID = "gid";
    public static final String G_NAME = "g_name";
    public static final String LOCKER = "locker";
    public static final String LOCKER_NAME = "locker_name";
    public static final int MAX_DEPTH = 127;
    public static final String MTIME = "mtime";
    public static final String NAME = "name";
    public static final String PARENT = "parent";
    public static final String PATH = "path";
    public static final String RIGHT = "right";
    public static final String SIZE = "size";
    public static final String S_MTIME = "s_mtime";
    public static final String TABLE_NAME = "sc_file";
    public static final String VERSION = "version";
    /**
     * Column names grouped by value type. The static block at the end of the class fills them
     * during class initialization, before any constructor can run, and both constructors pass the
     * same four sets to AbsData.
     */
    private static final HashSet<String> COLUMNS_BOOL = new HashSet<>();
    private static final HashSet<String> COLUMNS_INT = new HashSet<>();
    private static final HashSet<String> COLUMNS_LONG = new HashSet<>();
    private static final HashSet<String> COLUMNS_STR = new HashSet<>();
    /**
     * Schema for sc_file: fid is NOT NULL, defaults to 0 and is UNIQUE, so the table holds at most
     * one row per fid. The SQL fragment lists only the columns and is passed to
     * SQLUtility.createTable together with the table name.
     */
    static final DatabaseHelper.DBBuilder BUILDER = new DatabaseHelper.AbsDBBuilder(TABLE_NAME) {
        @Override
        public void createTable(Context context, SQLiteDatabase db) {
            StringBuilder sqlCreateDB = new StringBuilder();
            sqlCreateDB.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sqlCreateDB.append("fid").append(" LONG NOT NULL DEFAULT 0 UNIQUE, ");
            sqlCreateDB.append("gid").append(" LONG NOT NULL DEFAULT 0, ");
            sqlCreateDB.append(FileModel.PARENT).append(" LONG NOT NULL, ");
            sqlCreateDB.append("name").append(" TEXT NOT NULL, ");
            sqlCreateDB.append("exattr").append(" TEXT, ");
            sqlCreateDB.append("attr").append(" INTEGER NOT NULL DEFAULT 0, ");
            sqlCreateDB.append("size").append(" LONG, ");
            sqlCreateDB.append("ctime").append(" LONG, ");
            sqlCreateDB.append("mtime").append(" LONG, ");
            sqlCreateDB.append("c_ctime").append(" LONG, ");
            sqlCreateDB.append("c_mtime").append(" LONG, ");
            sqlCreateDB.append("s_mtime").append(" LONG, ");
            sqlCreateDB.append("creator").append(" TEXT, ");
            sqlCreateDB.append("editor").append(" TEXT, ");
            sqlCreateDB.append("version").append(" LONG, ");
            sqlCreateDB.append("right").append(" LONG, ");
            sqlCreateDB.append(FileModel.LOCKER).append(" INTEGER, ");
            sqlCreateDB.append(FileModel.LOCKER_NAME).append(" TEXT, ");
            // The last column has no trailing comma, so any column added after g_name needs a
            // comma placed before it.
            sqlCreateDB.append(FileModel.PATH).append(" TEXT ,").append(FileModel.G_NAME).append(" TEXT ");
            SQLUtility.createTable(db, FileModel.TABLE_NAME, sqlCreateDB.toString());
        }
    };
    /**
     * Each cached URI is built on the first call to its getter and reused after that.
     */
    private static Uri sContentUri = null;
    private static Uri sFidUri = null;
    private static Uri sVFileUri = null;

    /**
     * Starts from v_file, appends gid when it is non-null and at least 0, and then appends fid
     * when fid also qualifies; fid is ignored unless gid qualifies. For example, gid 5 and fid 9
     * give v_file/5/9, gid 5 and fid -1 give v_file/5, and a null gid with fid 9 gives plain
     * v_file.
     */
    static Uri generateNotifyUri(Long gid, Long fid) {
        Uri.Builder builder = getVFileUri().buildUpon();
        if (gid != null && gid.longValue() >= 0) {
            builder = ContentUris.appendId(builder, gid.longValue());
            if (fid != null && fid.longValue() >= 0) {
                return ContentUris.appendId(builder, fid.longValue()).build();
            }
            return builder.build();
        }
        return builder.build();
    }

    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(DrasalioProvider.getContentUri(), "file");
        }
        return sContentUri;
    }

    public static Uri getFidUri() {
        if (sFidUri == null) {
            sFidUri = Uri.withAppendedPath(DrasalioProvider.getContentUri(), "parent");
        }
        return sFidUri;
    }

    public static Uri getVFileUri() {
        if (sVFileUri == null) {
            sVFileUri = Uri.withAppendedPath(DrasalioProvider.getContentUri(), "v_file");
        }
        return sVFileUri;
    }

    /**
     * Builds a model from the row the cursor points at, passing the four type sets along with it.
     */
    public FileModel(Cursor cursor) {
        super(cursor, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
    }

    /**
     * Copies each column listed in the type sets except _id from fileInfo, so a new model carries
     * no row id.
     */
    public FileModel(ContentResolver cr, FileInfo fileInfo) {
        super(COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
        setLong("gid", fileInfo.gid);
        setLong("fid", fileInfo.fid);
        setLong(PARENT, fileInfo.parent);
        setString("name", fileInfo.name);
        setInt("attr", fileInfo.attr);
        setLong(SIZE, fileInfo.size);
        setLong("ctime", fileInfo.c_ctime);
        setLong("mtime", fileInfo.c_mtime);
        setLong(S_MTIME, fileInfo.s_mtime);
        setLong(C_CTIME, fileInfo.c_ctime);
        setLong(C_MTIME, fileInfo.c_mtime);
        setLong("right", fileInfo.right);
        setString("creator", fileInfo.creator);
        setString("editor", fileInfo.editor);
        setLong(VERSION, fileInfo.version);
        setString(EXATTR, fileInfo.exattr);
        setInt(LOCKER, fileInfo.locker);
        setString(LOCKER_NAME, fileInfo.lockerName);
        setString(PATH, fileInfo.path);
        setString(G_NAME, fileInfo.gName);
    }

    /**
     * Overwrites the same fields as the FileInfo constructor on an existing model, including fid
     * and gid, and leaves _id as it was.
     */
    public void update(FileInfo fileInfo) {
        setLong("fid", fileInfo.fid);
        setLong("gid", fileInfo.gid);
        setLong(PARENT, fileInfo.parent);
        setString("name", fileInfo.name);
        setInt("attr", fileInfo.attr);
        setLong(SIZE, fileInfo.size);
        setLong("ctime", fileInfo.c_ctime);
        setLong("mtime", fileInfo.c_mtime);
        setLong(C_CTIME, fileInfo.c_ctime);
        setLong(C_MTIME, fileInfo.c_mtime);
        setLong(S_MTIME, fileInfo.s_mtime);
        setLong("right", fileInfo.right);
        setString("creator", fileInfo.creator);
        setString("editor", fileInfo.editor);
        setLong(VERSION, fileInfo.version);
        setString(EXATTR, fileInfo.exattr);
        setInt(LOCKER, fileInfo.locker);
        setString(LOCKER_NAME, fileInfo.lockerName);
        setString(PATH, fileInfo.path);
        setString(G_NAME, fileInfo.gName);
    }

    /**
     * AbsData is given the file URI, not the parent or v_file URI.
     */
    @Override
    protected Uri getBaseUri() {
        return getContentUri();
    }

    public String getName() {
        return getString("name");
    }

    /**
     * Each getter must use the accessor that matches its column's type set, for example getLong
     * for parent and getString for name.
     */
    public long getParent() {
        return getLong(PARENT);
    }

    public long getFid() {
        return getLong("fid");
    }

    public long getGid() {
        return getLong("gid");
    }

    public long getRight() {
        return getLong("right");
    }

    public String getLockerName() {
        return getString(LOCKER_NAME);
    }

    public String getGName() {
        return getString(G_NAME);
    }

    public String getPath() {
        return getString(PATH);
    }

    static {
        // Each column goes into one set: _id, attr and locker are ints, and the other numeric
        // columns are longs. _id is listed here but is never set from a FileInfo.
        COLUMNS_INT.add("_id");
        COLUMNS_LONG.add("gid");
        COLUMNS_LONG.add("fid");
        COLUMNS_LONG.add(PARENT);
        COLUMNS_INT.add("attr");
        COLUMNS_STR.add("name");
        COLUMNS_LONG.add(SIZE);
        COLUMNS_LONG.add("ctime");
        COLUMNS_LONG.add("mtime");
        COLUMNS_LONG.add(S_MTIME);
        COLUMNS_LONG.add(C_CTIME);
        COLUMNS_LONG.add(C_MTIME);
        COLUMNS_LONG.add("right");
        COLUMNS_STR.add("creator");
        COLUMNS_STR.add("editor");
        COLUMNS_LONG.add(VERSION);
        COLUMNS_STR.add(EXATTR);
        COLUMNS_INT.add(LOCKER);
        COLUMNS_STR.add(LOCKER_NAME);
        COLUMNS_STR.add(PATH);
        COLUMNS_STR.add(G_NAME);
    }
}
