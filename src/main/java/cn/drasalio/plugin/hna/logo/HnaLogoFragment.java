/*
 * Shows a splash screen with a cached or default background while it waits for the account
 * manager, logs in to the gateway SDK, and then either goes home or runs an account login.
 * Lifecycle events and async results meet in one Handler. onResume starts LOOP polling, the
 * gateway AsyncTask runs once, and its onPostExecute chooses between jumpToHome and doLogin. After
 * a successful account login with group and path set, a callback chain resolves the group id, then
 * the file info, then the ancestors, and appends progress text to the label at each step. Each
 * route ends in exitApp, jumpToHome or a delayed JUMPTOHOME that passes the gathered ids, which
 * are reset to 0 after a failure.
 */
package cn.drasalio.plugin.hna.logo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.logo.LogoActivity;
import cn.drasalio.android.utils.CacheUtils;
import cn.drasalio.android.utils.StringUtil;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.network.NetChangeCallback;
import com.huawei.anyoffice.sdk.network.NetStatusManager;
import com.huawei.svn.sdk.server.SvnApiService;
import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Locale;

public class HnaLogoFragment extends BasicFragment {
    private static final String TAG = HnaLogoFragment.class.getName();

    /**
     * Message codes for mHandler; a LOGIN message carries the network status in arg1 and the error
     * code in arg2.
     */
    private static final int LOGIN = 0;
    private static final int LOOP = 1;
    private static final int JUMPTOHOME = 2;
    private LogoActivity mContext;
    private LinearLayout mBgLayout;
    private TextView mLabLoad;
    /**
     * Milliseconds of polling counted by loop. It is never reset, so time spent across several
     * resumes counts toward the 10000 ms limit.
     */
    private int mDuration = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment. It returns true, so every
     * message is treated as consumed, unknown codes included.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN:
                    handleLoginResult(msg.arg1, msg.arg2);
                    break;
                case LOOP:
                    loop();
                    break;
                case JUMPTOHOME:
                    jumpToHomeAndGroup();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Runs every 100 ms until the account manager is ready. For example, 100 calls without
     * readiness bring mDuration to 10000 and the app exits. Once the manager is ready it starts
     * the login at most once and does not reschedule, so polling stops on that path too.
     */
    private void loop() {
        mDuration += 100;
        if (BasicApplication.getInstance().isAccountManagerReady()) {
            if (!mLogging) {
                loginSync();
            }
        } else {
            if (mDuration >= 10000) {
                exitApp();
            } else {
                mHandler.sendEmptyMessageDelayed(LOOP, 100);
            }
        }
    }

    private void handleLoginResult(int status, int errcode) {
        // Only status 1 is acted on, and only by logging the tunnel address; any other status does
        // nothing here.
        if (status == 1) {// tunnel is online
            Log.e(TAG, "Tunnel is online, tunnel ip:" + SvnApiService.getIpAddress());
        }
    }

    /**
     * Set by loginSync and cleared only in dealRequestResult; while it is true, loop will not call
     * loginSync again.
     */
    boolean mLogging = false;
    private NetChangeCallback callback = new NetChangeCallback() {
        /**
         * Invoked when the network status changes.
         */
        @Override
        public void onNetChanged(int oldStatus, int newStatus, int errorCode) {
            Log.e(TAG, String.format(Locale.CHINESE, "oldState:%d, newState:%d, errorCode:%d, ", oldStatus, newStatus, errorCode));
            // Posting through mHandler moves the handling onto the handler's looper thread,
            // whatever thread the SDK calls this from.
            Message msg = mHandler.obtainMessage();
            msg.what = LOGIN;
            msg.arg1 = newStatus;
            msg.arg2 = errorCode;
            mHandler.sendMessage(msg);
        }
    };

    private String mUsername;

    private String mPassword;

    private String mServerUri;

