/*
 * Replaces the platform WebView with a view that checks device policy before loads, tags requests
 * with an app label, runs a pluggable single sign-on step before HTTP loads, and sends usage
 * events to the SDK tracker. The constructors call init, which sets cache and cookie paths, hands
 * the view to the VPN proxy and installs wrapper clients. Later setWebViewClient and
 * setWebChromeClient calls are wrapped again, so the SDK hooks stay in front of the app's client.
 * HTTP loads pass through loadUrl, which checks policy, appends a user-agent suffix once and may
 * add an appsrc query parameter for VPN-routed hosts. It then either loads directly or defers to
 * the SSO callback. Static fields shared by every instance carry the app name, the SSO callback
 * and two flags that coordinate page loading with the periodic SSO timer thread.
 */
package com.huawei.anyoffice.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.AppNotAuthenticatedException;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.tracker.Event;
import com.huawei.anyoffice.sdk.tracker.Tracker;
import com.huawei.anyoffice.sdk.web.WebViewBridge;
import com.huawei.shield.ProxyConstruct;
import com.huawei.shield.WedgeClass;
import com.huawei.svn.sdk.webview.SvnWebViewProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SDKWebview用于取代WebView控件，
 * 用于加载能够通过MDM提供的L4VPN访问的web page。
 *
 */
@SuppressLint("NewApi")
@WedgeClass("Landroid/webkit/WebView;")
@SuppressWarnings("deprecation")
@ProxyConstruct(value = "Landroid/webkit/WebView;", isView = true)
public class SDKWebview extends WebView {

    private static final String TAG = "SDKWebview";
    /**
     * URLs with this scheme are answered from the bundled acl.png asset in shouldInterceptRequest
     * instead of going to the network.
     */
    private static final String ASSET_PREFIX = "anyofficesdk://";

    /**
     * Kept for asset access during request interception and for resolving storage paths in init.
     */
    protected Context mContext;

    /**
     * Both are set in init according to API level. The cache path is deleted at construction and
     * after every finished page; the cookie path is deleted at page start when policy asks for it.
     */
    private File mCachePath = null;
    private File mCookiePath = null;

    /**
     * Guards the user-agent suffix so it is appended at most once per instance. Whichever resetUA
     * variant runs first decides whether the appsrc tag is included.
     */
    private boolean mUaRested = false;
    /**
     * Set at page start and page finish; their difference is the loadTime reported to the tracker.
     */
    private long startTime;
    private long endTime;

    /**
     * Hold the last non-null page title and the last HTTP URL passed to loadUrl, exposed through
     * the share getters.
     */
    private String sharetitle = null;
    private String shareurl = null;

    /**
     * The URL actually loaded by loadUrl, which may carry an added appsrc parameter.
     */
    private String webappUrl = null;

    /**
     * Reset to true at each page start and cleared only when a title arrives. A load that finishes
     * without a title is therefore reported as a connection failure.
     */
    private boolean pageLoadFailed = true;
    /**
     * Set when an error or ACL denial was already reported for the current page, so onPageFinished
     * does not report that page again.
     */
    private boolean receivedErr = false;

    /**
     * Static and shared by every SDKWebview. appnameflag records whether the last name given to
     * setAppName passed validation.
     */
    private static String appname = null;
    private static boolean appnameflag = false;
    /**
     * Written through setPageOnloadingStatus and polled by the SSO timer thread, which waits while
     * it is true.
     */
    private static boolean misPageOnLoading = false;
    /**
     * True only while the timer task is inside the SSO callback. Loads and navigations that happen
     * during that window are retried after 100 ms.
     */
    private static boolean misSsoWorking = false;
    private static ISDKWebViewSSO mSsoInterface = null;

    /**
     * Created in init on the constructing thread. The SSO worker thread posts the deferred load
     * through it to get back to that thread.
     */
    private Handler mHandler = null;

