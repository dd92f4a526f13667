package com.jalnedex.AutoSynCloud.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.user.IAccountService;
import cn.drasalio.android.view.IViewActionService;

/**
 * 缩略图本地缓存统一服务
 *
 */
public abstract class ScThumbsService extends IntentService{

    /**
     * The name passed to IntentService names its worker thread.
     */
    public ScThumbsService() {
        super("ScThumbsService");
    }

    /**
     * These hooks receive 1, 2, 4 or 8, the same values as the ScService flags for the account,
     * action, transport and view services. Subclasses override them.
     */
    protected void onServiceConnected2(int serviceType) {
    };

    protected void onServiceDisconnected2(int serviceType) {
    };

    public IAccountService accountService;
    public IFileActionService fileActionService;
    public ITransService transService;
    public IViewActionService viewService;

    /**
     * mHandler is bound to the thread that constructs the service, not the IntentService worker.
     * Connection hooks therefore run there, separately from onHandleIntent.
     */
    private Handler mHandler = new Handler();

    /**
     * The connections are only defined here, and binding them is left to subclasses. Each service
     * field stays null until its connection reports connected and is set back to null on
     * disconnect. Code using these fields must check for null first.
     */
    ServiceConnection mAccountServiceConnection = new ServiceConnection(){
        public void onServiceConnected(ComponentName name, IBinder service) {
            accountService = IAccountService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScThumbsService.this.onServiceConnected2(1);
                }
            });
        }
        public void onServiceDisconnected(ComponentName name) {
            accountService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	ScThumbsService.this.onServiceDisconnected2(1);
                }
            });
        }
    };

    ServiceConnection mActionServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            fileActionService = IFileActionService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	ScThumbsService.this.onServiceConnected2(2);
                }
            });
        }

        public void onServiceDisconnected(ComponentName name) {
            fileActionService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	ScThumbsService.this.onServiceDisconnected2(2);
                }
            });
        }
    };

    ServiceConnection mTransServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
        	transService = ITransService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	ScThumbsService.this.onServiceConnected2(4);
                }
            });
        }

        public void onServiceDisconnected(ComponentName name) {
        	transService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	ScThumbsService.this.onServiceDisconnected2(4);
                }
            });
        }
    };

    ServiceConnection mViewServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            viewService = IViewActionService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	ScThumbsService.this.onServiceConnected2(8);
                }
            });
        }

        public void onServiceDisconnected(ComponentName name) {
            viewService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScThumbsService.this.onServiceDisconnected2(8);
                }
            });
        }
    };

}