    /**
     * Initializes the SDK environment and logs in to the gateway.
     */
    AsyncTask<Object, Integer, Integer> loginTask = new AsyncTask<Object, Integer, Integer>() {

        @Override
        protected Integer doInBackground(Object... param) {
            Log.i(TAG, "login");
            // 1. init sdk environment
            String workPath = mContext.getFilesDir().getPath() + mContext.getPackageName();
            // The path is a plain concatenation with no separator, so a files dir of "/d/files"
            // and a package "p.q" give "/d/filesp.q". mkdir creates only that last level.
            File dir = new File(workPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            Log.i(TAG, "Begin to init sdk envirenment");
            // The init result is only logged; the login goes ahead even when it is false.
            boolean isSuccess = SDKContext.getInstance().init(mContext, workPath);
            Log.i(TAG, "SDKContext.getInstance().init:" + isSuccess);
            // Registered before the login so that status changes during the login also reach the
            // handler.
            NetStatusManager.getInstance().setNetChangeCallback(callback);
            int netStatus = NetStatusManager.getInstance().getNetStatus();
            Log.i(TAG, "NetStatusManager.getInstance().getNetStatus():" + netStatus);
            // 2. login gateway
            LoginParam loginParam = new LoginParam();
            loginParam.setServiceType(mContext.getPackageName());
            loginParam.setLoginTitle("SvnSdkDemo");
            loginParam.setAutoLoginType(LoginParam.AutoLoginType.auto_login_enable);
            loginParam.setLoginBackground(true);
            loginParam.setUseSecureTransfer(true);

            System.out.println("Begin to login gateway");
            // Blocks this background thread until the gateway answers; 0 is success, and any other
            // value goes to onPostExecute as the error code.
            int errorCode = LoginAgent.getInstance().loginSync(mContext, loginParam);
            Log.i(TAG, "login result " + errorCode);
            if (0 == errorCode) {
                netStatus = NetStatusManager.getInstance().getNetStatus();
                Log.i(TAG, "NetStatusManager.getInstance().getNetStatus():" + netStatus);
                // After a successful login, a status other than 2 is pushed through the same LOGIN
                // message path that the network callback uses.
                if (netStatus != 2) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOGIN;
                    msg.arg1 = netStatus;
                    msg.arg2 = errorCode;
                    mHandler.sendMessage(msg);
                }
            }
            return errorCode;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread. A nonzero code is shown in a toast and the app exits, so
            // exitApp adds a second toast.
            if (result != 0) {
                showMsgToast("错误代码:" + result);
                // fail to login
                exitApp();
            } else {
                LoginParam loginParam = LoginAgent.getInstance().getLoginParam();
                if (loginParam != null) {
                    // 获取LoginParam中的网关地址
                    InetSocketAddress gatewayAddress = loginParam.getInternetAddress();
                    if (gatewayAddress != null) {
                        Log.i(TAG, "gatewayAddress:" + gatewayAddress.toString());
                    }
                    // 获取当前的用户信息
                    LoginParam.UserInfo userInfo = LoginAgent.getInstance().getUserInfo();
                    if (userInfo != null) {
                        String server_ip = mContext.getServerIP();
                        String server_port = mContext.getServerPort();
                        String server_http = mContext.getServerHttp();
                        // The server URI is built from the activity's settings and kept for
                        // doLogin.
                        mServerUri = StringUtil.getServerUri(server_http, server_ip, server_port);
                        Log.i(TAG, "logined userInfo username:" + userInfo.userName);
                        // 实现登陆逻辑
                        mUsername = userInfo.userName;
                        mPassword = userInfo.password;
                        // If the current account is already logged in, it goes straight home;
                        // otherwise doLogin uses the gateway user's name and password.
                        mContext.isLogined(mContext.getCurrentAccount(), new Action<Boolean>() {
                            @Override
                            public void onDone(Boolean result) {
                                if (result) {
                                    jumpToHome();
                                } else {
                                    doLogin();
                                }
                            }
                        });
                    } else {
                        // A missing user info or a missing login param both end the app, just as a
                        // failed gateway login does.
                        exitApp();
                        Log.i(TAG, "no logined userInfo");
                    }
                } else {
                    exitApp();
                    Log.i(TAG, "no loginParam");
                }
            }

        }

    };


    /**
     * mGroup, mPath and mType are read only by dealRequestResult when it decides whether to open a
     * group after the login.
     */
    private String mPath;

    private String mGroup;

    private String mType;


    public static HnaLogoFragment newInstance() {
        HnaLogoFragment fragment = new HnaLogoFragment();
        return fragment;
    }

