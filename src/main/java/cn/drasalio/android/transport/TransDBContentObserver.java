/*
 * Keeps a single content observer on the transfer table URI. On each change it counts unfinished,
 * visible tasks and reports that count to the registered callbacks. getInstance creates and
 * registers the observer, including descendant URIs, on the first call; later calls only swap in
 * the current account. shutdown unregisters it and clears the instance. onChange queries only _id
 * for rows not succeeded or deleted, with is_show = 1 and, when an account is set, that account.
 */
package cn.drasalio.android.transport;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.basic.Action;
import cn.drasalio.android.trans.TransModel;

import java.util.ArrayList;

public class TransDBContentObserver extends ContentObserver {

    private static TransDBContentObserver mInstance;
    private ContentResolver mContentResolver;
    /**
     * Callbacks run in insertion order; a listener added twice is called twice.
     */
    private ArrayList<Action<Integer>> mCallbacks;
    /**
     * The account is refreshed on each getInstance call, so the counts follow the current account.
     */
    private String mAccount;

    private TransDBContentObserver(String account, ContentResolver resolver) {
        // A plain Handler binds to the calling thread's looper, so the first getInstance must run
        // on a looper thread, and onChange is delivered there.
        super(new Handler());
        mAccount = account;
        mContentResolver = resolver;
        mCallbacks = new ArrayList<Action<Integer>>();
    }

    /**
     * This lazy initialisation is not synchronized. Registration happens only on creation,
     * and the observer watches descendant URIs too.
     */
    public static TransDBContentObserver getInstance() throws RemoteException {
        String account = BasicApplication.getInstance()
                .getAccountManager().getCurrentAccount();
        if (mInstance == null) {
            ContentResolver resolver = BasicApplication.getInstance()
                    .getContentResolver();
            mInstance = new TransDBContentObserver(account, resolver);
            resolver.registerContentObserver(
                    TransModel.getContentUri(), true, mInstance);
        } else {
            mInstance.mAccount = account;
        }
        return mInstance;
    }

    /**
     * Unregisters the observer and drops the instance, so a later getInstance creates and
     * registers a new one.
     */
    public static void shutdown() {
        BasicApplication.getInstance().getContentResolver()
                .unregisterContentObserver(mInstance);
        mInstance = null;
    }

    public void addCallback(Action<Integer> listener) {
        mCallbacks.add(listener);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        StringBuilder selection = new StringBuilder(100);
        selection.append("status");
        selection.append(" not in(");
        selection.append(TransModel.STATUS_SUCCEED);
        selection.append(",");
        selection.append(TransModel.STATUS_DELETED);
        selection.append(")");
        selection.append(" and ");
        selection.append("is_show");
        selection.append(" = ");
        selection.append(1);
        String[] selectionArgs = null;
        // With account "a", the selection ends in "and account = ?" and the arguments are {"a"}.
        // An empty account counts tasks for every account.
        if (!TextUtils.isEmpty(mAccount)) {
            selection.append(" and ");
            selection.append("account");
            selection.append(" = ?");
            selectionArgs = new String[] { mAccount };
        }
        // Only _id is projected, because only the row count is used.
        Cursor cursor = mContentResolver.query(TransModel.getContentUri(),
                new String[] { "_id" }, selection.toString(), selectionArgs,
                null);
        // A null cursor means no callback runs for this change.
        if (cursor != null) {
            int count = cursor.getCount();
            for (Action<Integer> callback : mCallbacks) {
                callback.onDone(count);
            }
            cursor.close();
        }

    }

    public void removeCallback(Action<Integer> listener) {
        // Removes the first matching listener; if none matches, nothing changes.
        mCallbacks.remove(listener);
    }
}
