/*
 * Splash-screen fragment that, after a minimum delay and once the account manager is ready, logs
 * in automatically from the launch intent's extras or hands routing back to the host activity.
 * While the fragment is resumed, a Handler calls loop() every 100 ms. loop() runs the version
 * check once and, after two seconds, calls initUIData(), which tries the SSO extras first, then
 * username/password, and records the chosen path in loginWay. The SSO path first fetches a token
 * over HTTP and then calls ssoLogin; the normal path calls login directly. Both paths end in
 * dealRequestResult.
 */
package cn.drasalio.plugin.sxgsl.logo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.logo.LogoActivity;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

public class SxgslLogoFragment extends BasicFragment {
    private static final String TAG = "SxgslLogoFragment";

    private LinearLayout mBgLayout;
    private LogoActivity mContext;
    /**
     * Minimum time in milliseconds the logo stays up before any login or jump starts.
     */
    private static final int DEFALULT_SLEEP_TIME = 2 * 1000;
    private static final int LOOP = 0;
    private static final int SSOAUTH = 1;
    private static final int TOKENSSOAUTH = 2;
    /**
     * Preference key that onStop sets to false.
     */
    private final String ISFIRSTTIME = "IsFirstTime";
    private String mUsername;
    private String mPassword;
    private int cid;
    private int uid;
    private String key;
    private  String uAccount;
    /**
     * 1 means username/password login and 2 means SSO login; it is set by the check methods and
     * read by the switch in loop().
     */
    private int loginWay;
    private String mServerUri;
    /**
     * Template with eight placeholders: scheme, host, port, cid, uid, key, account and type.
     * setSSOAUTH_URI replaces this field with the formatted result.
     */
    private String OOSAUTH_URI = "%s://%s:%s/ssoAuth/api/imoSSO?cid=%s&uid=%s&key=%s&account=%s&type=%s";

    /**
     * mJumpState stays WAITING until the minimum delay has passed. mOtherState makes sure the
     * version check runs only once.
     */
    private State mJumpState = State.WAITING;
    private State mOtherState = State.READY;

    private int mSleepTime = DEFALULT_SLEEP_TIME;
    private long mDuration = 0;

