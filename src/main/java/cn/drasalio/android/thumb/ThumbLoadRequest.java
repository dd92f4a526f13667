/*
 * Describes one pending thumbnail download for an account, file and size, and tracks its failures.
 * Requests for the same key can be merged by attaching the others as sub-requests to one; the
 * aggregate checks then ask whether any or all of them came from a sync. Retry is allowed until
 * three failures are recorded or the last error is a ConfigForbiddenException.
 */
package cn.drasalio.android.thumb;

import android.os.Bundle;

import com.drasalio.client.exception.ConfigForbiddenException;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ThumbLoadRequest {
    private static final int MAX_TRY_COUNT = 3;
    public final String mAccount;
    /**
     * Not final, unlike the identity fields, so it can be assigned after construction.
     */
    public File mDestFile;
    public final Bundle mExtraData;
    public final long mFid;
    public final long mGid;
    /**
     * Width and height are mutable and are part of getKey, so changing either changes the
     * request's key.
     */
    public int mHeight;
    public final boolean mNeedBroadcast;
    public final String mPath;
    protected ArrayList<ThumbLoadRequest> mSubs;
    public int mWidth;
    private int mRetryCount = 0;
    protected Throwable mError;
    public final boolean mFromSync;

    public ThumbLoadRequest(String account, String path, long gid, long fid, int width,
                            int height, Bundle extra, boolean needNotify, boolean fromSync) {
        mAccount = account;
        mPath = path;
        mGid = gid;
        mFid = fid;
        mWidth = width;
        mHeight = height;
        mExtraData = extra;
        mNeedBroadcast = needNotify;
        mFromSync = fromSync;
        mSubs = new ArrayList<>();
    }

    /**
     * Sub-requests are only collected here; hasSyncReq and isOnlyFromSync read their mFromSync,
     * and nothing here deduplicates them.
     */
    public void addSubRquest(ThumbLoadRequest request) {
        mSubs.add(request);
    }

    /**
     * Gives up once the count reaches three, so the fourth markFailed never has a retry; a
     * forbidden-config error stops retries at once, and any other error or none allows them.
     */
    public boolean canRetry() {
        if (mRetryCount >= MAX_TRY_COUNT) {
            return false;
        }
        return mError == null || !(mError instanceof ConfigForbiddenException);
    }

    public Throwable getError() {
        return mError;
    }

    /**
     * Identifies a request by account, file id and size; for example account "a", fid 5 and 100x80
     * give "a@5-100-80", so requests that differ only in gid or path share a key.
     */
    public String getKey() {
        return String.format(Locale.getDefault(), "%s@%d-%d-%d", mAccount, mFid, mWidth,
                mHeight);
    }

    /**
     * True when this request or any sub-request came from a sync, stopping at the first one found.
     */
    public boolean hasSyncReq() {
        boolean hasSyncReq = mFromSync;
        if (!hasSyncReq && mSubs != null) {
            for (ThumbLoadRequest req : mSubs) {
                hasSyncReq |= req.mFromSync;
                if (hasSyncReq) {
                    break;
                }
            }
        }
        return hasSyncReq;
    }

    /**
     * True only when this request and every sub-request came from a sync; a non-sync parent
     * returns false without looking at the subs.
     */
    public boolean isOnlyFromSync() {
        boolean allSyncReq = mFromSync;
        if (allSyncReq && mSubs != null) {
            for (ThumbLoadRequest req : mSubs) {
                allSyncReq &= req.mFromSync;
                if (!allSyncReq) {
                    break;
                }
            }
        }
        return allSyncReq;
    }

    /**
     * Records the latest error, which replaces any earlier one, and counts the attempt toward the
     * three-try limit.
     */
    public void markFailed(Throwable error) {
        mError = error;
        mRetryCount++;
    }
}
