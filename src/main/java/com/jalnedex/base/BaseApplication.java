/*
 * Setup runs in two steps: attachBaseContext installs multidex and loads AppConstants before any
 * other application code, then onCreate stores the static references and synchronously configures
 * requests, initialises the provider and binds the account service. accountService is filled in
 * later by the connection callback.
 */
package com.jalnedex.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.multidex.MultiDex;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.MidConstants;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.user.IAccountService;

import com.jalnedex.api.SystemConfigRequest;
import com.jalnedex.common.AppConstants;

import java.util.Date;

/**
 * Application that installs multidex, configures requests, initialises DrasalioProvider and binds the
 * account service once for the whole process.
 */
public class BaseApplication extends BasicApplication {

    /**
     * Set in onCreate, so it is null before the application has been created.
     */
    public static Context appContext = null;
    private static BaseApplication instance;

    public IAccountService accountService;

    /**
     * Holds the account proxy while bound; accountService stays null until the callback arrives
     * and is cleared on disconnect.
     */
    ServiceConnection accountServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            accountService = IAccountService.Stub.asInterface(service);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            accountService = null;
        }

    };

    @Override
    public void Configure() {
        new SystemConfigRequest(getBaseContext()).initRequestQueue();
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex has to be installed here, before onCreate touches classes that may sit in
        // secondary dex files.
        MultiDex.install(this);
        AppConstants.load(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        instance = this;


        // The Runnable is invoked with run() directly, so this work happens on the main thread
        // during onCreate, not on another thread.
        new Runnable() {
            @Override
            public void run() {

                BaseApplication app = BaseApplication.this;
                Configure();
                /*初始化 DrasalioProvider*/
                DrasalioProvider.init(app, DrasalioProvider.class);
                Intent intent = new Intent();
                intent.setAction(MidConstants.ACTION_SERV_ACCOUNT);
                intent.setPackage(getPackageName());
                // Bound through the application context; nothing here unbinds it, so the binding
                // lasts for the life of the process.
                bindService(intent, accountServiceConnection, Context.BIND_AUTO_CREATE);
                cn.drasalio.android.log.Log.e("BaseApplication_onCreate","onCreate_End"+new Date().getTime());
            }
        }.run();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        cn.drasalio.android.log.Log.e("BaseApplication_onTerminate","onTerminate_End"+new Date().getTime());
        cn.drasalio.android.log.Log.e("BaseApplication_onTerminate","onTerminate_End"+new Date().getTime());
    }

}
