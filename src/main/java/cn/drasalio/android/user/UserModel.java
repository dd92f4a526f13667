/*
 * Represents one stored user-account row and tracks edits to it until they are written. Loaded
 * column values live in values and pending edits in changedValues. Getters prefer the pending
 * value, and setters record a change only when it differs from the loaded one. commitChange
 * inserts or updates the row through the content provider and then merges the changes into values,
 * while sync reloads the row and delete detaches the object from it. Static helpers fetch one user
 * by account or list every user, most recent login first.
 */
package cn.drasalio.android.user;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.LangUtils;
import cn.drasalio.android.utils.SQLUtility;

import com.drasalio.client.model.UserInfo2;

import java.util.ArrayList;
import java.util.List;

public class UserModel implements BaseColumns {
    public static final String TABLE_NAME = "sc_user";
    public static final String DATABASE = "scuser.db";
    public static final int DATABASE_VERSION = 11;
    public static final String CONTENT_NAME = "user";

    final static String ACCOUNT = "account";
    final static String CSECRET = "cus_secret";
    final static String CTOKEN = "cus_token";

    final static String SECRET = "secret";
    final static String TOKEN = "token";

    final static String USER_ID = "user_id";
    final static String NICK_NAME = "nick_name";
    final static String QUOTA_TOTAL = "quota_total";
    final static String QUOTA_USED = "quota_used";
    final static String LAST_LOGIN_DATE = "last_login_date";

    /**
     * Selection on the account column; getUser passes the account as its only argument.
     */
    private final static String WHERE = SQLUtility.getSelection(ACCOUNT);

    private static Uri mContentUri = null;

    public static Uri getContentUri() {
        if (mContentUri == null) {
            // Built once from the provider's base URI plus the user segment, then reused on later
            // calls.
            mContentUri = Uri.withAppendedPath(DrasalioProvider.getContentUri(), CONTENT_NAME);
        }
        return mContentUri;
    }

    public static final DatabaseHelper.DBBuilder BUILDER = new DatabaseHelper.AbsDBBuilder(TABLE_NAME) {
        @Override
        public void createTable(Context context, SQLiteDatabase db) {

            // The account column is UNIQUE, so the table holds at most one row per account.
            SQLUtility.createTable(db, TABLE_NAME, _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ACCOUNT + " TEXT NOT NULL UNIQUE, "
                    + CTOKEN + " TEXT, "
                    + CSECRET + " TEXT, "
                    + SECRET + " TEXT, "
                    + TOKEN + " TEXT, "
                    + USER_ID + " LONG, "
                    + NICK_NAME + " TEXT, "
                    + QUOTA_TOTAL + " LONG, "
                    + QUOTA_USED + " LONG, "
                    + LAST_LOGIN_DATE + " LONG "
            );
        }
    };

    /**
     * Column values as last loaded from, or written to, the database.
     */
    private final ContentValues values = new ContentValues();
    /**
     * Pending edits not yet written; commitChange sends only these columns.
     */
    private final ContentValues changedValues = new ContentValues();
    private UserInfo mUserInfo;
    /**
     * Row id, or -1 while the object has no row.
     */
    private long id = -1;

    /**
     * A pending value wins over the loaded one. A column absent from both reads as -1, so -1 also
     * means not set.
     */
    private long getLong(String key) {
        Long value = changedValues.getAsLong(key);
        if (value == null) {
            value = values.getAsLong(key);
        }
        return value == null ? -1 : value;
    }

    /**
     * Setting the loaded value again drops any pending change, so a reverted edit leaves nothing
     * to commit. Example: with quota_used loaded as 5, setting 7 records a change, and setting 5
     * again removes it.
     */
    private void setLong(String key, long value) {
        Long lValue = values.getAsLong(key);
        if (LangUtils.equals(lValue, Long.valueOf(value))) {
            changedValues.remove(key);
        } else {
            changedValues.put(key, value);
        }
    }

