/*
 * Application singleton that sets up the SDKs and plugins at start-up, binds to the account
 * service in its own package and tracks whether the app has gone to the background. In the main
 * process onCreate binds the account service. The connection callback then stores the proxy, wakes
 * any thread blocked in getAccountManager, configures logging and AppConfig for the current
 * account, and registers the account and auth-expiry listeners. An auth-expiry callback becomes a
 * broadcast whose action is built from the package name. The screen-off receiver and the activity
 * lifecycle callbacks share the static flags in AppConstants to record background and screen-off
 * state.
 */
package cn.drasalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.config.FunctionConfig;
import cn.drasalio.android.config.PluginConfig;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.log.LogCtrl;
import cn.drasalio.android.transport.TransDBContentObserver;
import cn.drasalio.android.user.IAccountListener;
import cn.drasalio.android.user.IAccountService;
import cn.drasalio.android.user.IAuthExpiredListener;
import cn.drasalio.android.util.PropertyUtil;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.plugin.PluginMgr;
import cn.drasalio.sdk.CloudhuaSDK;
import cn.drasalio.widget.ToastUtil;

import com.mob.MobApplication;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.jalnedex.common.AppConstants;
import com.jalnedex.api.SystemConfigRequest;

import java.util.Properties;

/**
 * <p>
 * 基础applicatio
 * </p>
 */
public class BasicApplication extends MobApplication {
    /**
     * Suffix appended to getPackageName() to form the broadcast action sent on auth expiry, so the
     * full action differs per application package.
     */
    public static final String ACTION_AUTH_EXPIRED = ".AUTH_EXPIRED";
    private static final String TAG = BasicApplication.class.getSimpleName();
    /**
     * Assigned in attachBaseContext; getInstance throws while it is null.
     */
    private static BasicApplication sInstance;
    private static final String INIT_PROPERTIES = "init.properties";

    private static final String CONFIG_PROPERTIES = "config.properties";
    /**
     * Keys read from config.properties in initSetConfig; their values fill the server_ip,
     * server_port and server_https preferences only when those are empty.
     */
    private static final String DEFAULT_SERVER_IP = "serverip";
    private static final String DEFAULT_SERVER_PORT = "serverport";
    private static final String DEFAULT_SERVER_TYPE = "defaluttype";

    /** 是否连接到账户Service */
    private boolean mAccountManagerConnected = false;
    /**
     * 账户service代理端，用于IPC
     */
    private IAccountService mAccountManager;
    /**
     * Created only in the main process in onCreate, so getToastUtil returns null in any other
     * process.
     */
    private ToastUtil mToastUtil;

    /**
     * Count of started but not yet stopped activities, raised in onActivityStarted and lowered in
     * onActivityStopped; reaching zero is what marks the app as backgrounded.
     */
    private int activityAount = 0;

    /**
     * 账户变动的监听器
     */
    private IAccountListener mAccountListener = new IAccountListener.Stub() {

        @Override
        public void onLogined(String accountName) throws RemoteException {
            // Reconfigures logging for the account that has just logged in.
            LogCtrl.config(BasicApplication.this, accountName);
        }

        @Override
        public void onLogout(String account) throws RemoteException {
        }

        @Override
        public void onCurrentAccountChanged(String oldAccount, String currentAccount) throws RemoteException {
        }
    };