    /**
     * SDKWebview的构造函数。
     *
     * 调用原生WebView父类的构造函数，并创建两个字段分别用于缓存和cookie。
     *
     * @param context View运行的Context信息
     */
    public SDKWebview(Context context) {
        super(context);

        // init runs after the superclass constructor because it changes settings and installs
        // clients on the already built view.
        init(context);
    }

    /**
     * SDKWebview的构造函数。
     *
     * 调用原生WebView父类的构造函数，并创建两个字段分别用于缓存和cookie。
     *
     * @param context      Context view运行的Context信息
     * @param attrs        AttributeSet view运行的AttributeSet信息
     */
    public SDKWebview(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * SDKWebview的构造函数。
     *
     * 调用原生WebView父类的构造函数，并创建两个字段分别用于缓存和cookie。
     *
     * @param context      view运行的Context信息
     * @param attrs        view运行的AttributeSet信息
     * @param defStyle     view运行的Style信息
     */
    public SDKWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Deletion runs on an AsyncTask, so the call returns before the files are gone; a path that
     * does not exist is skipped by recursionDeleteFile.
     */
    private void clearDiskCatch() {
        new DeleteFileTask().execute(mCachePath);
    }

    /**
     * Called at each page start, and only when policy requests cookie clearing.
     */
    private void clearDiskCookie() {
        new DeleteFileTask().execute(mCookiePath);
    }

    /**
     * Wraps the app's chrome client, passing each callback through when a client was given and
     * otherwise returning the default value shown. The wrapper is what lets onReceivedTitle update
     * share data whatever client the app uses.
     */
    private WebChromeClient createWebChromeClient(final WebChromeClient client) {
        return new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                if (client != null) {
                    client.getDefaultVideoPoster();
                }
                return null;
            }

            @Override
            public View getVideoLoadingProgressView() {
                return client != null ? client.getVideoLoadingProgressView() : null;
            }

            @Override
            public void getVisitedHistory(ValueCallback<String[]> callback) {
                if (client != null) {
                    client.getVisitedHistory(callback);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (client != null) {
                    client.onCloseWindow(window);
                }
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                if (client != null) {
                    client.onConsoleMessage(message, lineNumber, sourceID);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (client != null) {
                    client.onConsoleMessage(consoleMessage);
                }
                // The wrapper always reports the console message as unhandled, whatever the
                // wrapped client returns.
                return false;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                    Message resultMsg) {
                if (client != null) {
                    return client.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }
                return false;
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                    long estimatedDatabaseSize, long totalQuota,
                    WebStorage.QuotaUpdater quotaUpdater) {
                if (client != null) {
                    client.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                if (client != null) {
                    client.onGeolocationPermissionsHidePrompt();
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (client != null) {
                    client.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (client != null) {
                    client.onHideCustomView();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (client != null) {
                    return client.onJsAlert(view, url, message, result);
                }
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                if (client != null) {
                    return client.onJsBeforeUnload(view, url, message, result);
                }
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                if (client != null) {
                    return client.onJsConfirm(view, url, message, result);
                }
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (client != null) {
                    return client.onJsPrompt(view, url, message, defaultValue, result);
                }
                return false;
            }

            // With no client, returning true asks WebView to interrupt the long-running script.
            @Override
            public boolean onJsTimeout() {
                return client != null ? client.onJsTimeout() : true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (client != null) {
                    client.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                if (client != null) {
                    client.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (client != null) {
                    client.onReceivedIcon(view, icon);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                //此处更新默认分享数据
                if (title != null) {
                    // A non-null title is the signal that the page actually loaded. onPageFinished
                    // uses pageLoadFailed to choose between the success event and the 999 failure
                    // event.
                    sharetitle = title;
                    pageLoadFailed = false;
                }

                if (client != null) {
                    client.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                if (client != null) {
                    client.onReceivedTouchIconUrl(view, url, precomposed);
                }
            }

            @Override
            public void onRequestFocus(WebView view) {
                if (client != null) {
                    client.onRequestFocus(view);
                }
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                if (client != null) {
                    client.onShowCustomView(view, requestedOrientation, callback);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (client != null) {
                    client.onShowCustomView(view, callback);
                }
            }
        };
    }

    /**
     * Wraps the app's WebViewClient. Page start and finish drive timing, image blocking, cache and
     * cookie clearing and tracker events. Request interception enforces the VPN whitelist, and URL
     * overriding is deferred while SSO runs. Each callback then forwards to the wrapped client
     * when one was given.
     */
    private WebViewClient createWebViewClient(final WebViewClient client) {
        return new WebViewClient() {
            // Hold the view and URL of a navigation intercepted during SSO so the delayed Runnable
            // can reload it.
            WebView mWebview = null;
            String mUrl = null;

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (client != null) {
                    client.doUpdateVisitedHistory(view, url, isReload);
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                if (client != null) {
                    client.onFormResubmission(view, dontResend, resend);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (client != null) {
                    client.onLoadResource(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing the loading flag lets a waiting SSO timer task proceed.
                setPageOnloadingStatus(false);
                // Undoes the image blocking set in onPageStarted, so network images load only once
                // the document has finished.
                view.getSettings().setBlockNetworkImage(false);

                endTime = System.currentTimeMillis();

                // The outcome is chosen from the two flags. No error with a title gives result "0"
                // with loadTime; for example, start 1000 and end 1350 give "350". No error and no
                // title gives result "1" with code 999. An error that was already reported logs
                // nothing here.
                if (Tracker.getTracker().getEnable()) {
                    //页面加载成功
                    if ((!pageLoadFailed) && (!receivedErr)) {
                        Map<String, String> mapland = new HashMap<String, String>();

                        long time = endTime - startTime;
                        mapland.put("loadTime", String.valueOf(time));
                        mapland.put("url", url);

                        mapland.put("result", "0");
                        writeLog(mapland);
                    } else if ((true == pageLoadFailed) && (!receivedErr)) { //页面加载失败(http/https)
                        Map<String, String> mapland = new HashMap<String, String>();

                        mapland.put("reason", "connect failed");
                        int error = 999;    //默认999网络不可用(和页面加载错误码区分)

                        mapland.put("errorCode", Integer.toString(error));
                        mapland.put("url", url);
                        mapland.put("result", "1");

                        writeLog(mapland);
                    }

                    // Reset only when tracking is enabled, ready for the next page.
                    receivedErr = false;
                }

                // Cache files are deleted after every page, not only at construction.
                clearDiskCatch();
                long loadTime = System.currentTimeMillis() - startTime;

                // Logged even when tracking is disabled.
                Log.i("webapp", "load page in " + loadTime + "ms");

                if (client != null) {
                    client.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startTime = System.currentTimeMillis();

                // Network images stay blocked until onPageFinished re-enables them.
                view.getSettings().setBlockNetworkImage(true);

                //页面初始表示为失败
                pageLoadFailed = true;

                try {
                    // If the user is not authenticated, the policy check throws and cookies are
                    // kept.
                    if (SDKPolicy.getInstance().clearCookie()) {
                        // 页面打开的时候清理cookie
                        clearDiskCookie();
                    }
                } catch (UserNotAuthenticatedException e) {
                    e.printStackTrace();
                }

                if (client != null) {
                    client.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Setting receivedErr stops onPageFinished from also logging the 999 failure for
                // this page. The flag is set only when tracking is enabled.
                if (Tracker.getTracker().getEnable()) {
                    //统计事件
                    receivedErr = true;

                    Map<String, String> mapland = new HashMap<String, String>();

                    mapland.put("reason", description);
                    mapland.put("errorCode", Integer.toString(errorCode));
                    mapland.put("url", failingUrl);
                    mapland.put("result", "1");
                    writeLog(mapland);
                }

                if (client != null) {
                    client.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if (client != null) {
                    client.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                if (client != null) {
                    client.onReceivedLoginRequest(view, realm, account, args);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (client != null) {
                    client.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                if (client != null) {
                    client.onScaleChanged(view, oldScale, newScale);
                }
            }

            @Override
            @Deprecated
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                if (client != null) {
                    client.onTooManyRedirects(view, cancelMsg, continueMsg);
                }
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                if (client != null) {
                    client.onUnhandledKeyEvent(view, event);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The scheme is served from the acl.png asset. If the asset cannot be opened, the
                // response carries a null stream.
                if (url.startsWith(ASSET_PREFIX)) {
                    AssetManager am = mContext.getAssets();
                    InputStream is = null;
                    try {
                        is = am.open("acl.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return new WebResourceResponse("imag/png", "utf-8", is);
                }

                // An http or https request routed through the L4 VPN whose URL is not on the
                // bridge whitelist is replaced by the acl.html asset. When tracking is on, it is
                // also logged with result "2".
                if (url.startsWith("http")) {
                    if (shouldUseL4vpn(url) && filterUrlRequest(url)) {
                        if (Tracker.getTracker().getEnable()) {
                            //统计事件
                            receivedErr = true;
                            Map<String, String> mapland = new HashMap<String, String>();
                            mapland.put("reason", "acl deny");
                            mapland.put("url", url);
                            mapland.put("result", "2");
                            writeLog(mapland);
                        }

                        AssetManager am = mContext.getAssets();
                        InputStream is = null;
                        try {
                            is = am.open("acl.html");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return new WebResourceResponse("text/html", "utf-8", is);
                    }
                }

                // Everything else goes to the wrapped client, or to the network when this returns
                // null.
                return client != null ? client.shouldInterceptRequest(view, url) : null;
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return client != null ? client.shouldOverrideKeyEvent(view, event) : false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // While the timer's SSO callback is running, the navigation is cancelled by
                // returning true. It is reissued through loadUrl 100 ms later, where it goes
                // through the SSO check again.
                if (misSsoWorking) {
                    mWebview = view;
                    mUrl = url;
                    Runnable myRun = new Runnable() {
                        public void run() {
                            mWebview.loadUrl(mUrl);
                        }
                    };
                    view.postDelayed(myRun, 100);
                    return true;
                }

                // Marks a load in progress, so the SSO timer task waits until onPageFinished
                // clears it.
                setPageOnloadingStatus(true);

                return client != null ? client.shouldOverrideUrlLoading(view, url) : false;
            }
        };
    }

    /**
     * Returns true when the URL is not on the bridge whitelist, meaning the request is to be
     * blocked.
     */
    private boolean filterUrlRequest(String url) {
        WebViewBridge webviewBridge = WebViewBridge.getInstance();
        boolean notInWhiteList = !(webviewBridge.containedInWhiteList(url));

        Log.i(TAG, "fileter url:" + notInWhiteList);

        return notInWhiteList;
    }

    /**
     * Builds the IDP header value as host:port, preferring the intranet address and falling back
     * to the internet one. A port of 0 becomes 443, so host h with port 0 yields h:443. Returns an
     * empty string when there are no login parameters, and null when neither address is present.
     */
    @SuppressLint("NewApi")
    private String getIDP() {
        LoginParam loginParam = LoginAgent.getInstance().nativeGetLoginParam();
        if (loginParam == null) {
            return "";
        }
        InetSocketAddress addressIntranet = loginParam.getIntranetAddress();
        InetSocketAddress addressInternet = loginParam.getInternetAddress();

        String hostString = null;

        if (addressIntranet != null) {
            hostString = addressIntranet.getHostString();
        }

        // The intranet host is used only when it is non-empty; otherwise the internet address
        // takes over.
        if (hostString != null && !hostString.equals("")) {
            int port = addressIntranet.getPort() != 0 ? addressIntranet.getPort() : 443;
            hostString = hostString + ":" + port;
        } else if (addressInternet != null) {
            hostString = addressInternet.getHostString();
            int port = addressInternet.getPort() != 0 ? addressInternet.getPort() : 443;
            hostString = hostString + ":" + port;
        }

        return hostString;
    }

    /**
     * Returns the current SSO token, or an empty string when there is no SSO info or the app is
     * not authenticated.
     */
    private String getToken() {
        try {
            return LoginAgent.getInstance().getSSOInfo() == null ? "" : LoginAgent.getInstance()
                    .getSSOInfo().ssoToken;
        } catch (AppNotAuthenticatedException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Order matters here. Paths are set before the first cache clear, the view is registered with
     * the VPN proxy, and wrapper clients are installed before any load can start.
     */
    private void init(Context context) {
        mContext = context;

        // From API 19 the cache and cookies live under the app's private webview directory. Older
        // versions use a cache subdirectory and a cookie database file.
        if (19 <= Build.VERSION.SDK_INT) {
            mCachePath = new File(mContext.getDir("webview", Context.MODE_PRIVATE).getPath() + "/Cache/");
            mCookiePath = new File(mContext.getDir("webview", Context.MODE_PRIVATE).getPath() + "/Cookies");
        } else {
            mCachePath = new File(mContext.getCacheDir().getPath() + "/webviewCacheChromium");
            mCookiePath = mContext.getDatabasePath("webviewCookiesChromium.db");
        }

        clearDiskCatch();

        // Hands this view to the SvnWebViewProxy singleton; shouldUseL4vpn later asks the same
        // singleton, host by host, whether the VPN is used.
        SvnWebViewProxy.getInstance().setWebViewUseSVN(this);

        //添加长按拦截
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // Installs wrappers around no client, so the SDK hooks are active even if the app never
        // sets its own client.
        initWebViewClient();
        initsetWebChromeClient();

        // Bound to the looper of the constructing thread, normally the UI thread.
        mHandler = new Handler();
    }

    private void initWebViewClient() {
        super.setWebViewClient(createWebViewClient(null));
    }

    private void initsetWebChromeClient() {
        super.setWebChromeClient(createWebChromeClient(null));
    }

    /**
     * Deletes depth first: a file directly, and a directory after all its children. A path that
     * does not exist is neither a file nor a directory and is skipped. Failures are only logged.
     */
    private void recursionDeleteFile(File file) {
        if (null == file) {
            return;
        }
        if (file.isFile()) {
            if (!file.delete()) {
                Log.e(TAG, "delete file failed");
            }
            return;
        }
        if (file.isDirectory()) {
            File[] tempList = file.listFiles();
            if (null == tempList || 0 == tempList.length) {
                if (!file.delete()) {
                    Log.e(TAG, "delete file failed");
                }
            } else {
                for (int i = 0; i < tempList.length; i++) {
                    recursionDeleteFile(tempList[i]);
                }
                if (!file.delete()) {
                    Log.e(TAG, "delete directory failed");
                }
            }
        }
    }

    /**
     * 重要！！
     * 清除SDKWebview的UA实现，其会在页面加载前被调用，
     * 每次打开只需设置一次，如果多次设置UA会导致在UA后添加信息会累加。
     */
    private void resetUA() {
        if (!mUaRested) {
            // Appends the suite tag and SDK version to the current agent string. mUaRested keeps
            // repeated loads from stacking the suffix.
            String userAgent = getSettings().getUserAgentString()
                    + " ExampleVendor-Suite/" + SDKContext.getInstance().getVersion();
            getSettings().setUserAgentString(userAgent);
            mUaRested = true;
        }
    }

    /**
     * 清除SDKWebview的UA实现，其会在页面加载前被调用，
     * 每次打开只需设置一次，如果多次设置UA会导致在UA后添加信息会累加。
     *
     * @param appsrc 应用名称，为一个1到32个由字母、数字或点组成的字符串
     */
    private void resetUA(String appsrc) {
        if (!mUaRested) {
            // Same as resetUA() with an appsrc tag added. If resetUA() already ran for this
            // instance, this call changes nothing.
            String userAgent = getSettings().getUserAgentString()
                    + " ExampleVendor-Suite/" + SDKContext.getInstance().getVersion()
                    + " appsrc/" + appsrc;
            getSettings().setUserAgentString(userAgent);
            mUaRested = true;
        }
    }

    /**
     * 设置接入SDK的应用名称，并根据预期参数对其合法性进行校验。
     *
     * @param name 应用名称
     *
     * @return 设置是否成功
     */
    public static boolean setAppName(String name) {
        // The name is stored before validation, so appname keeps even an invalid value, and only
        // appnameflag tells loadUrl whether to use it. For example, "mail.app" passes, "my app"
        // fails on the space, and a 33-character name fails on length.
        String regex = "^[0-9a-zA-Z.]+$";

        appname = name;

        if ((appname == null) || (appname.equals(""))) {
            appnameflag = false;
            return false;
        }

        int len = appname.length();
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(appname);

        if ((len > 0) && (len <= 32) && m.matches()) {
            appnameflag = true;
        } else {
            appnameflag = false;
        }

        return appnameflag;
    }

    /**
     * Static, so a load in progress in any SDKWebview instance holds off the SSO timer task.
     */
    private static synchronized void setPageOnloadingStatus(boolean isPageOnLoading) {
        misPageOnLoading = isPageOnLoading;
    }

    /**
     * 设置SSO的接口。
     *
     * @param iso 在访问webapp时激活的本地sso认证接口
     */
    public static void setSSOCallback(ISDKWebViewSSO iso) {
        mSsoInterface = iso;
    }

    /**
     * 设置SSO的接口。
     *
     * @param iso             在访问webapp时激活的本地sso回调接口
     * @param ssoIntervalMins sso回调时间间隔(单位：分钟)
     */
    public static void setSSOCallback(ISDKWebViewSSO iso, long ssoIntervalMins) {
        // Replaces the callback for all instances and starts a new Timer whose first run and
        // period are both ssoIntervalMins minutes; for example, 5 gives 300000 ms. The interval
        // must be positive, because Timer.schedule throws IllegalArgumentException for a period of
        // zero or less.
        mSsoInterface = iso;

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "TimerTask start");
                // Waits on the timer thread until no page is loading, checking every 100 ms. It
                // then raises misSsoWorking around a callback with a null URL, so loads and
                // navigations started meanwhile are deferred.
                while (misPageOnLoading) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                misSsoWorking = true;
                // Reads the static callback at run time, so a later setSSOCallback also changes
                // what this timer calls.
                mSsoInterface.ssoCallback(null);
                misSsoWorking = false;

                Log.d(TAG, "TimerTask end");
            }
        };

        Timer timer = new Timer();
        // 定时任务延迟执行时间,时间单位毫秒
        long delay = ssoIntervalMins * 60 * 1000;
        //定时任务循环执行的时间间隔
        long intervalPeriod = ssoIntervalMins * 60 * 1000;
        // 调用timer进行任务的调度
        timer.schedule(timerTask, delay, intervalPeriod);

    }

    /**
     * Returns true when it has taken over the load, and false when the caller should load
     * directly, either because no callback is set or because the callback declines this URL.
     */
    private boolean shouldLoadwithSSOCallback(final String url,
                                              final Map<String, String> additionalHttpHeaders) {
        //有设置sso的情况下，每次调用loadurl的时候都尝试是否进行sso
        if (mSsoInterface == null) {
            return false;
        }

        if (!mSsoInterface.shouldExcuteCallback(url)) {
            return false;
        }

        // While the timer's SSO run is active, the whole loadUrl is retried 100 ms later.
        if (misSsoWorking) {
            Runnable myRun = new Runnable() {
                public void run() {
                    loadUrl(url, additionalHttpHeaders);
                }
            };
            this.postDelayed(myRun, 100);
            return true;
        }

        //开线程调用ssoCallback
        Runnable ssoTask = new Runnable() {
            public void run() {
                if (mSsoInterface != null) {
                    Log.d(TAG, "sso callback start");
                    mSsoInterface.ssoCallback(url);

                    // 切换到UI线程
                    mHandler.post(new Runnable() {
                        public void run() {
                            Log.d(TAG, "LoadwithSSOCallback");
                            SDKWebview.super.loadUrl(url, additionalHttpHeaders);
                        }
                    });
                }
            }
        };
        new Thread(ssoTask).start();

        return true;
    }

    /**
     * True only for a URL with a parseable host that the VPN proxy marks for VPN access.
     */
    private boolean shouldUseL4vpn(String url) {
        String host = Utils.getHostFromUrl(url);
        if (host == null) {
            return false;
        }

        return SvnWebViewProxy.getInstance().isVpnAccess(host);
    }

    /**
     * When policy disables web apps, the deny.html asset is loaded in place of the request. An
     * authentication failure blocks the load without showing that page.
     */
    private boolean shouldUseWebapp() {
        try {
            if (!SDKPolicy.getInstance().webappEnable()) {
                super.loadUrl("file:///android_asset/deny.html");
                return false;
            }
        } catch (UserNotAuthenticatedException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Every tracker event from this view uses the same action, category and label; only the map of
     * fields differs.
     */
    private void writeLog(Map<String, String> map) {
        Tracker.getTracker().send(new Event.Builder()
                .setAction("webapp")
                .setCategory("sdk")
                .setLabel("MainRes")
                .addOperation(map)
                .build());
    }

    /**
     * 获得最新访问的sharetitle
     */
    public String getShareTitle() {
        return sharetitle;
    }

    /**
     * 获得最新访问的shareurl
     */
    public String getShareUrl() {
        return shareurl;
    }

    /**
     * 使用webView的loadDataWithBaseURL
     *
     * @param baseUrl      资源查找的基础URL。 null代表输入的Data为自包含的。
     * @param data         本地的Html文本
     * @param mimeType     默认 “text/html”
     * @param encoding     数据字符集的编码，如果baseUrl为“data:”URL格式则会被忽略
     * @param historyUrl   能被放到历史记录中的URL，如果为null，则该数据不会被放入历史记录中
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
                                    String mimeType, String encoding, String historyUrl) {
        // Only the policy gate applies here; a denied load shows deny.html instead.
        if (!shouldUseWebapp()) {
            return;
        }

        //无需设置ua
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * 加载WebApp资源，指定URL参数。
     *
     * @param url WebApp资源地址
     */
    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * 使用提供的HTTP header加载指定URL，如果URL非HTTP或者HTTPS的相关协议，则调用父类的loadUrl处理。
     *
     * @param url                   WebApp资源地址
     * @param additionalHttpHeaders 待加载URL的HTTP headers
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // The prefix test covers both http and https. Other schemes skip the policy, user-agent,
        // appsrc and SSO handling.
        if (!url.startsWith("http")) {
            super.loadUrl(url, additionalHttpHeaders);
            return;
        }

        // shareurl keeps the URL as given, while webappUrl may gain the appsrc parameter below.
        webappUrl = url;
        shareurl = url;

        URL u = null;

        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Checked after the share URL is recorded, so a denied URL still becomes the share URL.
        if (!shouldUseWebapp()) {
            return;
        }

        // Marked as loading before the load is issued, so the SSO timer waits until onPageFinished
        // clears the flag.
        setPageOnloadingStatus(true);

        //应用名称没有设置，则不添加appsrc信息
        if ((appname != null) && appnameflag) {
            resetUA(appname);

            //只在需要L4VPN的情况下在URL中添加appsrc参数
            if (shouldUseL4vpn(webappUrl)) {
                String path = u.getFile();
                String start = u.getPath();
                String ref = u.getRef();

                // getAuthority keeps any explicit port and user info, so the rebuilt URL targets
                // the same endpoint.
                String accessPath = u.getProtocol() + "://" + u.getAuthority();

                String appMess = "appsrc=";
                appMess = appMess + appname;

                if (start.equals(path)) {
                    path = path + "?";
                    path = path + appMess;
                } else {
                    path = path + "&";
                    path = path + appMess;
                }

                if (ref != null) {
                    webappUrl = accessPath + path + "#" + ref;
                } else {
                    webappUrl = accessPath + path;
                }
            }

            // The SSO step receives the URL with appsrc already added.
            if (shouldLoadwithSSOCallback(webappUrl, additionalHttpHeaders)) {
                return;
            }

            super.loadUrl(webappUrl, additionalHttpHeaders);
        } else {

            resetUA();

            if (shouldLoadwithSSOCallback(url, additionalHttpHeaders)) {
                return;
            }

            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    /**
     * 添加sso request header, 加载指定url
     * @param url WebApp资源地址
     */
    public void loadUrlSingleSignOn(String url) {
        // Adds the IDP header and sets a _token cookie for the URL before loading, so both reach
        // the first request. The cookie is set even when the token is empty.
        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
        additionalHttpHeaders.put("IDP", getIDP());

        String token = getToken();
        CookieManager.getInstance().setCookie(url, "_token=" + token);
        loadUrl(url, additionalHttpHeaders);
    }
    
    /**
     * 添加sso request header和ssocookie, 加载指定url
     * @param url WebApp资源地址
     */
    public void loadUrlSingleSignOn(String url, Map<String, String> additionalHttpHeaders) {
    	// A map passed by the caller is reused and gains the IDP entry; a null map is replaced
    	// with a new one.
    	Map<String, String> tempHeaders = additionalHttpHeaders;
        if (null == tempHeaders) {
        	tempHeaders =new HashMap<String, String>();
        }
        tempHeaders.put("IDP", getIDP());

        String token = getToken();
        CookieManager.getInstance().setCookie(url, "_token=" + token);
        loadUrl(url, tempHeaders);
    }

    /**
     * 使用webview的postUrl，使用UA中增加应用标签，并添加所有提供的HTTP header。
     *
     * @param url       待加载的URL
     * @param postData  指定HTTP POST参数
     */
    @Override
    public void postUrl(String url, byte[] postData) {
        // Posts skip the appsrc and SSO steps; only the policy check and the user-agent suffix
        // apply.
        if (!shouldUseWebapp()) {
            return;
        }

        resetUA();
        super.postUrl(url, postData);
    }

    /**
     * 设置长按event监听器
     *
     * @param l    要设置的长按event监听器
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // With data isolation enabled, any given listener is replaced by one that consumes every
        // long press. If the user is not authenticated, no listener is set at all.
        try {
            if (SDKPolicy.getInstance().enableDataIsolation()) {
                super.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            } else {
                super.setOnLongClickListener(l);
            }
        } catch (UserNotAuthenticatedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置WebChromeClient。
     *
     * @param client WebChromeClient实例
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The app's client is wrapped rather than installed directly, so title tracking stays
        // active.
        super.setWebChromeClient(createWebChromeClient(client));
    }

    /**
     * 设置WebViewClient。
     *
     * @param client WebViewClient实例
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        // The view client is wrapped the same way, keeping timing, ACL interception, cookie
        // clearing and SSO deferral in place.
        super.setWebViewClient(createWebViewClient(client));
    }

    /**
     * Deletes only the first file passed to execute, on the AsyncTask background executor.
     */
    private class DeleteFileTask extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File... args) {
            recursionDeleteFile(args[0]);
            return null;
        }
    }

}
