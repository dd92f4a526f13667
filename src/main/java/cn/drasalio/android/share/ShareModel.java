/*
 * Maps a share record onto the sc_share SQLite table through AbsData's typed column access. The
 * static block sorts each column name into a per-type set before the AbsData constructors receive
 * those sets. It also defines BUILDER, whose createTable lays out the same columns for
 * DatabaseHelper. Rows come in either from a Cursor or from a ShareInfo2, whose fields the second
 * constructor and update copy with the same mapping. getBaseUri ties the model to the "share" path
 * under DrasalioProvider's content URI.
 */
package cn.drasalio.android.share;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.drasalio.android.AbsData;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

import com.drasalio.client.model.ShareInfo2;

import java.util.HashSet;

class ShareModel extends AbsData {

	public static final String CONTENT_NAME = "share";
	
	public static final String UID = "uid";
	public static final String GID = "gid";
	public static final String FID = "fid";
	public static final String PARENT = "parent";
	public static final String SHAREID = "shareId";
	public static final String NAME = "name";
	public static final String AUTH = "auth";
	public static final String DLCNT = "dlCnt";
	public static final String VIEWCNT = "viewCnt";
	public static final String SAVECNT = "saveCnt";
	public static final String PREVIEWONLY = "previewOnly";
	public static final String CTIME = "ctime";
	
	static final String TABLE_NAME = "sc_share";
    static final DatabaseHelper.DBBuilder BUILDER;
    
    /**
     * Each column name sits in exactly one set, chosen by its Java type, and the sets are handed
     * to AbsData so that each column is read and written with the matching accessor. COLUMNS_BOOL
     * stays empty, so no column is treated as boolean.
     */
    protected static final HashSet<String> COLUMNS_STR = new HashSet<String>();
    protected static final HashSet<String> COLUMNS_INT = new HashSet<String>();
    protected static final HashSet<String> COLUMNS_LONG = new HashSet<String>();
    protected static final HashSet<String> COLUMNS_BOOL = new HashSet<String>();

    private static Uri sContentUri = null;
    
    static {
    	COLUMNS_INT.add(BaseColumns._ID);
    	COLUMNS_LONG.add(UID);
    	COLUMNS_LONG.add(GID);
    	COLUMNS_LONG.add(FID);
    	COLUMNS_LONG.add(PARENT);
    	COLUMNS_STR.add(SHAREID);
    	COLUMNS_STR.add(NAME);
    	COLUMNS_STR.add(AUTH);
    	COLUMNS_INT.add(DLCNT);
    	COLUMNS_INT.add(VIEWCNT);
    	COLUMNS_INT.add(SAVECNT);
    	COLUMNS_INT.add(PREVIEWONLY);
    	COLUMNS_LONG.add(CTIME);
    	
        // The schema matches the column sets above. uid, gid, fid and parent are LONG NOT NULL
        // DEFAULT 0, while ctime is LONG NOT NULL with no default. The three text columns are NOT
        // NULL, and the three counters and previewOnly may be null.
        BUILDER = new DatabaseHelper.AbsDBBuilder(TABLE_NAME) {

			@Override
			public void createTable(Context context, SQLiteDatabase db) {
		        StringBuilder sb = new StringBuilder();
		        sb.append(BaseColumns._ID)
		        	.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		        sb.append(UID).append(" LONG NOT NULL DEFAULT 0, ");
		        sb.append(GID).append(" LONG NOT NULL DEFAULT 0, ");
		        sb.append(FID).append(" LONG NOT NULL DEFAULT 0, ");
		        sb.append(PARENT).append(" LONG NOT NULL DEFAULT 0, ");
		        sb.append(SHAREID).append(" TEXT NOT NULL, ");
		        sb.append(NAME).append(" TEXT NOT NULL, ");
		        sb.append(AUTH).append(" TEXT NOT NULL, ");
		        sb.append(DLCNT).append(" INTEGER  , ");
		        sb.append(SAVECNT).append(" INTEGER  , ");
		        sb.append(VIEWCNT).append(" INTEGER  , ");
		        sb.append(PREVIEWONLY).append(" INTEGER , ");
		        sb.append(CTIME).append(" LONG NOT NULL ");
		        
                SQLUtility.createTable(db, TABLE_NAME, sb.toString());
    		}
    	};
    }
    
    /**
     * Built once on first use and cached; assumes DrasalioProvider's content URI is fixed by then.
     */
    static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(DrasalioProvider.getContentUri(), CONTENT_NAME);
        }
        return sContentUri;
    }        
    
	public ShareModel(Cursor c) {
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}
	
	/**
	 * Builds an unsaved row from a server-side share. The auth object is flattened to a string
	 * with dump() because the auth column is TEXT NOT NULL.
	 */
	ShareModel(ContentResolver cr, ShareInfo2 share ) {
		super(COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
		setLong(UID, share.ownerId);
		setLong(GID, share.groupId);
		setLong(FID, share.fileId);
		setLong(PARENT, share.modifyTime);
		setString(SHAREID, share.shareId);
		setString(NAME, share.fileName);
		setString(AUTH, share.auth.dump());
		setInt(DLCNT, share.downloadCount);
		setInt(VIEWCNT, share.viewCount);
		setInt(SAVECNT, share.saveCount);
		setInt(PREVIEWONLY, share.mode);
		setLong(CTIME, share.createTime);
	}
	
	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}
	
	/**
	 * Overwrites every stored column with the given share's values, using the same mapping as the
	 * ShareInfo2 constructor, so both must change together when a column is added.
	 */
	void update(ShareInfo2 share) {
		setLong(UID, share.ownerId);
		setLong(GID, share.groupId);
		setLong(FID, share.fileId);
		setLong(PARENT, share.modifyTime);
		setString(SHAREID, share.shareId);
		setString(NAME, share.fileName);
		setString(AUTH, share.auth.dump());
		setInt(DLCNT, share.downloadCount);
		setInt(VIEWCNT, share.viewCount);
		setInt(SAVECNT, share.saveCount);
		setInt(PREVIEWONLY, share.mode);
		setLong(CTIME, share.createTime);
	}
}
