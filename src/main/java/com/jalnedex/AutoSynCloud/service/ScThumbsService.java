/*
 * Base class for an IntentService that binds the same four app services as ScService, using the
 * same flag values 1, 2, 4 and 8 in getType. connectService binds each requested service that is
 * not yet bound and records each successful bind in boundMask. Each connection stores its proxy
 * and posts onStep with its flag on the handler's thread. prepareService unbinds exactly what
 * boundMask records and then clears it; onDestroy calls it first. So calling connectService twice
 * binds nothing twice, and nothing that failed to bind is ever unbound.
 */
package com.jalnedex.AutoSynCloud.service;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import cn.drasalio.android.MidConstants;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.user.IAccountService;
import cn.drasalio.android.view.IViewActionService;

/**
 * 缩略图本地缓存统一服务
 *
 */
public abstract class ScThumbsService extends IntentService{

    public ScThumbsService() {
        super("ScThumbsService");
    }

    protected void onServiceConnected(int serviceType) {
        onStep(serviceType);
    };

    protected void onServiceDisconnected(int serviceType) {
    };

    public IAccountService accountService;
    public IFileActionService fileActionService;
    public ITransService transService;
    public ITransService uploadService;
    public IViewActionService viewService;

    /**
     * Created with the service object on the main thread, so the hooks run there, not on the
     * IntentService worker thread that handles intents.
     */
    private Handler mHandler = new Handler();

    /**
     * The proxy field is set inside the binding callback, while the hook waits for the handler. On
     * disconnect the field is cleared first, so any read after a disconnect sees null.
     */
    ServiceConnection mAccountServiceConnection = new ServiceConnection(){
        public void onServiceConnected(ComponentName name, IBinder service) {
            accountService = IAccountService.Stub.asInterface(service);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScThumbsService.this.onServiceConnected(1);
                }
            });
        }
        public void onServiceDisconnected(ComponentName name) {
            accountService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	ScThumbsService.this.onServiceDisconnected(1);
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
                	ScThumbsService.this.onServiceConnected(2);
                }
            });
        }

        public void onServiceDisconnected(ComponentName name) {
            fileActionService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	ScThumbsService.this.onServiceDisconnected(2);
                }
            });
        }
    };

    ServiceConnection mTransServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
        	transService = ITransService.Stub.asInterface(service);
        	// uploadService is an alias of transService, and is cleared together with it on
        	// disconnect.
        	uploadService = transService;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	ScThumbsService.this.onServiceConnected(4);
                }
            });
        }

        public void onServiceDisconnected(ComponentName name) {
        	transService = null;
        	uploadService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	ScThumbsService.this.onServiceDisconnected(4);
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
                	ScThumbsService.this.onServiceConnected(8);
                }
            });
        }

        public void onServiceDisconnected(ComponentName name) {
            viewService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScThumbsService.this.onServiceDisconnected(8);
                }
            });
        }
    };

    /**
     * Services to bind, as a mask of 1 account, 2 action, 4 transport, 8 view.
     */
    public int getType() {
        return 0;
    }

    /**
     * Called with the flag of each service once it is connected.
     */
    protected void onStep(int step) {
    }

    /**
     * Bit set of the services currently bound through this instance, using the same flags as
     * getType.
     */
    private int boundMask;

    /**
     * Binds the services of getType() that are not bound yet.
     */
    public void connectService() {
        int type = getType();
        bind(type, 1, MidConstants.ACTION_SERV_ACCOUNT, mAccountServiceConnection);
        bind(type, 2, MidConstants.ACTION_SERV_ACTION, mActionServiceConnection);
        bind(type, 4, MidConstants.ACTION_SERV_TRANS, mTransServiceConnection);
        bind(type, 8, MidConstants.ACTION_SERV_VIEW, mViewServiceConnection);
    }

    /**
     * Binds only when the flag is requested and not yet set; a false from bindService leaves the
     * flag clear. Example: with getType 5, if the account bind succeeds and the transport bind
     * returns false, boundMask becomes 1, and the next connectService retries transport only.
     */
    private void bind(int type, int flag, String action, ServiceConnection connection) {
        if ((type & flag) > 0 && (boundMask & flag) == 0) {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setPackage(getPackageName());
            if (getApplicationContext().bindService(intent, connection, Service.BIND_AUTO_CREATE)) {
                boundMask |= flag;
            }
        }
    }

    /**
     * Unbinds the services bound by connectService.
     */
    public void prepareService() {
        // Only flags set by a successful bind reach unbindService, so each connection is unbound
        // at most once per bind.
        if ((boundMask & 1) > 0) {
            getApplicationContext().unbindService(mAccountServiceConnection);
        }
        if ((boundMask & 2) > 0) {
            getApplicationContext().unbindService(mActionServiceConnection);
        }
        if ((boundMask & 4) > 0) {
            getApplicationContext().unbindService(mTransServiceConnection);
        }
        if ((boundMask & 8) > 0) {
            getApplicationContext().unbindService(mViewServiceConnection);
        }
        // Cleared so that a later connectService binds every requested service again.
        boundMask = 0;
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        return ScService.isServiceRunning(context, serviceName);
    }

    @Override
    public void onDestroy() {
        // Releases the bindings made through connectService before the superclass tears the
        // service down.
        prepareService();
        super.onDestroy();
    }

}