    /**
     * Posts to the UI thread because the service callbacks and the chain steps call it, and only
     * the UI thread may change the label.
     */
    public void LabLoadAppendData(final String msg) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mLabLoad.append(msg);
            }
        });
    }

    public void dealRequestResult(Result result) {
        // Cleared on every outcome, including the null result from an exception in doLogin.
        mLogging = false;
        if (result == null) {
            exitApp();
        } else {
            if (result.isSuccess()) {
                // The group chain starts only when the type is "hna" and neither the group nor the
                // path equals the empty string; otherwise it goes home.
                if ("hna".equals(mType) && !"".equals(mGroup) && !"".equals(mPath)) {
                    openGroupBypath();
                } else {
                    jumpToHome();
                }
            } else {
                jumpFail(result);
            }
        }
    }

    /**
     * The common end of the failure routes: shows the generic login-failure text, then asks the
     * activity to exit.
     */
    public void exitApp() {
        showMsgToast(getString(R.string.hna_request_login_fail));
        mContext.appExit();
    }

    /**
     * Last step of the chain. On success it posts JUMPTOHOME 2000 ms later, and any error goes to
     * loadError.
     */
    public void getAncestor(long gid, long fid, long parent) {
        try {
            LabLoadAppendData("获取文件夹上层目录信息......");
            mContext.mActionService.getAncestor(mContext.getCurrentAccount(), gid, fid, parent, new BasicCallback(getActivity()) {

                @Override
                protected void updateUI(Result result) {
                    boolean success = result.getError() == null;
                    if (success) {
                        LabLoadAppendData("成功\n");
                        mHandler.sendEmptyMessageDelayed(JUMPTOHOME, 2000);
                    } else {
                        loadError(result);
                    }
                }

            });

        } catch (Exception e) {
            // An exception thrown by the service call itself has no Result, so loadError shows the
            // generic contact-the-developer text.
            loadError(null);
            e.printStackTrace();
        }
    }

    /**
     * Second step of the chain. For example, "docs/a" becomes "/docs/a". On success it stores fid,
     * parent and name from the "files" parcelable and passes the stored mGid on to getAncestor.
     */
    public void getFileInfoByPath(long gid, String path) {
        try {
            LabLoadAppendData("验证文件夹路径......");
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            mContext.mActionService.getFileInfoByPath(mContext.getCurrentAccount(), gid, path, new BasicCallback(getActivity()) {

                @Override
                protected void updateUI(Result result) {
                    boolean success = result.getError() == null;
                    if (success) {
                        LabLoadAppendData("成功\n");
                        FileInfo fileinfo = result.getBundle().getParcelable("files");
                        mFid = fileinfo.fid;
                        mParent = fileinfo.parent;
                        mName = fileinfo.name;
                        getAncestor(mGid, mFid, mParent);
                    } else {
                        loadError(result);
                    }
                }

            });

        } catch (Exception e) {
            loadError(null);
            e.printStackTrace();
        }
    }

    /**
     * First step of the chain: reads "gid" from the result bundle, defaulting to 0, then looks up
     * mPath in that group.
     */
    public void getGroupByName(String groupname) {
        try {
            LabLoadAppendData("验证群组名称......");
            mContext.mActionService.getGroupByName(mContext.getCurrentAccount(), groupname, new BasicCallback(getActivity()) {

                @Override
                protected void updateUI(Result result) {
                    boolean success = result.getError() == null;
                    if (success) {
                        LabLoadAppendData("成功\n");
                        Bundle bundle = result.getBundle();

                        mGid = bundle.getLong("gid", 0);
                        getFileInfoByPath(mGid, mPath);
                    } else {
                        loadError(result);
                    }
                }

            });

        } catch (Exception e) {
            loadError(null);
            e.printStackTrace();
        }
    }

    private void initUIView(View view) {
        mBgLayout = (LinearLayout) view.findViewById(R.id.plugin_fragment_logo_bg);
        mLabLoad = (TextView) view.findViewById(R.id.open_load_label);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the hosting activity is a LogoActivity; any other host fails this cast.
        mContext = (LogoActivity) getActivity();
    }

    /**
     * Toasts a specific message only for a DrasalioException, with a mapped resource string for
     * server logical errors and the raw message otherwise. Every path then calls exitApp.
     */
    private void jumpFail(final Result result) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Throwable error = result.getError();
                if (error != null && error instanceof DrasalioException) {
                    DrasalioException se = (DrasalioException) error;
                    if (se.getErrorCode() == DrasalioException.SERVER_LOGICAL_EXCEPTION) {
                        int mresID = DrasalioException.ErrorMessageMap.getMessageResId(se.getMessage());
                        if (mresID > 0) {
                            showMsgToast(getString(mresID));
                        } else {
                            showMsgToast(se.getMessage());
                        }
                    } else {
                        showMsgToast(se.getMessage());
                    }
                }
                exitApp();
            }
        });
    }

    public void jumpToHome() {
        mContext.jumpToHome();
    }

    private void jumpToHomeAndGroup() {
        // After loadError the three ids are 0, while mName keeps any name stored earlier.
        mContext.jumpToHomeAndGroup(mGid, mFid, mParent, mName);

    }

    private String mName = "";

    /**
     * Filled in step by step by the chain and reset to 0 by loadError.
     */
    private long mGid = 0, mFid = 0, mParent = 0;

    /**
     * Returns the generic text unless the error is a DrasalioException with code 1.
     */
    public String getLoadError(Result result) {
        String mstr = "存在异常";
        // Looks up a string resource by the exception message. A positive id uses that string;
        // otherwise the raw message replaces the generic text.
        Throwable error = result.getError();
        if (error != null && error instanceof DrasalioException) {
            DrasalioException se = (DrasalioException) error;
            if (se.getErrorCode() == DrasalioException.SERVER_LOGICAL_EXCEPTION) {
                int mresID = DrasalioException.ErrorMessageMap.getMessageResId(se.getMessage());
                if (mresID > 0) {
                    mstr = getString(mresID);
                } else {
                    mstr = se.getMessage();
                }
            }
        }
        return mstr;
    }


    /**
     * Does not exit. It appends the failure text, resets the ids and still posts JUMPTOHOME after
     * 2000 ms, so the activity opens home with zero ids.
     */
    private void loadError(Result result) {
        LabLoadAppendData("失败\n");
        String mdata = "";
        if (result == null) {
            mdata = "存在异常,请联系开发商";
        } else {
            mdata = getLoadError(result);
        }
        LabLoadAppendData(mdata);
        mFid = 0;
        mGid = 0;
        mParent = 0;
        mHandler.sendEmptyMessageDelayed(JUMPTOHOME, 2000);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.yun_plugin_fragment_logo, container, false);
        initUIView(view);
        loadCacheLogoBG();

        return view;
    }

    /**
     * Uses app_logo_bg.jpg from the external app cache dir if it exists and is not empty.
     * inSampleSize 1 decodes it at full size. A missing file, an empty file or a decode exception
     * falls through to the bundled drawable.
     */
    private void loadCacheLogoBG() {
        String packageName = getActivity().getPackageName();
        File cacheDir = CacheUtils.getExternalStorageAppCacheDirectory(packageName);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String filePath = "app_logo_bg.jpg";
        File checkFile = new File(cacheDir, filePath);
        if (checkFile.exists() && checkFile.length() > 0) {
            try {
                FileInputStream fis = new FileInputStream(checkFile);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                Bitmap newBitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis), null, options);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), newBitmap);
                mBgLayout.setBackgroundDrawable(drawable);
                mBgLayout.refreshDrawableState();
                // Returning here keeps the default background from overwriting the cached one.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        mBgLayout.setBackgroundResource(R.drawable.yun_app_logo_bg);
    }

    public void showMsgToast(String msg) {
        mContext.showMsgToast(msg, 1);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Removes only LOOP messages; LOGIN and JUMPTOHOME messages already queued are still
        // delivered.
        mHandler.removeMessages(LOOP);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling on each resume; mDuration carries on from where it stopped.
        mHandler.sendEmptyMessage(LOOP);
    }

    public void loginSync() {
        // An AsyncTask instance can execute only once, so any status other than PENDING returns
        // early and the gateway login runs at most once per fragment.
        if (loginTask.getStatus() != AsyncTask.Status.PENDING) {
            return;
        }
        mLogging = true;
        loginTask.execute(new Object());
    }

    private void doLogin() {
        try {
            // setText clears the label; the later appends add to this text.
            mLabLoad.setText("正在进行账户验证......");
            mContext.mAccountService.login(mUsername, mPassword, mContext.getCurrentLoginType(), mServerUri, true, false,
                    new BasicCallback(getActivity()) {

                        @Override
                        protected void updateUI(Result result) {
                            // Every callback appends the success text; dealRequestResult then
                            // decides what happens from the result itself.
                            LabLoadAppendData("成功\n");
                            dealRequestResult(result);
                        }
                    });

        } catch (Exception e) {
            LabLoadAppendData("失败\n");
            // A null result makes dealRequestResult exit the app.
            dealRequestResult(null);
            e.printStackTrace();
        }
    }

    /**
     * Fetches a welcome image and writes it as PNG to the path in params[0]. It returns null when
     * the fetched URL is the empty string or when any step throws.
     */
    public class LogoWelcomeTask extends AsyncTask<String, String, File> {

        @Override
        protected File doInBackground(String... params) {
            String blogPath = params[0];
            File file = null;
            try {
                String url = HnaLogoRequest.getCall();
                if (!"".equals(url)) {
                    Bitmap mBitmap = HnaLogoRequest.getBitmap(HnaLogoRequest.getUrl(url));
                    File f = new File(blogPath);
                    if (!f.exists() || !f.isFile()) {
                        f.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(f);
                    // PNG is lossless, so quality 100 has no effect on the output.
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    file = f;
                }
            } catch (Exception e) {
                Log.e(TAG, "get Hna Welcome Call Result Fail");
                e.printStackTrace();
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            // Sets only the fallback background; a successful download does not change the layout
            // here.
            if (result == null || result.length() == 0) {
                mBgLayout.setBackgroundResource(R.drawable.yun_app_logo_bg);
            }
        }
    }

    public void openGroupBypath() {
        // Checks the login again before the chain starts; if the account is not logged in, it goes
        // to the login screen instead.
        mContext.isLogined(mContext.getCurrentAccount(), new Action<Boolean>() {
            @Override
            public void onDone(Boolean result) {
                if (result) {
                    getGroupByName(mGroup);
                } else {
                    mContext.jumpToLogin();
                }
            }
        });

    }
}
