/*
 * Base class for a row model backed by a content provider. Loaded column values live in mValues,
 * and each setter records a value in mChangedValues only when it differs from the loaded one,
 * dropping it again when set back. Getters read the pending value first. commitChange writes
 * pending values with an insert when the row has no positive _ID, or an update otherwise, then
 * merges them into mValues. reload re-reads the row and either discards or prunes pending values,
 * and the four constructor sets decide which keys are accepted and how each is read from a cursor.
 */
package cn.drasalio.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.drasalio.android.utils.LangUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbsData implements BaseColumns
{
    private final String LOG_TAG = AbsData.class.getSimpleName();

    private final ContentValues mValues;
    private final ContentValues mChangedValues;
    private final Set<String> COLUMNS_INT;
    private final Set<String> COLUMNS_LONG;
    private final Set<String> COLUMNS_STR;
    private final Set<String> COLUMNS_BOOL;
    private final boolean mIgnoreNotExist;

    /**
     * Set from cursor.isLast() at construction, so it reflects the cursor position at that moment
     * unless changed later through setIsLast.
     */
    private boolean mIsLast;

    protected AbsData(boolean ignoreNotExist, Set<String> strColumns,
            Set<String> intColumns, Set<String> longColumns, Set<String> boolColumns)
    {
        mIgnoreNotExist = ignoreNotExist;
        COLUMNS_INT = intColumns;
        COLUMNS_LONG = longColumns;
        COLUMNS_STR = strColumns;
        COLUMNS_BOOL = boolColumns;
        mValues = new ContentValues();
        mChangedValues = new ContentValues();
    }

    protected AbsData(Set<String> strColumns,
            Set<String> intColumns, Set<String> longColumns, Set<String> boolColumns)
    {
        this(true, strColumns, intColumns, longColumns, boolColumns);
    }

    protected AbsData(Cursor cursor, boolean ignoreNotExist, Set<String> strColumns,
            Set<String> intColumns, Set<String> longColumns, Set<String> boolColumns)
    {
        this(ignoreNotExist, strColumns, intColumns, longColumns, boolColumns);
        // isLast is read before init, so it describes the row the cursor is on when this object is
        // built.
        mIsLast = cursor.isLast();
        init(cursor, ignoreNotExist);
    }

    public void commitChange(ContentResolver resolver)
    {
        if (!needCommitChange())
        {
            return;
        }
        Uri uri = getUri();
        if (uri == null)
        {
            // No positive _ID means the row is new, so it is inserted at getBaseUri and the id
            // parsed from the returned URI becomes _ID; for example, a URI ending in /42 gives 42.
            // setInt stages that id in mChangedValues, so the following putAll moves it into
            // mValues.
            Uri dbUri = resolver.insert(getBaseUri(), mChangedValues);
            if (dbUri != null)
            {
                setInt(_ID, (int) ContentUris.parseId(dbUri));
            }
        } else
        {
            resolver.update(uri, mChangedValues, null, null);
        }
        mValues.putAll(mChangedValues);
        mChangedValues.clear();
    }

    public void delete(ContentResolver resolver)
    {
        Uri uri = getUri();
        if (uri != null)
        {
            resolver.delete(uri, null, null);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key)
    {
        // Pending values shadow loaded ones, and a key set to null still counts as pending, so
        // null is returned instead of the loaded value.
        ContentValues values = mChangedValues.containsKey(key) ? mChangedValues
                : mValues;
        return (T) values.get(key);
    }

    public ContentValues getAllValues(boolean all, boolean update)
    {
        // Merges loaded and pending values. With update set, pending values are also folded into
        // mValues as though committed, without any write to the resolver. With all false, _ID is
        // stripped from the returned copy only.
        ContentValues values = new ContentValues(mValues);
        values.putAll(mChangedValues);
        if (update)
        {
            mValues.putAll(mChangedValues);
            mChangedValues.clear();
        }
        if (!all)
        {
            values.remove(_ID);
        }
        return values;
    }

    protected abstract Uri getBaseUri();

    public boolean getBoolean(String key)
    {
        return getInt(key) != 0;
    }

    public int getId()
    {
        return getInt(_ID);
    }

    public int getInt(String key)
    {
        ContentValues values = mChangedValues.containsKey(key) ? mChangedValues
                : mValues;
        Integer Value = values.getAsInteger(key);
        // A missing or null value reads as -1, so getId gives -1 for an unsaved row and getBoolean
        // treats a missing flag as true.
        return Value == null ? -1 : Value;
    }

    public long getLong(String key)
    {
        ContentValues values = mChangedValues.containsKey(key) ? mChangedValues
                : mValues;
        Long Value = values.getAsLong(key);
        return Value == null ? -1 : Value;
    }

    public String getString(String key)
    {
        ContentValues values = mChangedValues.containsKey(key) ? mChangedValues
                : mValues;
        return values.getAsString(key);
    }

    /**
     * Returns a copy of only the pending values; clear merges them into mValues as if committed,
     * without writing anything.
     */
    public ContentValues getUncommitedValues(boolean clear)
    {
        ContentValues values = new ContentValues(mChangedValues);
        if (clear)
        {
            mValues.putAll(mChangedValues);
            mChangedValues.clear();
        }
        return values;
    }

    public Uri getUri()
    {
        int id = getId();
        // Only a positive id yields a row URI; 0 or the -1 default gives null, which commitChange
        // treats as a new row.
        return id > 0 ? ContentUris.withAppendedId(getBaseUri(), id) : null;
    }

    public boolean isLast()
    {
        return mIsLast;
    }

    public boolean needCommitChange()
    {
        return mChangedValues.size() > 0;
    }

    public void reload(ContentResolver resolver, boolean isCommit)
    {
        Cursor cursor = null;
        Uri uri = getUri();

        // With no row URI there is nothing to query, so a commit reload only discards the pending
        // values.
        if (uri == null)
        {
            if (isCommit)
            {
                mChangedValues.clear();
            }
            return;
        }

        try
        {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor.moveToFirst())
            {
                reload(cursor, isCommit);
            } else
            {
                // The row no longer exists, so _ID is removed. getUri then returns null, and a
                // later commitChange inserts instead of updating.
                mValues.remove(_ID);
                if (isCommit)
                {
                    mChangedValues.clear();
                }
            }
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    public void reload(Cursor cursor, boolean isCommit)
    {
        int id = getId();
        // A cursor on a different row than this object's id is ignored, while an unsaved object
        // with id of 0 or less accepts any row.
        if (cursor == null || (id > 0 && id != cursor.getInt(cursor.getColumnIndexOrThrow(_ID))))
        {
            if (isCommit)
            {
                mChangedValues.clear();
            }
            return;
        }
        init(cursor, mIgnoreNotExist);
        if (isCommit)
        {
            mChangedValues.clear();
        } else
        {
            // Without commit, pending values that now equal the reloaded ones are dropped, keeping
            // only real differences. Keys are collected first so the ContentValues is not changed
            // while it is being iterated.
            Set<String> rives = new HashSet<String>();
            ContentValues values = mChangedValues;
            for (Map.Entry<String, Object> entry : values.valueSet())
            {
                String key = entry.getKey();
                if (LangUtils.equals(entry.getValue(),
                        mValues.get(key)))
                {
                    rives.add(key);
                }
            }

            for (String key : rives)
            {
                mChangedValues.remove(key);
            }
        }
    }

    private void init(Cursor cursor, boolean ignoreNotExist)
    {
        int index;
        final Set<String> strColumns = COLUMNS_STR;
        final Set<String> intColumns = COLUMNS_INT;
        final Set<String> longColumns = COLUMNS_LONG;
        final Set<String> boolColumns = COLUMNS_BOOL;
        if (strColumns != null)
        {
            for (String key : strColumns)
            {
                index = cursor.getColumnIndex(key);
                // An absent column gives index -1; when ignoreNotExist is false that -1 is passed
                // to the cursor getter as it is.
                if (index < 0 && ignoreNotExist) continue;
                mValues.put(key, cursor.getString(index));
            }
        }
        if (longColumns != null)
        {
            for (String key : longColumns)
            {
                index = cursor.getColumnIndex(key);
                if (index < 0 && ignoreNotExist) continue;
                mValues.put(key, cursor.getLong(index));
            }
        }

        if (intColumns != null)
        {
            for (String key : intColumns)
            {
                index = cursor.getColumnIndex(key);
                if (index < 0 && ignoreNotExist) continue;
                mValues.put(key, cursor.getInt(index));
            }
        }

        if (boolColumns != null)
        {
            for (String key : boolColumns)
            {
                index = cursor.getColumnIndex(key);
                if (index < 0 && ignoreNotExist) continue;
                // Booleans are normalised to 0 or 1; for example, a stored 5 becomes 1.
                mValues.put(key, cursor.getInt(index) == 0 ? 0 : 1);
            }
        }
    }

    private void _setInt(String key, int value)
    {
        // Setting a value equal to the loaded one removes any pending change, so needCommitChange
        // stays false after a set followed by a revert.
        if (LangUtils.equals(mValues.getAsInteger(key),
                value))
        {
            mChangedValues.remove(key);
        } else
        {
            mChangedValues.put(key, value);
        }
    }

    protected void setBoolean(String key, Boolean value)
    {
        // Keys are checked against the set only when the set is non-null, so a null column set
        // accepts any non-empty key.
        if (TextUtils.isEmpty(key) || (COLUMNS_BOOL != null && !COLUMNS_BOOL.contains(key)))
        {
            throw new IllegalArgumentException(key + " is not a bool column.");
        }
        _setInt(key, value ? 1 : 0);
    }

    protected void setInt(String key, int value)
    {
        if (TextUtils.isEmpty(key) || (COLUMNS_INT != null && !COLUMNS_INT.contains(key)))
        {
            throw new IllegalArgumentException(key + " is not a int column.");
        }
        _setInt(key, value);
    }

    public void setIsLast(boolean isLast)
    {
        mIsLast = isLast;
    }

    protected void setLong(String key, long value)
    {
        if (TextUtils.isEmpty(key) || (COLUMNS_LONG != null && !COLUMNS_LONG.contains(key)))
        {
            throw new IllegalArgumentException(key + " is not a long column.");
        }
        if (LangUtils.equals(mValues.getAsLong(key),
                value))
        {
            mChangedValues.remove(key);
        } else
        {
            mChangedValues.put(key, value);
        }
    }

    protected void setString(String key, String value)
    {
        if (TextUtils.isEmpty(key) || (COLUMNS_STR != null && !COLUMNS_STR.contains(key)))
        {
            throw new IllegalArgumentException(key + " is not a String column.");
        }
        if (LangUtils.equals(mValues.getAsString(key), value))
        {
            mChangedValues.remove(key);
        } else
        {
            mChangedValues.put(key, value);
        }
    }
}