    /**
     * This Handler takes the Looper of the thread that constructs the fragment. Returning true
     * marks each message as consumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == LOOP) {
                        loop();
                    }
                    return true;
                }
            });

    public static SxgslLogoFragment newInstance() {
        return new SxgslLogoFragment();
    }


    public SxgslLogoFragment() {

    }

    /**
     * Missing extras default to "", so one empty check covers both absent and blank values. On
     * failure it shows a toast and leaves loginWay unchanged.
     */
    private boolean checkNormalLogin(Bundle bundle) {
        Log.i(TAG, "checkNormalLogin");
        mUsername = bundle.getString("username", "");
        mPassword = bundle.getString("password", "");
        Log.i(TAG, "mUsername=" + mUsername);
        Log.i(TAG, "mPassword=***");
        if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
            mContext.showMsgToast("登录信息不完整");
            return false;
        }
        loginWay = 1;
        return true;
    }

    /**
     * cid and uid default to 0 and are not checked. Only key and account must be non-empty for the
     * SSO path to be chosen.
     */
    private boolean checkSSOLogin(Bundle bundle) {
        Log.i(TAG, "checkSSOLogin");
        cid = bundle.getInt("cid", 0);
        uid = bundle.getInt("uid", 0);
        key = bundle.getString("key", "");
        uAccount = bundle.getString("account", "");
        Log.i(TAG, "cid=" + cid);
        Log.i(TAG, "uid=" + uid);
        Log.i(TAG, "key=***");
        Log.i(TAG, "uAccount=" + uAccount);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(uAccount)) {
            mContext.showMsgToast("登录信息不完整");
            return false;
        }
        loginWay = 2;
        return true;
    }

    private void setSSOAUTH_URI(String server_ip, String server_port,
                               int cid, int uid, String key,
                               String account, String type) {
        OOSAUTH_URI = String.format(OOSAUTH_URI, mContext.getServerHttp(), server_ip, server_port,
                cid, uid, encodeQueryParam(key), encodeQueryParam(account),
                encodeQueryParam(type));

    }

    /**
     * UTF-8 is always available on the platform, so the checked exception is rethrown unchecked
     * rather than passed to callers.
     */
    private static String encodeQueryParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String getOOSAUTH_URI() {
        Log.i(TAG, OOSAUTH_URI);
        return OOSAUTH_URI;
    }

    /**
     * A null result means the call could not be made, so the app exits. A result with no error
     * goes home. An error is passed to jumpFail, which shows it and then exits.
     */
    private void dealRequestResult(Result result) {
        if (result == null) {
            exitApp();
        } else {
            if (result.getError() == null) {
                jumpToHome();
            } else {
                jumpFail(result);
            }
        }
    }

    /**
     * Returns false when the activity has no extras, which sends loop() to doJump. mServerUri is
     * computed before either check because both login paths send it. The SSO check runs first, so
     * valid SSO extras win over a username and password.
     */
    public boolean initUIData() {
        Bundle bundle = getActivity().getIntent().getExtras();
        Log.i(TAG, "initUIData");
        if (bundle == null) {
            Log.i(TAG, "bundle == null");
            return false;
        }
        String server_ip = mContext.getServerIP();
        String server_port = mContext.getServerPort();
        mServerUri = StringUtil.getServerUri(mContext.getServerHttp(),
                server_ip, server_port);
        boolean jumpWay = checkSSOLogin(bundle);
        if (jumpWay) {
            setSSOAUTH_URI(server_ip, server_port, cid,uid, key,uAccount,"PC");
            return true;
        }

        boolean normalStatus = checkNormalLogin(bundle);

        return normalStatus;
    }

    private void exitApp() {
        mContext.appExit();
    }

    /**
     * Fallback route: the host activity decides, for its current account, whether to open the home
     * screen or the login screen.
     */
    public void doJump() {
        mContext.isLogined(mContext.getCurrentAccount(), new Action<Boolean>() {
            @Override
            public void onDone(Boolean islogin) {
                if (islogin) {
                    mContext.jumpToHome();
                } else {
                    mContext.jumpToLogin();
                }
            }
        });
    }

    /**
     * Any exception thrown while starting the call is turned into a null result, so the app exits.
     */
    private void doLogin() {
        try {
            mContext.mAccountService.login(
                    mUsername,
                    mPassword,
                    mContext.getCurrentLoginType(),
                    mServerUri,
                    true,
                    false,
                    new BasicCallback(getActivity()) {
                        @Override
                        protected void updateUI(Result result) {
                            dealRequestResult(result);
                        }
                    });
        } catch (Exception e) {
            dealRequestResult(null);
            e.printStackTrace();
        }
    }

    /**
     * Makes a GET request to the formatted SSO endpoint and expects JSON with "stat" and "token".
     * A "stat" of "ok" (any case) passes the token to the SSO login. Network errors, any other
     * stat, a missing stat (the null dereference is caught) or bad JSON each show a toast and fall
     * back to doJump.
     */
    private void doDispathDataToSsoAuth() {
        OkHttpUtils.get().url(getOOSAUTH_URI()).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG,
                        "meet VolleyError when doDispathDataToSsoAuth ",
                        e);
                mContext.showMsgToast(mContext.getString(R.string.unknown));
                doJump();
            }

            @Override
            public void onResponse(String response, int id) {
                String resultC;
                try {

                    JSONObject j = JSONObject.parseObject(response);
                    resultC = j.getString("stat");

                    Log.i(TAG, "result=" + response);
                    if (resultC.equalsIgnoreCase("ok")) {//ok,token
                        String token = j.getString("token");
                        doLogin(token);
                    } else {
                        mContext.showMsgToast(mContext
                                .getString(R.string.errTokenNotFound));
                        doJump();
                    }

                } catch (Exception e) {
                    mContext.showMsgToast(mContext.getString(R.string.errTokenNotFound));
                    Log.e(TAG,
                            "meet JSONException when doDispathDataToSsoAuth ",
                            e);
                    e.printStackTrace();
                    doJump();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by LogoActivity; any other host makes this cast throw.
        mContext = (LogoActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.yun_std_fragment_logo,
                container, false);
        mBgLayout = (LinearLayout) view.findViewById(R.id.std_fragment_logo_bg);
        mBgLayout.setBackgroundResource(R.drawable.yun_app_logo_bg);
        return view;

    }

    public void showMsgToast(String text) {
        // Unlike mContext.showMsgToast(String), this always uses the long toast duration.
        mContext.showMsgToast(text, Toast.LENGTH_LONG);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing pending ticks stops the loop while paused. mDuration is kept, so the timer
        // resumes where it stopped.
        mHandler.removeMessages(LOOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a tick with no delay.
        mHandler.sendEmptyMessage(LOOP);
    }

    @Override
    public void onStop() {
        // apply() writes to disk in the background without blocking onStop.
        Preferences.getCommon(mContext).edit().putBoolean(ISFIRSTTIME, false)
                .apply();
        super.onStop();
    }

    /**
     * mDuration counts ticks (100 ms each), not wall-clock time. For example, after 20 ticks it
     * reaches 2000 and the jump state becomes READY.
     */
    public void loop() {

        mDuration += 100;
        if (mJumpState == State.WAITING) {
            if (mDuration >= mSleepTime) {
                mJumpState = State.READY;
            }
        }
        if (BasicApplication.getInstance().isAccountManagerReady()) {
            if (mOtherState == State.READY) {
                // The version check waits for the account manager but not for the minimum delay.
                mContext.checkVersion();
                mOtherState = State.DONE;
            }
            if (mJumpState == State.READY) {
                boolean result = initUIData();
                if (result) {
                    switch (loginWay) {
                        case 1: {
                            doLogin();
                            break;
                        }
                        case 2: {
                            doDispathDataToSsoAuth();
                            break;
                        }
                    }
                } else {
                    doJump();
                }
                // Returning here without posting another tick ends the loop for good once a login
                // or jump has started.
                return;
            }
        }
        // If the account manager is still not ready after 120 ticks (12000), the app exits instead
        // of waiting.
        if (mDuration >= 12 * 1000) {
            mContext.appExit();
        } else {
            mHandler.sendEmptyMessageDelayed(LOOP, 100);
        }

    }

    private enum State {
        WAITING, READY, DONE
    }

    /**
     * SSO overload that sends the account together with the token returned by the SSO endpoint.
     * Only a RemoteException is turned into a null result here.
     */
    private void doLogin(String token) {
        try {
            mContext.mAccountService.ssoLogin(uAccount, token, mServerUri,
                    true, new BasicCallback(getActivity()) {
                        @Override
                        protected void updateUI(Result result) {
                            dealRequestResult(result);
                        }
                    });
        } catch (RemoteException e) {
            dealRequestResult(null);
            e.printStackTrace();
        }
    }

    private  void jumpToHome() {
        mContext.jumpToHome();
    }

    private void jumpFail(final Result result) {
        // Runs on the UI thread, where it shows the toast and exits.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Throwable err = result.getError();
                if (err != null) {
                    // For a server logical error, the message is looked up as a string resource
                    // and shown if the id is positive, otherwise the raw message is shown. Other
                    // DrasalioExceptions show their raw message. Errors of any other type show no
                    // toast, and every case still ends in exitApp().
                    if (err instanceof DrasalioException) {
                        DrasalioException se = (DrasalioException) err;
                        if (se.getErrorCode() == DrasalioException.SERVER_LOGICAL_EXCEPTION) {
                            int msgid = DrasalioException.ErrorMessageMap
                                    .getMessageResId(se.getMessage());
                            if (msgid > 0) {
                                showMsgToast(getString(msgid));
                            } else {
                                showMsgToast(se.getMessage());
                            }
                        } else {
                            showMsgToast(se.getMessage());
                        }
                    }
                }
                exitApp();
            }
        });

    }
}
