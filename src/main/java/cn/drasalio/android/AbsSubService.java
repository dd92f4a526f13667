/*
 * Base for a sub-service hosted by DrasalioService, giving empty or zero defaults for its
 * lifecycle and account callbacks so subclasses override only what they need. The constructor
 * takes the host's resolver and opens private SharedPreferences named preferencesName when one is
 * given. When hasThread is set, it starts a dedicated HandlerThread and passes its looper to
 * generateHandler. onDestroy quits that looper and drops the handler.
 */
package cn.drasalio.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.task.AbsScSyncTask;

import java.util.Set;

public abstract class AbsSubService implements IDrasalioService
{

    public final DrasalioService mService;
    protected SharedPreferences mPreferences;
    protected final ContentResolver mResolver;
    protected Handler mHandler;
    protected HandlerThread mHandlerThread;

    public abstract DrasalioAPI getApi(String account);


    /**
     * Called from the constructor when hasThread is true, so an override runs before the
     * subclass's own field initialisers. The default throws, so passing hasThread requires an
     * override.
     */
    protected Handler generateHandler(Looper looper)
    {
        throw new UnsupportedOperationException(
                "Not support generate main handle in this sub service");
    }

    @Override
    public void getNeedHandleAction(Set<String> actions)
    {}

    protected AbsSubService(DrasalioService service, String preferencesName, boolean hasThread)
    {
        mService = service;
        mResolver = mService.getContentResolver();
        // A null or empty name leaves mPreferences null, so subclasses must check it before use.
        mPreferences = TextUtils.isEmpty(preferencesName) ? null : service
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if (hasThread)
        {
            mHandlerThread = new HandlerThread("Service-" + getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = generateHandler(mHandlerThread.getLooper());
        }
    }

    @Override
    public void onNetChanged()
    {
        // do nothing
    }

    @Override
    public long computeUserDataSize(String userId)
    {
        return 0;
    }

    @Override
    public void onDataCleared(String userId)
    {
        // do nothing
    }

    @Override
    public void onLogined(String userId)
    {
        // do nothing
    }

    @Override
    public void onCreate()
    {
        // do nothing
    }

    @Override
    public void onDestroy()
    {
        // mHandler is cleared before the looper quits, so code that reads it finds null instead of
        // a handler on a stopped thread.
        if (mHandlerThread != null)
        {
            mHandler = null;
            mHandlerThread.getLooper().quit();
            mHandlerThread = null;
        }
    }

    @Override
    public void onLogout(String userId)
    {
        // do nothing
    }

    @Override
    public long needKeepService()
    {
        return 0;
    }

    @Override
    public void onClearUserData(String userId, boolean isCurrent)
    {
        // do nothing
    }

    public void taskComplete(AbsScSyncTask task, boolean isSucceeded)
    {
        // do nothing
    }

    @Override
    public void onCurrentAccountChanged(String oldUserId, String currentUserId)
    {
        // do nothing
    }

    @Override
    public void onReceiveAction(Intent intent)
    {
        // do nothing
    }

}
