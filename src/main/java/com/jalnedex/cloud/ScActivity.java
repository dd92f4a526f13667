/*
 * Abstract base activity that, on creation, copies the current account's settings from preferences
 * into the common preference store, then binds only the in-app services its subclass selects
 * through a bitmask. Each of the five ServiceConnection objects stores its AIDL proxy in a public
 * field and posts the onServiceConnected or onServiceDisConnected hook with its flag, so
 * subclasses react by overriding those hooks. onCreate runs setPrefContent before bindService, and
 * onDestroy unbinds before the superclass is destroyed. getNeedServiceType is called again when
 * unbinding, so it must return the same mask both times.
 */
package com.jalnedex.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import cn.drasalio.android.MidConstants;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.thumb.IThumbService;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.user.IAccountService;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.android.view.IViewActionService;

import com.jalnedex.base.BaseActivity;

public abstract class ScActivity extends BaseActivity {
    /**
     * Flags are distinct powers of two so a subclass can OR them: 0x1 | 0x4 = 5 asks for the
     * account and transfer services.
     */
    public static final int ACCOUNT_SERVICE = 0x1;
    public static final int ACTION_SERVICE = 0x2;
    public static final int TRANSPORT_SERVICE = 0x4;
    public static final int VIEW_SERVICE = 0x8;
    public static final int THUMB_SERVICE = 0x10;
    public static final String LOG_TAG = "ScActivity";
    /**
     * Set by setAccountValidity; true when the stored timestamp is greater than the stored
     * vip_time.
     */
    public boolean mIsAccountOutOfDate;
    /**
     * Mask last read from getNeedServiceType, refreshed on each bind and each unbind.
     */
    private int mServiceType;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper and the
     * hooks run there.
     */
    private Handler mHandler = new Handler();
    public static final String ACCOUNT = "account";
    /**
     * Each proxy is null until its connection arrives and goes back to null when the service
     * disconnects, so callers must null-check before use.
     */
    public IFileActionService mActionService;
    public IThumbService mThumbService;
    public ITransService mTransService;
    public IAccountService mAccountService;
    public IViewActionService mViewService;
    /**
     * Static, so one value is shared by all instances and subclasses and is overwritten by the
     * latest setPrefContent call.
     */
    protected static String mServerUrl;