    private String getString(String key) {
        String value = changedValues.getAsString(key);
        if (value == null) {
            value = values.getAsString(key);
        }
        return value;
    }

    private void setString(String key, String value) {
        String sValue = values.getAsString(key);
        if (LangUtils.equals(sValue, value)) {
            changedValues.remove(key);
        } else {
            changedValues.put(key, value);
        }
    }

    /**
     * A new account starts with only the account as a pending change and id -1, so its first
     * commit inserts a row.
     */
    private UserModel(String account) {
        changedValues.put(ACCOUNT, account);
    }

    /**
     * The cursor must sit on a row. Every column goes into values, nothing is pending, and a
     * missing column throws.
     */
    public UserModel(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
        values.put(ACCOUNT, cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)));
        values.put(CSECRET, cursor.getString(cursor.getColumnIndexOrThrow(CSECRET)));
        values.put(CTOKEN, cursor.getString(cursor.getColumnIndexOrThrow(CTOKEN)));
        values.put(SECRET, cursor.getString(cursor.getColumnIndexOrThrow(SECRET)));
        values.put(TOKEN, cursor.getString(cursor.getColumnIndexOrThrow(TOKEN)));
        values.put(USER_ID, cursor.getLong(cursor.getColumnIndexOrThrow(USER_ID)));
        values.put(NICK_NAME, cursor.getString(cursor.getColumnIndexOrThrow(NICK_NAME)));
        values.put(QUOTA_TOTAL, cursor.getLong(cursor.getColumnIndexOrThrow(QUOTA_TOTAL)));
        values.put(QUOTA_USED, cursor.getLong(cursor.getColumnIndexOrThrow(QUOTA_USED)));
        values.put(LAST_LOGIN_DATE, cursor.getLong(cursor.getColumnIndexOrThrow(LAST_LOGIN_DATE)));
    }

    /**
     * Resets each field except the account to empty or -1 as pending changes. Nothing is written
     * until commitChange.
     */
    public void clean() {
        setString(CTOKEN, "");
        setString(CSECRET, "");

        setString(SECRET, "");
        setString(TOKEN, "");

        setLong(USER_ID, -1);
        setString(NICK_NAME, "");
        setLong(QUOTA_TOTAL, -1);
        setLong(QUOTA_USED, -1);
        setLong(LAST_LOGIN_DATE, -1);
    }

    public void commitChange(ContentResolver resolver) {
        // With nothing pending, the provider is not called at all.
        if (changedValues.size() <= 0) return;
        if (id < 0) {
            Uri uri = resolver.insert(getContentUri(), changedValues);
            // The new row id is parsed from the URI that insert returns.
            id = ContentUris.parseId(uri);
        } else {
            resolver.update(ContentUris.withAppendedId(getContentUri(), id), changedValues, null, null);
        }
        // After the write, the pending values become the loaded ones, so later setters compare
        // against what is stored.
        values.putAll(changedValues);
        changedValues.clear();
    }

    /**
     * Moves the loaded values into the pending changes. The in-memory object still holds the data,
     * and id is reset to -1, so a later commit inserts a new row.
     */
    public void delete(ContentResolver resolver) {
        // Only a positive id refers to a row that can be removed.
        if (id <= 0) return;
        resolver.delete(ContentUris.withAppendedId(getContentUri(), id), null, null);
        changedValues.putAll(values);
        values.clear();
        id = -1;
    }

    public String getAccount() {
        return getString(ACCOUNT);
    }

    public String getCToken() {
        String token = getString(CTOKEN);
        // An empty token, as left by clean or setToken, reads as null.
        return TextUtils.isEmpty(token) ? null : token;
    }

    public UserInfo getInfo() {
        String nickName = getString(NICK_NAME);
        long quotaTotal = getLong(QUOTA_TOTAL);
        // No info is returned while the nick name is empty and the quota total is below 0, as
        // after clean, where they are empty and -1.
        if (TextUtils.isEmpty(nickName) && quotaTotal < 0) return null;
        // One UserInfo object is reused and refreshed on each call, so holders of an earlier
        // result see the new values.
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        mUserInfo.update(getLong(USER_ID), nickName, getLong(QUOTA_TOTAL), getLong(QUOTA_USED));
        return mUserInfo;
    }

    public void setCToken(String token) {
        setString(CTOKEN, token);
    }

    public void setCToken(String token, String secret) {
        setString(CTOKEN, token);
        setString(CSECRET, secret);
    }

    public void setInfo(long userId, String nickName, long quotaTotal, long quotaUsed) {
        setLong(USER_ID, userId);
        setString(NICK_NAME, nickName);
        setLong(QUOTA_TOTAL, quotaTotal);
        setLong(QUOTA_USED, quotaUsed);
    }

    public void setInfo(UserInfo2 info) {
        setInfo(info.uid, info.nickName, info.quotaLimit, info.quotaUsed);
    }

    public void setToken(String token) {
        setString(TOKEN, token);
        // Setting this token also records the other token as empty, which getCToken then reports
        // as null.
        setString(CTOKEN, "");
    }

    /**
     * Reloads values from the row and keeps pending changes. If the row is gone, the loaded values
     * and the id are dropped, so a later commit inserts a new row.
     */
    protected void sync(ContentResolver resolver) {
        if (id < 0) return;
        Cursor cursor = resolver.query(ContentUris.withAppendedId(getContentUri(), id), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            values.put(ACCOUNT, cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)));
            values.put(CTOKEN, cursor.getString(cursor.getColumnIndexOrThrow(CTOKEN)));
            values.put(CSECRET, cursor.getString(cursor.getColumnIndexOrThrow(CSECRET)));
            values.put(TOKEN, cursor.getString(cursor.getColumnIndexOrThrow(TOKEN)));
            values.put(SECRET, cursor.getString(cursor.getColumnIndexOrThrow(SECRET)));
            values.put(USER_ID, cursor.getLong(cursor.getColumnIndexOrThrow(USER_ID)));
            values.put(NICK_NAME, cursor.getString(cursor.getColumnIndexOrThrow(NICK_NAME)));
            values.put(QUOTA_TOTAL, cursor.getLong(cursor.getColumnIndexOrThrow(QUOTA_TOTAL)));
            values.put(QUOTA_USED, cursor.getLong(cursor.getColumnIndexOrThrow(QUOTA_USED)));
            values.put(LAST_LOGIN_DATE, cursor.getLong(cursor.getColumnIndexOrThrow(LAST_LOGIN_DATE)));
        } else {
            values.clear();
            id = -1;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void updateLoginDate() {
        // Stored as wall-clock milliseconds; getUserList sorts on this column.
        setLong(LAST_LOGIN_DATE, System.currentTimeMillis());
    }

    /**
     * Always returns a model: the stored row if one matches, otherwise a new unsaved model that
     * holds only the account. A query error is printed and also yields the unsaved model.
     */
    public static UserModel getUser(ContentResolver resolver, String account) {
        UserModel user = new UserModel(account);
        Cursor cursor = null;
        try {
            cursor = resolver.query(getContentUri(), null, WHERE, new String[]{account}, null);
            if (cursor == null || cursor.getCount() == 0) return user;
            if (cursor.moveToFirst()) {
                user = new UserModel(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    public static List<UserModel> getUserList(ContentResolver resolver) {
        List<UserModel> result = new ArrayList<UserModel>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(getContentUri(), null, null, null, LAST_LOGIN_DATE + " DESC");
            if (cursor == null) return result;
            // Moving back from the start position leaves the cursor before the first row, so
            // moveToNext in the loop visits every row.
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                result.add(new UserModel(cursor));
            }
        } catch (Exception ex) {
            // On an error, the error is printed and the rows read so far are returned.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
