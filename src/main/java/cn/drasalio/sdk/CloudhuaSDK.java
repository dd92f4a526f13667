/*
 * Keeps the SDK's process-wide state in static fields and runs its lifecycle. initSDK runs once.
 * It stores a weak reference to the application context and sets up the provider, logging and the
 * shared OkHttp client. Only in the app's main process does it start the main service and bind the
 * feature and background services. The two ServiceConnection callbacks fill the binder fields
 * later and asynchronously, so every accessor must cope with null until binding completes. stopSDK
 * releases the image cache, unbinds the feature connection and stops the main service.
 */
package cn.drasalio.sdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.drasalio.android.MidConstants;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.background.IBackgroundService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.log.LogCtrl;
import cn.drasalio.android.utils.ImageCache;
import cn.drasalio.feature.IFeatureService;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.https.HttpsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class CloudhuaSDK {
    private static final String TAG = "CloudhuaSDK";
    /**
     * A weak reference, so holding the application context does not keep it alive. It also acts as
     * the "initialized" flag that initSDK, isCloudSDKReady and stopSDK check.
     */
    private static WeakReference<Context> mAppContext;
    private static ImageCache mImageCache;
    private static IFeatureService mFeatureService;
    private static IBackgroundService mBgService;
    /**
     * Sets mFeatureService when the bind started in initSDK completes, and clears it when the
     * remote side goes away. Between those points the feature calls below take their null
     * branches.
     */
    private static ServiceConnection mFeatureServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFeatureService = IFeatureService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFeatureService = null;
        }
    };
    private static ServiceConnection mBackgroundServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBgService = IBackgroundService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBgService = null;
        }
    };

    /**
     * Forwards the URL over the binder. Before the feature service is connected, the call only
     * logs a warning and the change is dropped.
     */
    public static void changeServerUrl(String serverUrl) {
        if (mFeatureService != null) {
            try {
                mFeatureService.changeServerUrl(serverUrl);
            } catch (RemoteException e) {
                Log.e(TAG, "changeServerUrl: ", e);
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "Feature Service is null, initSDK first");
        }
    }

    /**
     * 判断当前设备是否支持某些功能
     * @param feature 功能
     * @return 支持返回true，不支持返回false
     */
    public static boolean checkIsSupportFeatures(String feature) {
        // Returns false both when the service is not yet bound and when the remote call fails.
        // False can therefore mean "not known yet" as well as "unsupported".
        if (mFeatureService != null) {
            try {
                return mFeatureService.checkIsSupportFeatures(feature);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Both getters return the raw binder field, which is null before binding finishes or after the
     * remote side disconnects.
     */
    public static IBackgroundService getBgService() {
        return mBgService;
    }

    public static IFeatureService getFeatureService() {
        return mFeatureService;
    }

    /**
     * Builds one cache on the first call and reuses it afterwards. initSDK must have run first,
     * because calling get() on a null mAppContext throws NullPointerException. Returns null if the
     * context has already been collected.
     */
    public static ImageCache getImageCache() {
        if (mImageCache == null) {
            Context context = mAppContext.get();
            if (context == null) {
                return null;
            }
            mImageCache = new ImageCache(context);
        }
        return mImageCache;
    }

    /**
     * Scans the asset root for every ".cer" file and opens each one twice. One stream goes, still
     * open, to HttpsUtils to build the trust manager. The other is parsed into an X.509
     * certificate and kept in pinned for the hostname fallback.
     */
    private static void initNetConfig(Context context) {
        final List<InputStream> cers = new ArrayList<InputStream>();
        final List<Certificate> pinned = new ArrayList<Certificate>();
        try {
            String[] files = context.getAssets().list("");
            for(String c:files){
                if (c.endsWith(".cer")){
                    cers.add(context.getAssets().open(c));
                    InputStream in = context.getAssets().open(c);
                    try {
                        // A file that fails to parse is only left out of pinning; its stream has
                        // already been added to cers.
                        pinned.add(CertificateFactory.getInstance("X.509").generateCertificate(in));
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(cers.toArray(new InputStream[cers.size()]), null, null);
        // Captures the current client's verifier before the new client replaces it, so the
        // fallback below can wrap it.
        final HostnameVerifier hostnameVerifier = OkHttpUtils.getInstance().getOkHttpClient().hostnameVerifier();
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager)
                .connectTimeout(300 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(300 * 1000, TimeUnit.MILLISECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        if (hostnameVerifier.verify(hostname, session)) {
                            return true;
                        }
                        // A server that shows a bundled certificate itself is trusted under any name, e.g. its IP
                        try {
                            Certificate[] peer = session.getPeerCertificates();
                            // Only the leaf (first) certificate is compared. Certificate.equals
                            // matches on the encoded bytes, so the leaf must be byte-identical to
                            // a bundled file.
                            return peer.length > 0 && pinned.contains(peer[0]);
                        } catch (SSLPeerUnverifiedException e) {
                            return false;
                        }
                    }
                }).build();
        // Replaces the global OkHttpUtils client, so every later request made through that library
        // uses this trust and timeout setup.
        OkHttpUtils.initClient(client);
    }

    public static void initSDK(Context context) {
        // Second and later calls return at once and also skip the network and service setup.
        if (mAppContext != null) {
            Log.w(TAG, "SDK already initialized");
            return;
        }
        mAppContext = new WeakReference<Context>(context.getApplicationContext());
        DrasalioProvider.init(context, DrasalioProvider.class);
        LogCtrl.config(context, "");
        initNetConfig(context);

        if (isAppProcess(context)) {
            Intent mainService = new Intent(context, DrasalioService.class);
            mainService.setAction(DrasalioService.ACTION_MAIN);
            // From Android O on, a background start needs startForegroundService, and the started
            // service must then call startForeground itself.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(mainService);
            } else {
                context.startService(mainService);
            }

            Intent featureService = new Intent(MidConstants.ACTION_SERV_FEATURES);
            // setPackage limits the implicit action intent to this app's own package. Android 5.0
            // and later reject implicit intents passed to bindService.
            featureService.setPackage(context.getPackageName());
            context.bindService(featureService, mFeatureServiceConnection, Context.BIND_AUTO_CREATE);

            Intent backgroundService = new Intent(MidConstants.ACTION_SERV_BG);
            backgroundService.setPackage(context.getPackageName());
            context.bindService(backgroundService, mBackgroundServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Finds this process by pid. The main process is named exactly after the package, while extra
     * processes carry a suffix such as ":remote". If the pid is not listed, it assumes the main
     * process and returns true.
     */
    public static boolean isAppProcess(Context context) {
        List<ActivityManager.RunningAppProcessInfo> pifs = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo info = null;
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo pi : pifs) {
            if (pi.pid == pid) {
                info = pi;
                break;
            }
        }
        if (info != null) {
            Log.v(TAG, "Process " + info.processName + " started");
            return TextUtils.equals(info.processName, context.getPackageName());
        }
        return true;
    }

    /**
     * Ready only after initSDK and once the feature binder has connected; the background binder is
     * not checked.
     */
    public static boolean isCloudSDKReady() {
        if (mAppContext == null) {
            Log.w(TAG, "must init first");
            return false;
        }
        if (mFeatureService == null) {
            return false;
        }
        return true;
    }

    public static void stopSDK() {
        if (mAppContext == null) {
            Log.w(TAG, "must init first");
            return;
        }
        if (mImageCache != null) {
            mImageCache.release();
        }

        Context context = mAppContext.get();
        if (context == null) {
            return;
        }
        // Unbinding is limited to the main process, because only there did initSDK bind the
        // connection.
        if (isAppProcess(context)) {
            context.unbindService(mFeatureServiceConnection);
        }
        Intent mainService = new Intent(context, DrasalioService.class);
        mainService.setAction(DrasalioService.ACTION_MAIN);
        context.stopService(mainService);
    }
}
