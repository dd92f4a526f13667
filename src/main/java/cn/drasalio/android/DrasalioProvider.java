/*
 * Routes every content-provider request to one of a fixed set of sub-providers. onCreate creates
 * the sub-providers, gives each a run of UriMatcher codes after the reserved "call" code 0, and
 * fills tables that map codes to sub-providers, codes to SQLiteOpenHelpers, call method names to
 * handlers and codes to batch handlers. Each query, insert, update, delete and bulk insert matches
 * the URI, looks up the sub-provider, gets a database from the helper stored for that code (or
 * null when none is stored) and delegates. applyBatch splits operations between batch-capable
 * sub-providers and the superclass, then puts results back in input order. onCreate must run
 * before any request, because all tables are built there.
 */
package cn.drasalio.android;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import cn.drasalio.android.filesync.FileProvider;
import cn.drasalio.android.group.GroupProvider;
import cn.drasalio.android.share.ShareProvider;
import cn.drasalio.android.task.SyncTaskProvider;
import cn.drasalio.android.thumb.ThumbProvider;
import cn.drasalio.android.trans.TransProvider;
import cn.drasalio.android.user.UserModel;

import java.util.ArrayList;
import java.util.HashMap;

public class DrasalioProvider extends AbsContentProvider {

    /**
     * Code 0 is reserved for the "call" path, so sub-provider codes start at 1.
     */
    private final static int BASE_MATCH = 0;
    private final static int CALL_MATCH = BASE_MATCH;
    private final static String URI_PATH_CALL = "call";

    /**
     * Built lazily and static, so every instance shares the URIs built from getAuthority().
     */
    private static Uri sContentUri = null;
    private static Uri sCallUri = null;

    /**
     * Match code to owning sub-provider, filled in onCreate from the code ranges each
     * registerMatch returns.
     */
    private SparseArray<AbsSubProvider<DrasalioProvider>> mMatchProviders;
    /**
     * Holds only the codes a sub-provider lists in getMatchForApplyBatch; those operations skip
     * the superclass batch path.
     */
    private SparseArray<AbsSubProvider<DrasalioProvider>> mBatchProviders;
    /**
     * Filled by each sub-provider's registerSQLiteOpenHelper; a code with no helper leads to a
     * null database being passed to the sub-provider.
     */
    private SparseArray<SQLiteOpenHelper> mOpenHelpers;
    /**
     * Method name to handler; if two sub-providers list the same name, the one later in the array
     * wins.
     */
    private HashMap<String, AbsSubProvider<DrasalioProvider>> mCallProviders;
    private AbsSubProvider<DrasalioProvider>[] mProviders;
    public UriMatcher mURIMatcher;

