/*
 * Hosts a set of sub-services inside one Android Service and routes lifecycle events, start
 * intents and bind requests to them. onCreate builds three maps: sub-service instances keyed by
 * class name, bind actions to those class names, and start actions to the one handler that claims
 * each. Start commands go through onStartCommand, which shows and drops a foreground notification
 * before the base class calls onStart to dispatch by action. Account, network and data events fan
 * out to every sub-service. Stopping is deferred: tryStop schedules a check on a shared background
 * handler that stops only when nothing asks to stay.
 */
package cn.drasalio.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.background.BackgroundService;
import cn.drasalio.android.favorites.FavoritesActionServiceImpl;
import cn.drasalio.android.file.FileActionServiceImpl;
import cn.drasalio.android.filehistory.FileHistoryActionImpl;
import cn.drasalio.android.filesubscribe.FileSubscribeActionImpl;
import cn.drasalio.android.filesync.FileServiceImpl;
import cn.drasalio.android.group.GroupServiceImpl;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.media.MediaServiceImpl;
import cn.drasalio.android.message.MessageServiceImpl;
import cn.drasalio.android.share.ShareServiceImpl;
import cn.drasalio.android.thumb.ThumbServiceImpl;
import cn.drasalio.android.trans.TransServiceImpl;
import cn.drasalio.android.user.UserServiceImpl;
import cn.drasalio.android.utils.LangUtils;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.android.view.ViewActionServiceImpl;
import cn.drasalio.feature.Features;
import cn.drasalio.feature.FeaturesServiceImpl;

