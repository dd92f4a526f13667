/*
 * Abstract base for background services that bind to the in-app account, file-action, transfer and
 * view services picked by the bit mask from getNeedServiceType. onCreate first copies the stored
 * user's server, account and token settings into the common preferences and mServerUrl, then binds
 * each requested service; onDestroy unbinds the same set. Each ServiceConnection keeps its AIDL
 * proxy in a public field and posts the subclass hook with the matching flag through mHandler.
 * Static helpers report Wi-Fi state and whether a service class is running.
 */
package com.jalnedex.backup.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.MidConstants;
import cn.drasalio.android.Result;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.user.IAccountService;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.android.view.IViewActionService;

import com.jalnedex.R;

import java.util.List;

public abstract class ScService extends Service {
    /**
     * The flags are distinct powers of two so a subclass can OR them; for example ACCOUNT_SERVICE
     * | TRANSPORT_SERVICE gives 0x05, and only those two services are bound.
     */
    public static final int ACCOUNT_SERVICE = 0x01;
    public static final int ACTION_SERVICE = 0x02;
    public static final int TRANSPORT_SERVICE = 0x04;
    public static final int VIEW_SERVICE = 0x08;
    /*服务器地址*/
    protected static String mServerUrl;
    /*服务类型*/
    private int mServiceType;
    /*存储用户名*/
    public static final String ACCOUNT = "account";
    /*需要的服务类型*/
    public abstract int getNeedServiceType();
    /*需要的服务连接成功处理消息*/
    protected void onServiceConnected(int serviceType){

    }
    /*需要的服务断开连接处理消息*/
    protected void onServiceDisConnected(int serviceType){

    }

    /**
     * Created while the service is constructed, so it posts to that thread's looper; hooks run as
     * a later message there rather than inside the binding callback.
     */
    private Handler mHandler = new Handler();
    /**
     * 账号管理
     */
    public  IAccountService mAccountService;
    /**文件操作服务*/
    public  IFileActionService mActionService;
    /*传输管理*/
    public  ITransService mTransService;
    /*显示管理*/
    public IViewActionService mViewService;
    /*当前用户*/
    public String mCurrentAccount = null;

    public SharedPreferences pref;
    public SharedPreferences UserPref;
    /*账号过期变量*/
    public boolean mIsAccountOutOfDate;

    @Override
    public void onCreate() {
        super.onCreate();
        // setPrefContent runs before bindService so mServerUrl and the common preferences are
        // filled before any connection hook can fire.
        setPrefContent();
        bindService();
    }

