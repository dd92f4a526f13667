/*
 * Resolves one thumbnail request on a worker thread and reports the result to the service's
 * handler. run first asks the service for a thumbnail path it already has. Failing that, it checks
 * that the request's account is the current one, settles the final size, checks the network, then
 * downloads into a temp file that is renamed into the cache directory. Every exit posts a success
 * or failure message at the front of the handler queue with the request attached, after setting
 * mDestFile or calling markFailed.
 */
package cn.drasalio.android.thumb;

import android.graphics.Rect;
import android.text.TextUtils;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.android.utils.LangUtils;

import com.drasalio.client.exception.ConfigForbiddenException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * 同步加载给定的缩略图请求.
 */
public class ThumbSyncTask implements Runnable {

    private ThumbLoadRequest mRequest;
    private ThumbServiceImpl mService;

    public ThumbSyncTask(ThumbLoadRequest request, ThumbServiceImpl service) {
        mRequest = request;
        mService = service;
    }

    private static String generateIndicator(long fid, int width, int height) {
        // Builds the cache file base name, for example fid 42 at 200x150 gives "42-200-150".
        return String.format(Locale.getDefault(), "%d-%d-%d", fid, width, height);
    }

    private static File generatePath(File parent, String indicator) {
        File res = new File(parent, indicator + ".jpg");
        // When the cached file already exists, the mode is reset on the parent directory, not on
        // the file.
        if (res.exists())
            FileUtils.setPermissions(parent.getAbsolutePath(), 0775, -1, -1);
        return res;
    }

    private static File generateTempPath(File parent, String indicator) {
        return new File(parent, indicator + ".tmp");
    }

    private static String getIndicator(long fid, int width, int height) {
        return generateIndicator(fid, width, height);
    }

    @Override
    public void run() {
        // Passed to getThumb and later used as a lower bound on width and height; if it stays at
        // zero the bounds change nothing.
        Rect defThumbSize = new Rect(0, 0, 0, 0);
        String path = mService.getThumb(mRequest.mFid, mRequest.mWidth, mRequest.mHeight, true, defThumbSize);
        if (!TextUtils.isEmpty(path)) {
            mRequest.mDestFile = new File(path);
            mService.getHandler().sendMessageAtFrontOfQueue(mService.getHandler().obtainMessage(ThumbSyncHandler.MSG_THUMB_GOT_SUCCESS, mRequest));
            return;
        }

        String currentAccount = mService.mCurrentAccount;
        DrasalioAPI api = null;
        // An API is used only when the request's account equals the service's current account;
        // otherwise api stays null and the request fails.
        if (LangUtils.equals(currentAccount, mRequest.mAccount)) {
            api = mService.getCurrentApi();
        }
        if (api == null) {
            mRequest.markFailed(new ConfigForbiddenException(ConfigForbiddenException.TYPE_PROCESS));
            mService.getHandler().sendMessageAtFrontOfQueue(mService.getHandler().obtainMessage(ThumbSyncHandler.MSG_THUMB_GOT_FAILED, mRequest));
            return;
        }

        // A non-positive requested size falls back to the service default.
        int width = mRequest.mWidth > 0 ? mRequest.mWidth : mService.mDefThumbWidth;
        int height = mRequest.mHeight > 0 ? mRequest.mHeight : mService.mDefThumbHeight;

        // Writes the final size back into the request, so a requested width of 100 with a default
        // width of 160 becomes 160 in both places.
        width = mRequest.mWidth = Math.max(width, defThumbSize.width());
        height = mRequest.mHeight = Math.max(height, defThumbSize.height());
        String indicator = getIndicator(mRequest.mFid, width, height);
        if (TextUtils.isEmpty(indicator)) {
            mRequest.markFailed(new ConfigForbiddenException(ConfigForbiddenException.TYPE_PROCESS));
            mService.getHandler().sendMessageAtFrontOfQueue(mService.getHandler().obtainMessage(ThumbSyncHandler.MSG_THUMB_GOT_FAILED, mRequest));
            return;
        }

        int avail = mService.isNetAvailable(mRequest.isOnlyFromSync());
        // Only 0 records a network error; a negative value posts failure without calling
        // markFailed.
        if (avail < 1) {
            if (avail == 0)
                mRequest.markFailed(new ConfigForbiddenException(ConfigForbiddenException.TYPE_NETWORK));
            mService.getHandler().sendMessageAtFrontOfQueue(mService.getHandler().obtainMessage(ThumbSyncHandler.MSG_THUMB_GOT_FAILED, mRequest));
            return;
        }

        File cacheDir = mService.getThumbPath(currentAccount);
        File fs = generatePath(cacheDir, indicator);
        // Downloading to a .tmp name keeps a partial file off the .jpg path, whose existence the
        // check below treats as a finished cache entry.
        File tps = generateTempPath(cacheDir, indicator);
        if (!fs.exists()) {
            try {
                api.getFixThumbnail(mRequest.mGid, mRequest.mFid, width, height, "no", tps.getAbsolutePath(), null);
                boolean deleted = true;
                // Clears a file that appeared during the download so the rename can succeed; the
                // delete result goes into the error message.
                if (fs.exists())
                    deleted = fs.delete();
                if (!tps.renameTo(fs)) {
                    throw new FileNotFoundException("Failed rename temp file to " + fs.getAbsolutePath() + " Del=" + deleted);
                }
                FileUtils.setPermissions(fs.getAbsolutePath(), 0775, -1, -1);

                mRequest.mDestFile = fs;
                mService.getHandler().sendMessageAtFrontOfQueue(mService.getHandler().obtainMessage(ThumbSyncHandler.MSG_THUMB_GOT_SUCCESS, mRequest));

                return;
            } catch (Throwable err) {
                mRequest.markFailed(err);
                mService.getHandler().sendMessageAtFrontOfQueue(mService.getHandler().obtainMessage(ThumbSyncHandler.MSG_THUMB_GOT_FAILED, mRequest));
                return;
            }
        }

        // An existing cache file is reported as success without downloading.
        mRequest.mDestFile = fs;
        mService.getHandler().sendMessageAtFrontOfQueue(mService.getHandler().obtainMessage(ThumbSyncHandler.MSG_THUMB_GOT_SUCCESS, mRequest));
    }
}