import com.drasalio.client.ApiUris;
import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DrasalioService extends Service implements
        IDrasalioService {

    /**
     * Intent extra keys; within this class only the three server address keys and the three
     * boolean flags (data cleared, net changed, try stop) are read, all by onReceiveAction for
     * ACTION_MAIN.
     */
    public final static String EXTRA_IP = "extra_ip";
    public final static String EXTRA_PORT = "extra_port";
    public final static String EXTRA_HTTP = "extra_http";
    public final static String EXTRA_WIDTH = "extra_width";
    public final static String EXTRA_HEIGHT = "extra_height";
    public final static String EXTRA_ACCOUNT = "extra_account";
    public final static String EXTRA_DEST = "extra_dest";
    public final static String EXTRA_EXTRA = "extra_extra";
    public final static String EXTRA_PATH = "extra_path";
    public final static String EXTRA_KEY = "extra_key";
    public final static String EXTRA_STATE = "state";
    public final static String EXTRA_ERROR = "error";
    public final static String EXTRA_DATACLEARED = "data_cleared";
    public final static String EXTRA_NET_CHANGED = "net_changed";
    public final static String EXTRA_TRY_STOP = "try_stop";

    /**
     * ACTION_MAIN is the only start action this service handles itself; it is registered before
     * any sub-service, so a sub-service claiming it makes initSubServices throw.
     */
    public final static String ACTION_MAIN = MidConstants.ACTION_SERV_MAIN;
    public final static String ACTION_SYNC = MidConstants.ACTION_SYNC;
    public final static String ACTION_THUMB_LOADED = MidConstants.ACTION_SERV_THUMB;

    private final static String LOG_TAG = "DrasalioService";
    private final static String TAG = "DrasalioService";

    /**
     * Background thread behind mHandler; created lazily by getCommonThread and quit in onDestroy.
     */
    private HandlerThread mCommonThread = null;
    /**
     * Sub-service instances keyed by fully qualified class name, which is also the key
     * getSubService looks up.
     */
    private HashMap<String, IDrasalioService> mSubServices;
    /**
     * Start action to the single handler that claims it; filled once in initSubServices and read
     * by onStart.
     */
    private HashMap<String, IDrasalioService> mActionMap;
    /**
     * Bind action to sub-service class name; only services listed here can be returned from
     * onBind.
     */
    private HashMap<String, String> mSubServiceKeys;
    /**
     * Bind actions currently bound; while this is not empty needKeepService returns -1 and the
     * service is not stopped.
     */
    private HashSet<String> mBindedServices;
    /**
     * Cached API of the current account; reset to null on login, logout and account change so
     * getCurrentApi fetches it again.
     */
    private DrasalioAPI mApi;
    private Handler mHandler;
    private ArrayList<Features> mFeatures = new ArrayList<>();

    /**
     * Runs on the common handler. A negative wait means keep running and schedules no further
     * check; zero stops now; a positive wait rechecks later with 2000 ms added, e.g. a sub-service
     * asking for 5000 ms gives a recheck after 7000 ms.
     */
    private void doTryStop() {
        long wait = needKeepService();
        if (wait < 0) return;
        if (wait == 0) {
            stopSelf();
        } else {
            tryStop(wait + 2000);
        }
    }

    /**
     * Returns the instance set in onCreate, or null once that instance has been destroyed; access
     * is synchronized on the class together with the two setters.
     */
    static synchronized DrasalioService getLatestInstance() {
        return sLatestInstance;
    }


    /**
     * Must run after the maps are created in onCreate. Each sub-service gets this service as its
     * host; FileServiceImpl and GroupServiceImpl get no bind key, so onBind never returns them.
     */
    private void initSubServices() {
        mSubServices.put(UserServiceImpl.class.getName(), new UserServiceImpl(this));
        mSubServices.put(FileActionServiceImpl.class.getName(), new FileActionServiceImpl(this));
        mSubServices.put(FileServiceImpl.class.getName(), new FileServiceImpl(this));
        mSubServices.put(TransServiceImpl.class.getName(), new TransServiceImpl(this));
        mSubServices.put(ShareServiceImpl.class.getName(), new ShareServiceImpl(this));
        mSubServices.put(ViewActionServiceImpl.class.getName(), new ViewActionServiceImpl(this));
        mSubServices.put(GroupServiceImpl.class.getName(), new GroupServiceImpl(this));
        mSubServices.put(ThumbServiceImpl.class.getName(), new ThumbServiceImpl(this));
        mSubServices.put(MessageServiceImpl.class.getName(), new MessageServiceImpl(this));
        mSubServices.put(FileSubscribeActionImpl.class.getName(), new FileSubscribeActionImpl(this));
        mSubServices.put(FileHistoryActionImpl.class.getName(), new FileHistoryActionImpl(this));
        mSubServices.put(FeaturesServiceImpl.class.getName(), new FeaturesServiceImpl(this));
        mSubServices.put(MediaServiceImpl.class.getName(), new MediaServiceImpl(this));
        mSubServices.put(FavoritesActionServiceImpl.class.getName(), new FavoritesActionServiceImpl(this));
        mSubServices.put(BackgroundService.class.getName(), new BackgroundService(this));
        mSubServiceKeys.put(MidConstants.ACTION_SERV_ACCOUNT, UserServiceImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_ACTION, FileActionServiceImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_TRANS, TransServiceImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_SHARE, ShareServiceImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_VIEW, ViewActionServiceImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_THUMB, ThumbServiceImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_MESSAGE, MessageServiceImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_FILE_SUBSCRIBE, FileSubscribeActionImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_HISTORY, FileHistoryActionImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_FEATURES, FeaturesServiceImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_MEDIA, MediaServiceImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_FAVORITES, FavoritesActionServiceImpl.class.getName());
        mSubServiceKeys.put(MidConstants.ACTION_SERV_BG, BackgroundService.class.getName());

        Log.i(LOG_TAG, "Service load");
        // Actions this service handles itself go in first, so any sub-service claiming the same
        // action fails the duplicate check below.
        HashSet<String> actions = new HashSet<String>();
        this.getNeedHandleAction(actions);
        for (String action : actions) {

            mActionMap.put(action, this);
        }
        // Each sub-service's actions are registered just before its own onCreate runs; iteration
        // follows HashMap order, so onCreate order is not the order of the puts above. A duplicate
        // action throws IllegalArgumentException out of the service's onCreate.
        for (IDrasalioService serv : mSubServices.values()) {
            // The set is reused, so it must be cleared before each sub-service fills it.
            actions.clear();
            serv.getNeedHandleAction(actions);
            for (String action : actions) {
                if (mActionMap.containsKey(action)) {
                    throw new IllegalArgumentException("Action " + action +
                            " has been registered by other Service");
                }
                mActionMap.put(action, serv);
            }
            serv.onCreate();
        }
    }

    /**
     * Clears the static reference only if it still points at inst, so destroying an older instance
     * does not drop a newer one set by a later onCreate.
     */
    private static synchronized void releaseLatestInstance(DrasalioService inst) {
        if (sLatestInstance == inst) {
            sLatestInstance = null;
        }
    }

    private static synchronized void setLatestInstance(DrasalioService inst) {
        sLatestInstance = inst;
    }

    private static DrasalioService sLatestInstance = null;

    /**
     * For each of IP, port and scheme: if the extra key is present, its value replaces the stored
     * one, or the stored value is written back unchanged when the extra is null; absent keys leave
     * preferences alone. With nothing stored the scheme defaults to "http" and IP and port to
     * empty. The resulting URI is passed to ApiUris.changeUri on every call, even when nothing
     * changed.
     */
    private void setUpServerUrl(Intent intent) {
        Preferences pre = Preferences.getCommon(DrasalioService.this.getLatestInstance());
        String oldIp = pre.getString("server_ip", "");
        String oldPort = pre.getString("server_port", "");
        String oldHttp = pre.getString("server_https", "http");
        String newIp = oldIp;
        String newPort = oldPort;
        String newHttp = oldHttp;

        Log.i(LOG_TAG, "old url = " + StringUtil.getServerUri(oldHttp, oldIp, oldPort));

        if (intent.getExtras().containsKey(EXTRA_IP)) {
            if (intent.getStringExtra(EXTRA_IP) != null) {
                newIp = intent.getStringExtra(EXTRA_IP);
            }
            pre.edit().putString("server_ip", newIp).apply();
        }
        if (intent.getExtras().containsKey(EXTRA_PORT)) {
            if (intent.getStringExtra(EXTRA_PORT) != null) {
                newPort = intent.getStringExtra(EXTRA_PORT);
            }
            pre.edit().putString("server_port", newPort).apply();
        }
        if (intent.getExtras().containsKey(EXTRA_HTTP)) {
            if (intent.getStringExtra(EXTRA_HTTP) != null) {
                newHttp = intent.getStringExtra(EXTRA_HTTP);
            }
            pre.edit().putString("server_https", newHttp).apply();
      }

        String url = StringUtil.getServerUri(newHttp, newIp, newPort);
        Log.i(LOG_TAG, "new url = "+ url);

        ApiUris.changeUri(url);
    }

    /**
     * Posts a delayed doTryStop on the common handler; repeated calls queue independent checks
     * rather than replacing one another.
     */
    private void tryStop(long millis) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doTryStop();
            }
        }, millis);
    }


    /**
     * The user sub-service is always registered in initSubServices, so this lookup finds it once
     * onCreate has run.
     */
    public void accountExpired(String account) {
        UserServiceImpl user = getSubService(UserServiceImpl.class);
        user.authExpired(account);
    }

    /**
     * Sums the sizes reported by every sub-service; this service adds nothing of its own.
     */
    @Override
    public long computeUserDataSize(String account) {
        long delta = 0L;
        for (IDrasalioService serv : mSubServices.values()) {
            delta += serv.computeUserDataSize(account);
        }
        return delta;
    }

    /**
     * Unlike getCurrentApi, a missing API is reported as a DrasalioException with
     * AUTHORIZATION_EXPIRED_CODE rather than a null return.
     */
    public DrasalioAPI getApi(String account) throws DrasalioException {
        UserServiceImpl user = getSubService(UserServiceImpl.class);
        DrasalioAPI ret = user.getApi(account);
        if (ret == null) throw new DrasalioException(
                DrasalioException.AUTHORIZATION_EXPIRED_CODE, "Token expired, please login again!");
        return ret;
    }

    /**
     * Starts a new thread when none exists or the previous one has died, so callers get a running
     * thread with a looper.
     */
    public synchronized HandlerThread getCommonThread() {
        if (mCommonThread == null || !mCommonThread.isAlive()) {
            mCommonThread = new HandlerThread("Common BG Thread");
            mCommonThread.start();
        }
        return mCommonThread;
    }

    /**
     * Lazily fetched for the account the user sub-service reports as current; if that fetch yields
     * null, the next call tries again.
     */
    public DrasalioAPI getCurrentApi() {
        if (mApi == null) {
            UserServiceImpl user = getSubService(UserServiceImpl.class);
            if (user != null) mApi = user.getApi(user.getCurrentAccount());
        }
        return mApi;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are visible here.
     */
    public ArrayList<Features> getFeatures() {
        return mFeatures;
    }

    /**
     * The handler is bound to the looper of the thread that exists on the first call and is then
     * reused.
     */
    public synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(getCommonThread().getLooper());
        }
        return mHandler;
    }

    @Override
    public void getNeedHandleAction(Set<String> container) {
        container.add(ACTION_MAIN);
    }

    /**
     * Looks up by the type's class name; a type never registered gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends IDrasalioService> T getSubService(Class<T> type) {
        try {
            return (T) mSubServices.get(type.getName());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 (keep running) if any binding is active or any sub-service returns -1; otherwise
     * the largest value reported, where -2 or below from every sub-service becomes 0, stop now.
     * E.g. replies -2, 3000 and 0 give 3000, so doTryStop rechecks after 5000 ms.
     */
    @Override
    public long needKeepService() {
        if (!mBindedServices.isEmpty()) return -1;
        long ret = -2;
        for (IDrasalioService serv : mSubServices.values()) {
            long keep = serv.needKeepService();
            if (keep == -1) return -1;
            ret = Math.max(ret, keep);
        }
        if (ret == -2) return 0;
        return ret;
    }

    /**
     * Maps the bind action to a sub-service; an unknown action, or one whose sub-service is not an
     * IBinder, returns null. A successful bind records the action so the service is kept alive
     * until onUnbind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        String key = mSubServiceKeys.get(action);
        IDrasalioService sub = mSubServices.get(key);
        IBinder ret = null;
        if (sub instanceof IBinder) {
            mBindedServices.add(action);
            ret = (IBinder) sub;
        }
        return ret;
    }

    @Override
    public void onClearUserData(String account, boolean cleared) {
        for (IDrasalioService serv : mSubServices.values()) {
            serv.onClearUserData(account, cleared);
        }
    }

    /**
     * The static instance is set first so sub-services created in initSubServices can already
     * reach it; an action conflict thrown there aborts creation.
     */
    @Override
    public void onCreate() {
        setLatestInstance(this);
        mSubServices = new HashMap<>();
        mActionMap = new HashMap<>();
        mSubServiceKeys = new HashMap<>();
        mBindedServices = new HashSet<String>();
        initSubServices();
        super.onCreate();
    }

    @Override
    public void onCurrentAccountChanged(String oldAccount, String newAccount) {
        // The cached API is dropped before the sub-services are notified.
        mApi = null;
        for (IDrasalioService serv : mSubServices.values()) {
            serv.onCurrentAccountChanged(oldAccount, newAccount);
        }
    }

    @Override
    public void onDataCleared(String account) {
        for (IDrasalioService serv : mSubServices.values()) {
            serv.onDataCleared(account);
        }
    }

    @Override
    public void onDestroy() {
        for (IDrasalioService serv : mSubServices.values()) {
            serv.onDestroy();
        }
        // Sub-services are told first; quitting the looper then discards messages still queued,
        // including pending stop checks.
        if (mCommonThread != null) {
            Looper loop = mCommonThread.getLooper();
            if (loop != null) {
                loop.quit();
            }
            mCommonThread = null;
        }
        releaseLatestInstance(this);
        super.onDestroy();
    }

    @Override
    public void onLogined(String account) {
        mApi = null;
        for (IDrasalioService serv : mSubServices.values()) {
            serv.onLogined(account);
        }
    }

    @Override
    public void onLogout(String oldAccount) {
        mApi = null;
        for (IDrasalioService serv : mSubServices.values()) {
            serv.onLogout(oldAccount);
        }
    }

    @Override
    public void onNetChanged() {
        for (IDrasalioService serv : mSubServices.values()) {
            serv.onNetChanged();
        }
    }

    @Override
    public void onReceiveAction(Intent intent) {
        String action = intent.getAction();
        // Only ACTION_MAIN is acted on. The flags are independent and run in this order, so one
        // intent can clear data, reload the server URL and schedule a stop. A data-cleared flag
        // passes a null account to every sub-service.
        if (!LangUtils.equals(action, ACTION_MAIN)) return;
        if (intent.getBooleanExtra(EXTRA_DATACLEARED, false)) {
            onDataCleared(null);
        }
        if (intent.getBooleanExtra(EXTRA_NET_CHANGED, false)) {
            // The server URL is updated before sub-services hear of the network change, so they
            // see the new address.
            setUpServerUrl(intent);
            onNetChanged();
        }
        if (intent.getBooleanExtra(EXTRA_TRY_STOP, false)) {
            tryStop();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent carries no action, so only a stop check is scheduled. Otherwise the action
        // picks its registered handler; empty or unregistered actions fall back to this service,
        // whose onReceiveAction ignores anything but ACTION_MAIN.
        if (intent == null) {
            tryStop();
        } else {
            IDrasalioService handler = null;
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                handler = mActionMap.get(action);
            }
            if (handler == null) {
                handler = this;
            }
            handler.onReceiveAction(intent);
        }
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command; the base implementation then calls onStart, which does the
        // dispatch.
        setNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Removes the bound action by name, so the next stop check may let the service stop.
        if (intent != null) mBindedServices.remove(intent.getAction());
        return super.onUnbind(intent);
    }

    public void setFeatures(ArrayList<Features> features) {
        // Replaces the list; getFeatures returns this same object.
        mFeatures = features;
    }

    /*
     *  On API 26+ briefly enters the foreground with a silent channel, then leaves it again.
     */
    public void setNotification(){
        if (Build.VERSION.SDK_INT >= 26) {
            // Calling createNotificationChannel again with the same id does not add a second
            // channel, so running this on each start command reuses one channel.
            NotificationChannel channel = new NotificationChannel("121212","suncunservice",NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{ 0 });
            channel.setSound(null,null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this,"121212").build();
            startForeground(1,notification);
            // Passing true also removes the notification posted by startForeground.
            stopForeground(true);
        }
    }

    public void tryStop() {
        // Schedules a stop check in 2000 ms.
        tryStop(2000);
    }
}
