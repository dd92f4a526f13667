/*
 * Splash screen that polls every 100 ms until startup can go on, then logs in with credentials
 * from the launching intent or checks whether the current account is already logged in. onResume
 * starts the polling and onPause stops it. The tick count in mDuration is kept across a pause, so
 * the timers do not restart. Once the account manager is ready, the version check runs a single
 * time. After the minimum display time, control passes to doLogin or doJump and polling stops.
 * Success routes to the security check or home; failure routes to login or exits the app.
 */
package cn.drasalio.std.logo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.Result;
import cn.drasalio.android.activity.SetIpActivity;
import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.filebrowser.util.MSFilePreviewConfig;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.logo.LogoActivity;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.favorite.FavoritesSyncService;
import cn.drasalio.message.MessageService;
import cn.drasalio.std.Customize;

import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;

public class LogoFragment extends BasicFragment {
    private static final int DEFAULT_SLEEP_TIME = 2000;// ms
    private static final int LOOP = 0;

    private static final String TAG = "LogoFragment";
    private LogoActivity mContext;

    private int mSleepTime = DEFAULT_SLEEP_TIME;


    /**
     * WAITING until mDuration reaches mSleepTime (20 ticks of 100 ms), then READY. Loop acts on
     * READY only after the account manager is ready.
     */
    private State mJumpState = State.WAITING;
    /**
     * Guards checkVersion so it runs once: READY until the first tick with a ready account
     * manager, then DONE.
     */
    private State mOtherState = State.READY;

    /**
     * Counted time: loop adds 100 per tick instead of reading a clock, so slow message delivery
     * stretches the real wait.
     */
    private long mDuration = 0;

    private Handler mHandler;

    private LinearLayout mBgLayout;
    private String mServerUri;

    private String mUsername;
    private String mPassword;

    private enum State {
        WAITING, READY, DONE
    }