    public static Uri getCallUri() {
        if (sCallUri == null) {
            sCallUri = Uri.withAppendedPath(getContentUri(), URI_PATH_CALL);
        }
        return sCallUri;
    }

    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.parse("content://" + getAuthority());
        }
        return sContentUri;
    }

    /**
     * Creates the sub-providers at most once until shutdown clears mProviders, and calls each
     * one's onCreate right after building the array. The array order fixes the order of match code
     * ranges. The authority argument is used only on the call that builds the array.
     */
    private AbsSubProvider<DrasalioProvider>[] getProviders(String authority) {
        if (mProviders == null) {
            @SuppressWarnings("unchecked")
            AbsSubProvider<DrasalioProvider>[] providters = new AbsSubProvider[]{
                    new FileProvider(this, authority),
                    new SimpleProvider<DrasalioProvider>(this, authority, UserModel.class),
                    new TransProvider(this, authority),
                    new ShareProvider(this, authority),
                    new SyncTaskProvider(this, authority),
                    new GroupProvider(this, authority),
                    new ThumbProvider(this, authority)
            };

            mProviders = providters;
            for (AbsSubProvider<DrasalioProvider> provider : mProviders) {
                provider.onCreate();
            }
        }
        return mProviders;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        // With no batch-capable codes at all, the whole list goes to the superclass unchanged.
        if (mBatchProviders.size() <= 0) {
            return super.applyBatch(operations);
        }

        int N = operations.size();

        // Records each operation's index so results from the split runs can be written back to the
        // right slot.
        HashMap<ContentProviderOperation, Integer> originalPositions = new HashMap<ContentProviderOperation, Integer>();
        ArrayList<ContentProviderOperation> unbatchedOperations = new ArrayList<ContentProviderOperation>();
        SparseArray<ArrayList<ContentProviderOperation>> groupedOperations = new SparseArray<ArrayList<ContentProviderOperation>>();
        for (int i = 0; i < N; i++) {
            ContentProviderOperation operation = operations.get(i);
            originalPositions.put(operation, i);
            Uri uri = operation.getUri();
            int match = mURIMatcher.match(uri);
            // Operations whose code has no batch provider, including unmatched URIs (NO_MATCH,
            // -1), go to the superclass.
            if (mBatchProviders.get(match) == null) {
                unbatchedOperations.add(operation);
                continue;
            }
            ArrayList<ContentProviderOperation> list = groupedOperations.get(match);
            if (list == null) {
                list = new ArrayList<ContentProviderOperation>();
                groupedOperations.put(match, list);
            }
            list.add(operation);
        }

        // Example: A (batch code 3), B (no batch provider), C (code 3). B runs through the
        // superclass and fills slot 1; A and C run as one list in the code-3 provider and fill
        // slots 0 and 2.
        ContentProviderResult[] results = new ContentProviderResult[N];

        int NU = unbatchedOperations.size();
        if (NU > 0) {
            // The unbatched operations run as a single superclass batch before any grouped run, so
            // execution order differs from input order.
            ContentProviderResult[] tmpresults = super.applyBatch(unbatchedOperations);
            for (int i = 0; i < NU; i++) {
                results[originalPositions.get(unbatchedOperations.get(i))] = tmpresults[i];
            }
        }

        NU = groupedOperations.size();
        // One applyBatch call per code, in ascending code order, since SparseArray keeps its keys
        // sorted.
        for (int i = 0; i < NU; i++) {
            int match = groupedOperations.keyAt(i);
            ArrayList<ContentProviderOperation> list = groupedOperations.valueAt(i);
            AbsSubProvider<DrasalioProvider> provider = mBatchProviders.get(match);

            SQLiteOpenHelper openHelper = mOpenHelpers.get(match);
            SQLiteDatabase db = openHelper == null ? null : openHelper.getWritableDatabase();
            // The sub-provider must return one result per operation, in the order of the list it
            // received.
            ContentProviderResult[] tmpresults = provider.applyBatch(db, match, list);
            int NT = list.size();
            for (int j = 0; j < NT; j++) {
                results[originalPositions.get(list.get(j))] = tmpresults[j];
            }
        }

        return results;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int match = mURIMatcher.match(uri);
        AbsSubProvider<DrasalioProvider> provider = mMatchProviders.get(match);
        // Unmatched URIs give NO_MATCH, which has no entry here, so they end in this exception.
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // A sub-provider can decline bulk insert for a code, and then the superclass handles it.
        if (!provider.isSupportBulkInsert(match)) {
            return super.bulkInsert(uri, values);
        }
        SQLiteOpenHelper openHelper = mOpenHelpers.get(match);
        SQLiteDatabase db = openHelper == null ? null : openHelper.getWritableDatabase();
        return provider.bulkInsert(db, match, uri, values);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        AbsSubProvider<DrasalioProvider> provider = mCallProviders.get(method);
        // Only method names registered in onCreate through getCallMathed are accepted.
        if (provider == null) {
            throw new IllegalArgumentException("Unknown method: " + method);
        }
        return provider.call(method, arg, extras);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int match = mURIMatcher.match(uri);
        AbsSubProvider<DrasalioProvider> provider = mMatchProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteOpenHelper openHelper = mOpenHelpers.get(match);
        SQLiteDatabase db = openHelper == null ? null : openHelper.getWritableDatabase();
        return provider.delete(db, match, uri, where, whereArgs);
    }

    @Override
    @SuppressLint("NewApi")
    protected void finalize() throws Throwable {
        // shutdown sets each field it releases to null, so a second call skips what the first
        // already released.
        shutdown();
        super.finalize();
    }

    @Override
    public String getType(Uri uri) {
        int match = mURIMatcher.match(uri);
        AbsSubProvider<DrasalioProvider> provider = mMatchProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return provider.getType(uri, match);
    }

    @Override
    public Uri insertRow(Uri uri, ContentValues values) {
        int match = mURIMatcher.match(uri);
        AbsSubProvider<DrasalioProvider> provider = mMatchProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteOpenHelper openHelper = mOpenHelpers.get(match);
        SQLiteDatabase db = openHelper == null ? null : openHelper.getWritableDatabase();
        return provider.insert(db, match, uri, values);
    }

    @Override
    protected boolean isCall(Uri uri) {
        // True only for the "call" path under this provider's authority.
        return mURIMatcher.match(uri) == CALL_MATCH;
    }

    @Override
    public boolean onCreate() {
        // All lookup tables are new objects on each onCreate.
        mMatchProviders = new SparseArray<AbsSubProvider<DrasalioProvider>>();
        mBatchProviders = new SparseArray<AbsSubProvider<DrasalioProvider>>();
        mOpenHelpers = new SparseArray<SQLiteOpenHelper>();
        mCallProviders = new HashMap<String, AbsSubProvider<DrasalioProvider>>();

        String authority = getAuthority();
        AbsSubProvider<DrasalioProvider>[] providers = getProviders(authority);
        // Codes are handed out on every onCreate in the same order, so the matcher and match
        // table are rebuilt along with the helpers, call and batch tables.
        mURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        {
            mURIMatcher.addURI(authority, URI_PATH_CALL, CALL_MATCH);
            // Example: if the first sub-provider registers 3 codes it gets 1 to 3, and a following
            // one that registers 2 gets 4 and 5.
            int startCode = BASE_MATCH + 1;
            for (AbsSubProvider<DrasalioProvider> provider : providers) {
                int count = provider.registerMatch(mURIMatcher, startCode);
                // A count of zero or less maps no codes and leaves the next start code unchanged.
                if (count > 0) {
                    int newStartCode = startCode + count;
                    for (int k = startCode; k < newStartCode; k++) {
                        mMatchProviders.put(k, provider);
                    }
                    startCode = newStartCode;
                }
            }
        }
        // Runs after all matching is done, because sub-providers key helpers and batch entries by
        // the codes registerMatch just gave them.
        for (AbsSubProvider<DrasalioProvider> provider : providers) {
            provider.registerSQLiteOpenHelper(mOpenHelpers);

            String[] methods = provider.getCallMathed();
            if (methods != null) {
                for (String method : methods) {
                    mCallProviders.put(method, provider);
                }
            }
            int[] matchs = provider.getMatchForApplyBatch();
            if (matchs != null) {
                for (int match : matchs) {
                    mBatchProviders.put(match, provider);
                }
            }
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String where,
                        String[] selectionArgs, String sortOrder) {

        int match = mURIMatcher.match(uri);
        AbsSubProvider<DrasalioProvider> provider = mMatchProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteOpenHelper openHelper = mOpenHelpers.get(match);
        // Queries ask for a readable database; every write path asks for a writable one.
        SQLiteDatabase db = openHelper == null ? null : openHelper.getReadableDatabase();
        return provider.query(db, match, uri, columns, where, selectionArgs, sortOrder);
    }

    @Override
    public void shutdown() {
        if (mProviders != null) {
            // Sub-providers are shut down before the helpers are closed, and clearing mProviders
            // makes the next getProviders build a fresh set.
            for (AbsSubProvider<DrasalioProvider> provider : mProviders) {
                provider.shutdown();
            }
            mProviders = null;
        }

        if (mOpenHelpers != null) {
            int size = mOpenHelpers.size();
            for (int i = 0; i < size; i++) {
                // A helper stored under several codes, as SimpleProvider stores one under two, is
                // closed once per code; closing a SQLiteOpenHelper again does nothing more.
                mOpenHelpers.valueAt(i).close();
            }
            mOpenHelpers.clear();
            mOpenHelpers = null;
        }
        if (mCallProviders != null) {
            mCallProviders.clear();
            mCallProviders = null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int match = mURIMatcher.match(uri);
        AbsSubProvider<DrasalioProvider> provider = mMatchProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteOpenHelper openHelper = mOpenHelpers.get(match);
        // Same lookup as delete, with a writable database.
        SQLiteDatabase db = openHelper == null ? null : openHelper.getWritableDatabase();
        return provider.update(db, match, uri, values, where, whereArgs);
    }
}