    /**
     * Turns the binder into the account proxy; the field is null until this runs and again after a
     * disconnect, so code using mAccountService must not assume it is set.
     */
    ServiceConnection mAccountServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mAccountService = IAccountService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScService.this.onServiceConnected(ACCOUNT_SERVICE);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mAccountService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScService.this.onServiceDisConnected(ACCOUNT_SERVICE);
                }
            });
        }
    };

    /**
     * Same pattern for the file-action service, reporting ACTION_SERVICE to the hooks.
     */
    ServiceConnection mActionServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mActionService = IFileActionService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScService.this.onServiceConnected(ACTION_SERVICE);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mActionService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScService.this.onServiceDisConnected(ACTION_SERVICE);
                }
            });
        }
    };

    /**
     * Same pattern for the transfer service, reporting TRANSPORT_SERVICE.
     */
    ServiceConnection mTransServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mTransService = ITransService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScService.this.onServiceConnected(TRANSPORT_SERVICE);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mTransService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScService.this.onServiceDisConnected(TRANSPORT_SERVICE);
                }
            });
        }
    };

    /**
     * Same pattern for the view service, reporting VIEW_SERVICE.
     */
    ServiceConnection mViewServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mViewService = IViewActionService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScService.this.onServiceConnected(VIEW_SERVICE);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mViewService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScService.this.onServiceDisConnected(VIEW_SERVICE);
                }
            });
        }
    };

    /**
     * Stores the mask in mServiceType and binds each flagged service by its action, limited to
     * this package, through the application context with BIND_AUTO_CREATE so the target is started
     * if needed; for mask 0x06 only the action and transport services are bound.
     */
    public void bindService(){
        mServiceType = getNeedServiceType();
        if ((mServiceType & ACCOUNT_SERVICE)>0) {
            Intent intent = new Intent();
            intent.setAction(MidConstants.ACTION_SERV_ACCOUNT);
            intent.setPackage(getPackageName());
            getApplicationContext().bindService(intent, mAccountServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if((mServiceType & ACTION_SERVICE)>0) {
            Intent intent = new Intent();
            intent.setAction(MidConstants.ACTION_SERV_ACTION);
            intent.setPackage(getPackageName());
            getApplicationContext().bindService(intent, mActionServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if ((mServiceType & TRANSPORT_SERVICE)>0) {
            Intent intent = new Intent();
            intent.setAction(MidConstants.ACTION_SERV_TRANS);
            intent.setPackage(getPackageName());
            getApplicationContext().bindService(intent, mTransServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if ((mServiceType & VIEW_SERVICE)>0) {
            Intent intent = new Intent();
            intent.setAction(MidConstants.ACTION_SERV_VIEW);
            intent.setPackage(getPackageName());
            getApplicationContext().bindService(intent, mViewServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Recomputes the mask instead of using what bindService stored, so getNeedServiceType must
     * return the same value both times; Context.unbindService throws IllegalArgumentException for
     * a connection that is not bound.
     */
    public void unbindService(){
        mServiceType = getNeedServiceType();
        if ((mServiceType & ACCOUNT_SERVICE)>0) {
            getApplicationContext().unbindService(mAccountServiceConnection);
        }
        if((mServiceType & ACTION_SERVICE)>0) {
            getApplicationContext().unbindService(mActionServiceConnection);
        }
        if ((mServiceType & TRANSPORT_SERVICE)>0) {
            getApplicationContext().unbindService(mTransServiceConnection);
        }
        if ((mServiceType & VIEW_SERVICE)>0) {
            getApplicationContext().unbindService(mViewServiceConnection);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind to this service itself; it is meant to be
        // started.
        return null;
    }

    /**
     * The "chivalrous_num" value in the "preferences" file names a per-user preferences file; user
     * name, domain, port and token are read from it and copied into the common preferences.
     */
    public void setPrefContent(){
        mIsAccountOutOfDate=false;
        String chiralousNum=ScService.this.getSharedPreferences("preferences", MODE_PRIVATE).getString("chivalrous_num", "");
        SharedPreferences userPref=ScService.this.getSharedPreferences(chiralousNum, MODE_PRIVATE);
        String userName = userPref.getString("user_name", "");
        String cloudDomain=userPref.getString("cloud_domain", "");
        String cloudPort=userPref.getString("cloud_port", "");
        String cloudToken=userPref.getString("cloud_token", "");
        // The address is built with the configured server scheme from the stored domain and port.
        mServerUrl= StringUtil.getServerUri(Preferences.getCommon(this).getString("server_https", ""), cloudDomain, cloudPort);
        // The expiry flag is computed from the same per-user file before the common preferences
        // are written.
        setAccountValidity(userPref);
        SharedPreferences pref = Preferences.getCommon(ScService.this);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("server_ip", cloudDomain).commit();
        ed.putString("server_port", cloudPort).commit();
        ed.putString(ACCOUNT, userName).commit();
        // The token is stored under a key equal to the user name, so a reader must first fetch the
        // ACCOUNT value to find it.
        ed.putString(userName, cloudToken).commit();
    }

    /**
     * 检查账号是否过期
     */
    public void setAccountValidity(SharedPreferences UserPref) {
        // Parses "timestamp" (defaulting to the current epoch seconds) and "vip_time" (defaulting
        // to "0") as longs and marks the account out of date when the timestamp is greater;
        // timestamp 500 with vip_time 400 gives true, 400 with 400 gives false. Non-numeric stored
        // text makes Long.valueOf throw NumberFormatException.
        String timeid =UserPref.getString("timestamp",
                System.currentTimeMillis()/1000+"");
        Long currenttime=Long.valueOf(timeid);
        String str =UserPref.getString("vip_time", "0");
        Long currentid = Long.valueOf(str);
        if (currenttime>currentid) {
            mIsAccountOutOfDate=true;
        }else{
            mIsAccountOutOfDate=false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bindings made in onCreate.
        unbindService();
    }

    /**
     *获取设备名称
     **/

    public static String GetDeviceName() {
        new Build();
        // Build.MODEL is a static field, so the result is the device model string.
        return Build.MODEL;
    }

    /*获取当前用户*/
    public String getCurrentAccount() throws RemoteException {
        // Calls across the account binder and caches the answer in mCurrentAccount; needs the
        // account connection to have arrived and throws RemoteException if the binder call fails.
        mCurrentAccount = mAccountService.getCurrentAccount();
        return mCurrentAccount;
    }


    /**
     * Asks the file-action service to create a folder, named by the string resource, under info's
     * gid and fid for the current account; needs both account and action services connected, the
     * result callback is ignored and a RemoteException is only printed.
     */
    public void CreateDir(FileInfo info){
        try {
            mActionService.createDir(getCurrentAccount(), info.gid,info.fid, getString(R.string.ysx_encryption_cloud), new ICallback.Stub() {
                @Override
                public void done(Result result) throws RemoteException {

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Scans every network reported by the connectivity manager for one whose type name is "WIFI"
     * and is connected; a missing manager or null list yields false.
     */
    public static boolean isWiFiEnable(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI")
                            && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares the class name of each of at most 100 running services with the given name, so a
     * match beyond the first 100 entries is not seen.
     */
    public static boolean isServiceRunning(Context context, String serviceclassName){
        boolean isrun=false;
        ActivityManager manager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list=manager.getRunningServices(100);
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).service.getClassName().equals(serviceclassName)){
                isrun=true;
                break;
            }
        }

        return isrun;
    }
}