    public LogoFragment() {
        super();
        // Handler(Callback) binds to the looper of the thread that builds the fragment. Each LOOP
        // message drives one tick; other codes are consumed and ignored.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == LOOP) {
                    loop();
                }
                return true;
            }
        });
    }

    private void exitApp() {
        mContext.appExit();
    }

    /**
     * A null result means the login call itself threw (see doLogin) and exits the app. A result
     * with no error counts as success and routes the same way as an already logged-in account in
     * doJump.
     */
    private void dealRequestResult(final Result result) {
        if (result == null) {
            exitApp();
            return;
        }
        Throwable error = result.getError();
        boolean isSuccess = (error == null);
        if (isSuccess) {
            onLogined();
            if (AppConfig.SecurityConfig.getCurrentSecurityState() == 1) {
                mContext.jumpToSecurityCheck();
            } else {
                jumpToHome();
            }
            return;
        } else {
            jumpFail(result);
        }
    }

    private void doLogin() {
        // An exception thrown synchronously by login is treated as a null result, which exits the
        // app; normal outcomes arrive through updateUI.
        try {
            mContext.mAccountService.login(mUsername, mPassword,
                    mContext.getCurrentLoginType(), mServerUri, true, false,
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
     * Toasts on the UI thread. For server logical errors the message is looked up in
     * ErrorMessageMap, and a positive resource id selects the localized string; otherwise the raw
     * exception message is shown.
     */
    private void jumpFail(final Result result) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Throwable error = result.getError();
                if (error != null && error instanceof DrasalioException) {
                    DrasalioException ee = (DrasalioException) error;
                    if (ee.getErrorCode() == DrasalioException.SERVER_LOGICAL_EXCEPTION) {
                        int resId = DrasalioException.ErrorMessageMap
                                .getMessageResId(ee.getMessage());
                        if (resId > 0) {
                            showMsgToast(getString(resId));
                        } else {
                            showMsgToast(ee.getMessage());
                        }
                    } else {
                        showMsgToast(ee.getMessage());
                    }
                }
                // Runs for every failure, including ones that are not DrasalioException and show no
                // toast.
                mContext.jumpToLogin();
            }
        });
    }

    /**
     * Timeout path: opens SetIpActivity so the server address can be changed, and closes the
     * splash activity.
     */
    private void jumpIPSet() {
        mContext.showMsgToast(getString(R.string.init_features_failed));
        Intent intent = new Intent(mContext, SetIpActivity.class);
        startActivity(intent);
        mContext.finish();
    }

    private void jumpToHome() {
        mContext.jumpToHome();
    }

    public static LogoFragment newInstance() {
        LogoFragment logoFragment = new LogoFragment();
        return logoFragment;
    }

    /**
     * Shared by both success paths before navigation: starts MessageService handling and a
     * favorites sync.
     */
    private void onLogined() {
        MessageService.handleService(mContext,
                1, 60000L);
        // sync favorites
        FavoritesSyncService.syncFavorites(mContext);
    }

    /**
     * Used when the intent carried no credentials; a false answer sends the user to the login
     * screen.
     */
    public void doJump() {
        mContext.isLogined(mContext.getCurrentAccount(), new Action<Boolean>() {
            @Override
            public void onDone(Boolean param) {
                if (param) {
                    onLogined();
                    if (AppConfig.SecurityConfig.getCurrentSecurityState() == 1) {
                        mContext.jumpToSecurityCheck();
                    } else {
                        jumpToHome();
                    }
                } else {
                    mContext.jumpToLogin();
                }
            }
        });
    }

    /**
     * Rebuilds the server URI from the activity's scheme, IP and port, then passes it to the boot
     * image and the file preview config. Each of those calls has its own try, so one failure does
     * not skip the other. Returns true only if the extras hold a non-empty username and a
     * non-empty password; missing keys default to "".
     */
    public boolean initUIData() {
        Bundle data = getActivity().getIntent().getExtras();
        String serverIP = mContext.getServerIP();
        String serverPort = mContext.getServerPort();
        mServerUri = StringUtil.getServerUri(mContext.getServerHttp(), serverIP, serverPort);
        try {
            Customize.getInstance().updateBootImage(mServerUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            MSFilePreviewConfig.initConfig(mServerUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            return false;
        }

        mUsername = data.getString("username", "");
        mPassword = data.getString("password", "");
        if (!TextUtils.isEmpty(mUsername) && !TextUtils.isEmpty(mPassword)) {
            return true;
        }

        return false;
    }

    /**
     * One tick. Example: the 20th tick brings mDuration to 2000 and sets mJumpState to READY. If
     * the account manager is ready, the hand-off runs and return skips rescheduling, which ends
     * polling. If it is still not ready by the 120th tick (12000), the app gives up and opens the
     * IP settings screen.
     */
    public void loop() {
        mDuration += 100;
        if (mJumpState == State.WAITING && mDuration >= mSleepTime) {
            mJumpState = State.READY;
        }

        if (BasicApplication.getInstance().isAccountManagerReady()) {
            if (mOtherState == State.READY) {
                mContext.checkVersion();
                mOtherState = State.DONE;
            }

            if (mJumpState == State.READY) {
                if (initUIData()) {
                    doLogin();
                } else {
                    doJump();
                }
                return;
            }
        }

        if (mDuration >= 12000) {
            Log.e(TAG, getString(R.string.init_features_failed));
            jumpIPSet();
        } else {
            mHandler.sendEmptyMessageDelayed(LOOP, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a LogoActivity or this cast fails; all navigation goes through this
        // reference.
        mContext = (LogoActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yun_std_fragment_logo, container,
                false);
        mBgLayout = (LinearLayout) view
                .findViewById(R.id.std_fragment_logo_bg);

        Drawable image = Customize.getInstance().getBootImage(R.drawable.yun_app_logo_bg);
        mBgLayout.setBackground(image);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending ticks so nothing navigates while paused; mDuration is kept, so the count
        // continues in onResume.
        mHandler.removeMessages(LOOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.sendEmptyMessage(LOOP);
    }

    public void showMsgToast(String msg) {
        mContext.showMsgToast(msg, Toast.LENGTH_LONG);
    }

}