    /**
     * 管理器连接监听
     */
    private ServiceConnection mAccountServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The flag is set before the proxy is stored; getAccountManager uses it to tell "never
            // connected" (throw) apart from "connected once, now dropped" (rebind and wait).
            mAccountManagerConnected = true;
            mAccountManager = IAccountService.Stub.asInterface(service);
            try {
                // 唤醒在getAccountManager()中等待的线程
                synchronized (BasicApplication.this) {
                    // Must hold the application's monitor because getAccountManager is
                    // synchronized on it and waits on it; this wakes every thread blocked there.
                    BasicApplication.this.notify();
                }
            } catch (Exception e) {
                // ignore
            }
            try {
                // Both calls ask the service for the current account over IPC; if either throws,
                // the listeners below are still registered because they sit in a separate try.
                LogCtrl.config(BasicApplication.this, mAccountManager.getCurrentAccount());
                AppConfig.init(mAccountManager.getCurrentAccount());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // listener
            try {
                // Registers both callback stubs with the service so account changes and auth
                // expiry are reported back to this process.
                mAccountManager.registAccountListener(mAccountListener);
                mAccountManager.registAuthExpiredListener(mAuthExpiredListener);
            } catch (RemoteException e) {
                Log.w(TAG, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Only the proxy is cleared; mAccountManagerConnected stays true, so a later
            // getAccountManager call rebinds and waits instead of throwing.
            mAccountManager = null;
        }
    };

    /**
     * 授权过期处理类
     */
    private IAuthExpiredListener mAuthExpiredListener = new IAuthExpiredListener.Stub() {
        @Override
        public void onAuthExpired(String reason) {
            Intent intent = new Intent();
            // The action is the package name plus ACTION_AUTH_EXPIRED, e.g. package a.b yields
            // a.b.AUTH_EXPIRED; receivers must register for that full string.
            intent.setAction(getPackageName() + ACTION_AUTH_EXPIRED);
            sendBroadcast(intent);
        }
    };

    public static BasicApplication getInstance() {
        // Throws before attachBaseContext has run, because sInstance is still null then.
        if (sInstance == null)
            throw new RuntimeException("Not support calling this, before create app or after terminate app.");
        return sInstance;
    }


    /**
     * 初始化设置
     */
    private void initSetConfig() {
        // If loading fails, props stays null and the whole block below is skipped, so no
        // preference is touched.
        Properties props = null;
        try {
            props = PropertyUtil.loadProperties(this, CONFIG_PROPERTIES);
        } catch (Exception e) {
            props = null;
            Log.e(TAG, "Load Default configuration file exception.");
        }

        if (props != null) {
            String defServerIp = props.getProperty(DEFAULT_SERVER_IP, "");
            String defServerPort = props.getProperty(DEFAULT_SERVER_PORT, "");
            String defServerHttps = props.getProperty(DEFAULT_SERVER_TYPE, "");

            // Stored preferences win: each default from config.properties is written back only
            // when the stored value is empty, so a server set at runtime survives restarts.
            Preferences pre = Preferences.getCommon(this);
            String serverIp = pre.getString("server_ip", "");
            String serverPort = pre.getString("server_port", "");
            String serverHttps = pre.getString("server_https", "");

            // Logs the URI built from the stored values before any defaults below are filled in,
            // so on a first run it is built from empty strings.
            Log.i(TAG, "url=" + StringUtil.getServerUri(serverHttps, serverIp, serverPort));
            // 设置渠道
            if (TextUtils.isEmpty(serverIp)) {
                // setChannel gets the default IP when none is stored, otherwise the stored IP.
                pre.edit().putString("server_ip", defServerIp).apply();
                setChannel(defServerIp);
            } else {
                setChannel(serverIp);
            }

            if (TextUtils.isEmpty(serverPort)) {
                pre.edit().putString("server_port", defServerPort).apply();
            }

            if (TextUtils.isEmpty(serverHttps)) {
                pre.edit().putString("server_https", defServerHttps).apply();
            }
        }

    }

    /**
     * <p>
     * 渠道号设置
     * </p>
     */
    private void setChannel(String channel) {
    }

    /**
     * 初始化界面配置
     */
    private void initUIConfig() {
        // 初始化插件配置
        try {
            // Both loads share one try, so a failure in PluginConfig.init skips
            // FunctionConfig.initConfig; plugin loading below still runs either way.
            PluginConfig.init(this, INIT_PROPERTIES);
            FunctionConfig.initConfig(this, "functionconfig.json");

        } catch (Exception e) {
            Log.e(TAG, "Load Plugin configuration file exception.", e);
        }

        // 初始化插件模块
        PluginMgr.init(this, PluginConfig.get("xandroid.module.dir"));

        // PluginMgr is initialised twice with different directories from PluginConfig, loading
        // module plugins first and standard ones second; each load has its own try, so one failure
        // does not stop the other.
        try {
            PluginMgr.loadPlugins();
        } catch (Exception e) {
            Log.e(TAG, "Load Plugin Modules file exception.", e);
        }

        // 初始化公共模块
        PluginMgr.init(this, PluginConfig.get("xandroid.std.dir"));

        try {
            PluginMgr.loadPlugins();
        } catch (Exception e) {
            Log.e(TAG, "Load Std Modules file exception.", e);
        }
    }

    public void Configure() {
        // Starts the system-configuration request queue with the base context; onCreate calls this
        // in every process.
        new SystemConfigRequest(getBaseContext()).initRequestQueue();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
        // Set here rather than in onCreate so getInstance already works before onCreate, including
        // for content providers, which are created before Application.onCreate.
        sInstance = this;
    }

    /**
     * 获取accountManager,如果尚未初始化，会抛异常，请调用方先判断isAccountManagerReady()
     */
    public synchronized IAccountService getAccountManager() {
        // Fast path that returns the cached proxy without binding.
        if (mAccountManager != null)
            return mAccountManager;

        // 从未连接过service时抛异常，否则重新触发连接并等待
        if (!mAccountManagerConnected) {
            throw new IllegalStateException("account service is null");
        }
        // The rebind is limited to this package through setPackage, the same as the first bind in
        // onCreate.
        Intent intent = new Intent(MidConstants.ACTION_SERV_ACCOUNT);
        intent.setPackage(getPackageName());
        bindService(intent, mAccountServiceConnection, Context.BIND_AUTO_CREATE);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The connection callback runs on the main thread, so waiting here could never end.
            throw new IllegalStateException("account service is not connected");
        }
        // Loops because wait can return on its 50-second timeout or on a notify before the proxy
        // is set; wait releases the monitor so onServiceConnected can enter its synchronized
        // block. An interrupt is printed and the loop keeps waiting.
        while (mAccountManager == null) {
            try {
                wait(50 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mAccountManager;
    }

    public ToastUtil getToastUtil(){
        return mToastUtil;
    }

    /**
     * accountManager的服务连接是异步的，请调用方先判断accountManager是否连接
     */
    public synchronized boolean isAccountManagerReady() {
        // Needs both the account proxy and CloudhuaSDK.isCloudSDKReady(), so it can still be false
        // after the service has connected.
        return mAccountManager != null && CloudhuaSDK.isCloudSDKReady();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK set-up up to the isAppProcess check runs in every process; only the account
        // binding, plugin loading and toast helper are limited to the main process.
        ZXingLibrary.initDisplayOpinion(this);
        // MultiDex is installed in attachBaseContext, before any start-up classes are loaded.
        CloudhuaSDK.initSDK(this);//初始化执行
        MobSDK.init(this);
        UMConfigure.init(this, null, null, 1, null);

        Configure();
        UMConfigure.setLogEnabled(false);
        // 只有在主进程中才执行这部分代码
        if (CloudhuaSDK.isAppProcess(this)) {
            // user
            Intent intent = new Intent(MidConstants.ACTION_SERV_ACCOUNT);
            intent.setPackage(getPackageName());
            // bindService returns at once; mAccountManager stays null at least until onCreate
            // returns, since the connection callback is delivered on this same main thread.
            bindService(intent, mAccountServiceConnection, Context.BIND_AUTO_CREATE);

            initUIConfig();

            // toast
            mToastUtil = new ToastUtil(this);
        }

        // Runs in every process, after the main-process set-up.
        initSetConfig();

        // The previous default handler is captured before it is replaced, so the new handler can
        // report the error to MobclickAgent, log it and then pass it on to that handler.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        MobclickAgent.setCatchUncaughtExceptions(true);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                MobclickAgent.reportError(BasicApplication.this, e);
                Log.e("UncaughtException-" + t.getName(), e.getMessage(), e);
                e.printStackTrace();
                defaultHandler.uncaughtException(t, e);
            }
        });

        // The filter matches only ACTION_SCREEN_OFF, which the platform delivers only to receivers
        // registered at runtime, as here.
        final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBatInfoReceiver, batteryFilter);
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    public void onTerminate() {
        // 解绑用户服务
        unbindService(mAccountServiceConnection);
        // After the unbind, the SDK and the transfer observer are stopped and the screen-off
        // receiver is unregistered.
        CloudhuaSDK.stopSDK();
        TransDBContentObserver.shutdown();
        unregisterReceiver();
        super.onTerminate();
    }

    public void unregisterReceiver() {
        if (mBatInfoReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // it is swallowed, so this can be called more than once.
                unregisterReceiver(mBatInfoReceiver);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Only the move from background to screen-off is recorded: if onActivityStopped
                // has already set background, screen-off sets background false and screenOff true;
                // a screen turning off in the foreground changes nothing.
                if (!AppConstants.screenOff && AppConstants.background) {
                    AppConstants.background = false;
                    AppConstants.screenOff = true;
                }
            }
        }
    };

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityAount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityAount--;
            // Acts only when the last started activity stops and neither flag is already set. With
            // two activities started, the first stop takes the count from 2 to 1 and does nothing;
            // the second takes it to 0, sets background and records backgroundSince in
            // milliseconds.
            if (activityAount == 0 && !AppConstants.screenOff && !AppConstants.background) {
                AppConstants.screenOff = false;
                AppConstants.background = true;
                AppConstants.backgroundSince = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
}
