package com.huawei.svn.sdk.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.webkit.WebView;

import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.log.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;

public final class SvnWebViewProxy {
    /**
     * Codes for usel4vpn: 0 means policy not yet read, 1 means use the tunnel, 2 means do not;
     * isVpnAccess compares against the same literal values.
     */
    private static final int L4VPN_FLAG_INIT = 0;
    private static final int L4VPN_FLAG_NOTUSE = 2;
    private static final int L4VPN_FLAG_USE = 1;
    private static String LOCAL_HOST = "127.0.0.1";
    private static String LOG_TAG = "ProxyServer";
    private static SvnWebViewProxy instance;
    /**
     * Stays true until a whitelist is registered, which switches it to false so that unlisted
     * addresses no longer use the tunnel.
     */
    private boolean defaultUseSvn = true;
    private boolean isRunning = false;
    private List<Pattern> blackAddressList = new ArrayList<>();
    /**
     * Remains 0 until a proxy server has started; setWebViewUseSVN passes whatever value is here
     * to the WebView.
     */
    private int localPort = 0;
    private int usel4vpn = 0;
    private List<Pattern> whiteAddressList = new ArrayList<>();

    static {
        // The libraries load when the class is first initialized, so a missing library surfaces as
        // an UnsatisfiedLinkError at first use of the class.
        System.loadLibrary("svnapi");
        System.loadLibrary("anyofficesdk");
    }

    private SvnWebViewProxy() {
    }

    /**
     * Reads a possibly private field and then restores the field's previous accessibility flag; a
     * null target works for static fields such as sJavaBridge.
     */
    private static Object getFieldValueSafely(Field f, Object targetObj) throws IllegalAccessException {
        boolean wasAccessible = f.isAccessible();
        f.setAccessible(true);
        Object fieldValue = f.get(targetObj);
        f.setAccessible(wasAccessible);
        return fieldValue;
    }

    /**
     * Creates the single instance on first call; later calls return the same object and its
     * accumulated lists and port.
     */
    public static SvnWebViewProxy getInstance() {
        if (instance == null) {
            instance = new SvnWebViewProxy();
        }
        return instance;
    }