    //账户服务
    ServiceConnection mAccountServiceConnection = new ServiceConnection() {
        // The proxy is stored first, then the hook is posted, so it runs as a later main-thread
        // message with the field already set.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mAccountService = IAccountService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScActivity.this.onServiceConnected(ACCOUNT_SERVICE);
                }
            });
        }

        // Android calls this when the service process goes away, not on unbindService; the field
        // is cleared before the hook runs.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mAccountService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceDisConnected(ACCOUNT_SERVICE);
                }
            });
        }
    };

    //文件管理服务
    ServiceConnection mActionServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mActionService = IFileActionService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScActivity.this.onServiceConnected(ACTION_SERVICE);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mActionService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceDisConnected(ACTION_SERVICE);
                }
            });
        }
    };

    //传输服务
    ServiceConnection mTransServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mTransService = ITransService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScActivity.this.onServiceConnected(TRANSPORT_SERVICE);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mTransService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceDisConnected(TRANSPORT_SERVICE);
                }
            });
        }
    };

    //查看服务
    ServiceConnection mViewServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mViewService = IViewActionService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScActivity.this.onServiceConnected(VIEW_SERVICE);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mViewService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceDisConnected(VIEW_SERVICE);
                }
            });
        }
    };

    //缩略图服务
    ServiceConnection mThumbServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mThumbService = IThumbService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScActivity.this.onServiceConnected(THUMB_SERVICE);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mThumbService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceDisConnected(THUMB_SERVICE);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are copied before binding, so the common store already holds server_ip,
        // server_port and the account by the time any posted connection hook runs.
        super.onCreate(savedInstanceState);
        setPrefContent();
        bindService();
    }

    @Override
    public void onDestroy() {
        // Unbinding before super.onDestroy releases the application-context bindings, which are
        // not tied to this activity's lifetime.
        unbindService();
        super.onDestroy();
    }

    public void setPrefContent() {
        // Reset first; setAccountValidity below overwrites it from the account preferences.
        mIsAccountOutOfDate = false;
        SharedPreferences perfs =
                getSharedPreferences("preferences", MODE_PRIVATE);
        // The value stored under chivalrous_num names a second preferences file that holds this
        // account's fields.
        String ticket = perfs.getString("chivalrous_num", "");
        SharedPreferences preferences =  getSharedPreferences(ticket, MODE_PRIVATE);

        String email = preferences.getString("user_name", "");
        String domain = preferences.getString("cloud_domain", "");
        String port = preferences.getString("cloud_port", "");
        String token = preferences.getString("cloud_token", "");

        // The server URL is built from the common store's server_https value plus the account
        // domain and port.
        mServerUrl = StringUtil.getServerUri(Preferences.getCommon(this).getString("server_https", ""), domain, port);

        setAccountValidity(preferences);
        SharedPreferences pref = Preferences.getCommon(this);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("server_ip", domain);
        edit.putString("server_port", port);
        edit.putString(ACCOUNT, email);
        // The token is stored under a key equal to the email, so each account's token sits under
        // its own name; commit writes synchronously before returning.
        edit.putString(email, token);
        edit.commit();
    }

    public void setAccountValidity(SharedPreferences pref) {
        // A missing timestamp defaults to the current time in seconds and a missing vip_time to 0,
        // so with neither stored the account counts as out of date; timestamp 500 with vip_time
        // 800 gives false. Long.valueOf throws NumberFormatException for non-numeric text.
        String timeStamp = pref.getString("timestamp", "" + System.currentTimeMillis() / 1000);
        String accountVip = pref.getString("vip_time", "0");

        mIsAccountOutOfDate = Long.valueOf(timeStamp) > Long.valueOf(accountVip);
    }

    public boolean setSpaceSize(SharedPreferences usedPref, SharedPreferences freeSpaceSize) {
        // usedspace is read as a string and parsed, freespace as a long; the result is true only
        // when free exceeds used, so used "300" with free 1000 gives true, and equal values give
        // false.
        Long usedSpace =  Long.parseLong(usedPref.getString("usedspace", "0"));
        Long freeSpace = freeSpaceSize.getLong("freespace", 0);
        return (Long.valueOf(freeSpace) > usedSpace);
    }

    //绑定远程服务
    public void bindService() {
        // Each set bit binds one service through an intent limited to this package, and
        // BIND_AUTO_CREATE starts the service if it is not running. The application context does
        // the binding, so unbinding must use it too.
        mServiceType = getNeedServiceType();
        Log.i("TAG", "====mServiceType==" +mServiceType);
        if ((mServiceType & ACCOUNT_SERVICE) > 0) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(MidConstants.ACTION_SERV_ACCOUNT);
            serviceIntent.setPackage(getPackageName());
            getApplicationContext().bindService(serviceIntent, mAccountServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if ((mServiceType & ACTION_SERVICE) > 0) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(MidConstants.ACTION_SERV_ACTION);
            serviceIntent.setPackage(getPackageName());
            getApplicationContext().bindService(serviceIntent, mActionServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if ((mServiceType & TRANSPORT_SERVICE) > 0) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(MidConstants.ACTION_SERV_TRANS);
            serviceIntent.setPackage(getPackageName());
            getApplicationContext().bindService(serviceIntent, mTransServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if ((mServiceType & VIEW_SERVICE) > 0) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(MidConstants.ACTION_SERV_VIEW);
            serviceIntent.setPackage(getPackageName());
            getApplicationContext().bindService(serviceIntent, mViewServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if ((mServiceType & THUMB_SERVICE) > 0) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(MidConstants.ACTION_SERV_THUMB);
            serviceIntent.setPackage(getPackageName());
            getApplicationContext().bindService(serviceIntent, mThumbServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    //解绑远程服务
    public void unbindService() {
        // The mask is read again, so getNeedServiceType must return its bind-time value; unbinding
        // a connection that was never bound throws IllegalArgumentException.
        mServiceType = getNeedServiceType();
        if ((mServiceType & ACCOUNT_SERVICE) > 0) {
            getApplicationContext().unbindService(mAccountServiceConnection);
        }
        if ((mServiceType & ACTION_SERVICE) > 0) {
            getApplicationContext().unbindService(mActionServiceConnection);
        }
        if ((mServiceType & TRANSPORT_SERVICE) > 0) {
            getApplicationContext().unbindService(mTransServiceConnection);
        }
        if ((mServiceType & VIEW_SERVICE) > 0) {
            getApplicationContext().unbindService(mViewServiceConnection);
        }
        if ((mServiceType & THUMB_SERVICE) > 0) {
            getApplicationContext().unbindService(mThumbServiceConnection);
        }
    }

    /**
     * Returns the OR of the service flags this activity needs; 0 binds nothing.
     */
    public abstract int getNeedServiceType();

    /**
     * Runs on the main thread after a proxy field is set, with that service's single flag; empty
     * by default.
     */
    protected void onServiceConnected(int type) {

    }

    /**
     * Counterpart hook that runs after the proxy field is cleared; empty by default.
     */
    protected void onServiceDisConnected(int type) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