    // Sends a PROXY_CHANGE broadcast directly to the registered ProxyChangeListener receivers.
    private static boolean setProxyKitKat(WebView webView, String host, int port) {
        String msg;
        Context appContext = webView.getContext().getApplicationContext();
        // The JVM-wide proxy properties are set first, for HTTP and HTTPS, before any receiver is
        // notified.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port + "");
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port + "");
        try {
            Field loadedApkField = Class.forName("android.app.Application").getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(appContext);
            Field receiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            // mReceivers maps each context to a map whose keys are the receiver objects, so the
            // inner loop visits every registered receiver.
            for (Object value : ((Map) receiversField.get(loadedApk)).values()) {
                for (Object receiverObj : ((Map) value).keySet()) {
                    Class<?> clazz = receiverObj.getClass();
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        Method m = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        // API 19 and below construct the hidden ProxyProperties class, and later
                        // versions construct ProxyInfo, both through a (host, port, String)
                        // constructor.
                        Class<?> proxyInfo = Build.VERSION.SDK_INT <= 19 ? Class.forName("android.net.ProxyProperties") : Class.forName("android.net.ProxyInfo");
                        Constructor<?> constructor = proxyInfo.getConstructor(String.class, Integer.TYPE, String.class);
                        constructor.setAccessible(true);
                        Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
                        intent.putExtra("proxy", (Parcelable) constructor.newInstance(host, Integer.valueOf(port), null));
                        m.invoke(receiverObj, appContext, intent);
                    }
                }
            }
            // Reached even when no matching receiver was found; false comes only from a thrown
            // exception.
            return true;
        } catch (RuntimeException e) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            String traceErr = writer.toString();
            msg = e.getMessage();
            Log.v(LOG_TAG, "" + msg);
            Log.v(LOG_TAG, traceErr);
            return false;
        } catch (Exception e) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            String traceErr = writer.toString();
            msg = e.getMessage();
            Log.v(LOG_TAG, "" + msg);
            Log.v(LOG_TAG, traceErr);
            return false;
        }
    }

    private static boolean setProxyLevel15(WebView webView, String host, int port) {
        Log.d(LOG_TAG, "Setting proxy with 4.0 API.");
        try {
            Class<?> jwebCoreJavaBridge = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class<?> proxyProperties = Class.forName("android.net.ProxyProperties");
            // Walks WebView.mWebViewCore, then WebViewCore.mBrowserFrame, then the static
            // BrowserFrame.sJavaBridge, and passes a new ProxyProperties to the bridge's
            // updateProxy method.
            Method updateProxyInstance = jwebCoreJavaBridge.getDeclaredMethod("updateProxy", proxyProperties);
            Field webviewClassicField = Class.forName("android.webkit.WebView").getDeclaredField("mWebViewCore");
            Object webViewCore = getFieldValueSafely(webviewClassicField, webView);
            Object mBrowserFrame = getFieldValueSafely(Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame"), webViewCore);
            Object sJavaBridge = getFieldValueSafely(Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge"), mBrowserFrame);
            // Without the bridge object there is nothing to invoke updateProxy on, so the call
            // reports failure.
            if (sJavaBridge == null) {
                Log.e(LOG_TAG, "get object failed");
                return false;
            }
            updateProxyInstance.invoke(sJavaBridge, proxyProperties.getConstructor(String.class, Integer.TYPE, String.class).newInstance(host, Integer.valueOf(port), null));
            Log.d(LOG_TAG, "Setting proxy with 4.0 API successful!");
            return true;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "failed to set HTTP proxy: " + ex);
            return false;
        }
    }

    private static boolean setProxyLevel16lus(WebView webView, String host, int port) {
        Log.d(LOG_TAG, "Setting proxy with >= 4.1 API.");
        try {
            Class<?> webViewClass = Class.forName("android.webkit.WebViewClassic");
            // From API 16 onward the core lives on the WebViewClassic obtained through
            // fromWebView, not on WebView itself; the rest of the chain matches the API 14–15
            // path.
            Object webViewClassic = webViewClass.getDeclaredMethod("fromWebView", Class.forName("android.webkit.WebView")).invoke(null, webView);
            Object webViewCore = getFieldValueSafely(webViewClass.getDeclaredField("mWebViewCore"), webViewClassic);
            Object mBrowserFrame = getFieldValueSafely(Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame"), webViewCore);
            Object sJavaBridge = getFieldValueSafely(Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge"), mBrowserFrame);
            Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
            Constructor<?> constructor = proxyPropertiesClass.getConstructor(String.class, Integer.TYPE, String.class);
            Object proxyPropertiesInstance = constructor.newInstance(host, Integer.valueOf(port), null);
            Method updateProxyInstance = Class.forName("android.webkit.JWebCoreJavaBridge").getDeclaredMethod("updateProxy", proxyPropertiesClass);
            updateProxyInstance.invoke(sJavaBridge, proxyPropertiesInstance);
            Log.d(LOG_TAG, "Setting proxy with >= 4.1 API successful!");
            return true;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Setting proxy with >= 4.1 API failed with error: " + ex.getMessage());
            return false;
        }
    }

    private static boolean setProxyUpToHCp(WebView webview, String host, int port) {
        Log.d(LOG_TAG, "Setting proxy with <= 3.2 API.");
        // On API 13 and below, the proxy is an HttpHost written directly into the network
        // RequestQueue's mProxyHost field.
        HttpHost proxy = new HttpHost(host, port);
        try {
            Class<?> networkClass = Class.forName("android.webkit.Network");
            if (networkClass == null) {
                Log.e(LOG_TAG, "failed to get class for android.webkit.Network");
                return false;
            }
            // Network.getInstance is static, so the class object passed as the receiver is ignored
            // by invoke.
            Object networkObject = networkClass.getMethod("getInstance", Context.class).invoke(networkClass, webview.getContext());
            if (networkObject == null) {
                Log.e(LOG_TAG, "error getting network: network is null");
                return false;
            }
            Object requestQueueObject = null;
            try {
                requestQueueObject = getFieldValueSafely(networkClass.getDeclaredField("mRequestQueue"), networkObject);
            } catch (Exception e) {
                Log.e(LOG_TAG, "error getting field value");
                return false;
            }
            if (requestQueueObject == null) {
                Log.e(LOG_TAG, "Request queue is null");
                return false;
            }
            Field connectionProxyField = null;
            try {
                connectionProxyField = Class.forName("android.net.http.RequestQueue").getDeclaredField("mProxyHost");
            } catch (Exception e2) {
                Log.e(LOG_TAG, "error getting proxy host field");
                return false;
            }
            // The finally block restores the field's original accessibility flag whether or not
            // the write succeeded.
            boolean wasAccessible = connectionProxyField.isAccessible();
            try {
                connectionProxyField.setAccessible(true);
                connectionProxyField.set(requestQueueObject, proxy);
            } catch (Exception e3) {
                Log.e(LOG_TAG, "error setting proxy host");
            } finally {
                connectionProxyField.setAccessible(wasAccessible);
            }
            Log.d(LOG_TAG, "Setting proxy with <= 3.2 API successful!");
            return true;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "error getting network: " + ex);
            return false;
        }
    }

    // Picks the reflection path matching the running Android version.
    private static boolean setWebViewProxyP(WebView webView, String host, int port) {
        boolean ret;
        // Ranges: SDK 13 and below, then 14–15, then 16–18, then 19 and above. For example, SDK 17
        // takes the WebViewClassic path and SDK 21 takes the receiver-broadcast path.
        if (Build.VERSION.SDK_INT <= 13) {
            ret = setProxyUpToHCp(webView, host, port);
        } else if (Build.VERSION.SDK_INT <= 15) {
            ret = setProxyLevel15(webView, host, port);
        } else if (Build.VERSION.SDK_INT <= 18) {
            ret = setProxyLevel16lus(webView, host, port);
        } else {
            ret = setProxyKitKat(webView, host, port);
        }
        return ret;
    }

    private void startProxyServer(Context context) {
        // isRunning is set only once a server has started, so a call after an init error tries
        // again.
        if (true == this.isRunning) {
            return;
        }
        // A failed initialization leaves localPort unchanged, so it stays 0 if no server has ever
        // started.
        SvnProxyServer svrProxySvr = new SvnProxyServer(true, context);
        if (svrProxySvr.isInitError()) {
            Log.e(LOG_TAG, "svnproxyserver init err: " + svrProxySvr.getErrorMessage());
        } else {
            new Thread(svrProxySvr).start();
            // The port is read from the server object after its thread has been started.
            this.localPort = svrProxySvr.getPort();
            this.isRunning = true;
        }
        // The 100 ms pause runs on both branches, before the caller uses localPort to configure
        // the WebView.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decision order: a null address gives false; the cached policy flag; the blacklist, which
     * wins over the whitelist; then the default. For example, with only the whitelist "*.corp"
     * registered, "a.corp" gives true and "b.org" gives the default of false.
     */
    public boolean isVpnAccess(String address) {
        if (address == null) {
            Log.i(LOG_TAG, "isVpnAccess: host is null");
            return false;
        }
        if (this.usel4vpn == 0) {
            try {
                // The policy is read only while the flag is 0, and the result is cached for later
                // calls.
                this.usel4vpn = SDKPolicy.getInstance().useSecureTransfer() ? 1 : 2;
            } catch (UserNotAuthenticatedException ex) {
                ex.printStackTrace();
                // The flag stays 0 here, so the next call queries the policy again; until then the
                // address is treated as tunnelled.
                return true;
            }
        }
        if (2 == this.usel4vpn) {
            Log.i(LOG_TAG, "isVpnAccess: not use");
            return false;
        }
        // Patterns use matches(), so an address must match an alternative in full, not merely
        // contain it.
        for (Pattern p : this.blackAddressList) {
            if (p.matcher(address).matches()) {
                Log.i(LOG_TAG, "isVpnAccess: match blacklist, not use l4vpn");
                return false;
            }
        }
        for (Pattern p2 : this.whiteAddressList) {
            if (p2.matcher(address).matches()) {
                Log.i(LOG_TAG, "isVpnAccess: match whitelist, use l4vpn");
                return true;
            }
        }
        Log.i(LOG_TAG, "isVpnAccess: use default " + this.defaultUseSvn);
        return this.defaultUseSvn;
    }

    public boolean setExceptionAddressList(boolean isBlackList, String addrList) {
        // A null or blank list changes nothing and still reports success.
        if (addrList == null || addrList.trim().isEmpty()) {
            return true;
        }
        // Turns a ';'-separated wildcard list into one case-insensitive regex.
        String regex = addrList.replace(";", "|").replace(".", "\\.").replace("*", ".*");
        try {
            // Each call appends a new pattern, and earlier lists are kept.
            Pattern reg = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            if (isBlackList) {
                this.blackAddressList.add(reg);
            } else {
                this.whiteAddressList.add(reg);
                this.defaultUseSvn = isBlackList;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The server must be started first, because localPort comes from it. The WebView's context is
     * passed to the server, and on API 19 and above its application context supplies the
     * receivers.
     */
    public boolean setWebViewUseSVN(WebView webView) {
        startProxyServer(webView.getContext());
        boolean ret = setWebViewProxyP(webView, LOCAL_HOST, this.localPort);
        Log.i(LOG_TAG, "setwebview proxy result:" + ret);
        return ret;
    }
}
