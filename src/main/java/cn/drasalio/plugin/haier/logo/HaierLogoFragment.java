/*
 * Runs the splash screen. onResume starts a 100 ms handler loop that waits for the display time to
 * pass and for the account manager to be ready. It then either logs in automatically with
 * credentials from the launching intent, or routes to the home, guide or login screen. The loop,
 * the login callback and the failure path all report back through the hosting LogoActivity in
 * mContext, which onCreate sets before onResume starts the loop. onPause cancels pending ticks,
 * and onStop clears the first-time flag that chooses between the guide and the login screen.
 */
package cn.drasalio.plugin.haier.logo;

import android.content.Intent;
import android.content.SharedPreferences;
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
import cn.drasalio.android.basic.Action;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.logo.LogoActivity;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;

import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;

public class HaierLogoFragment extends BasicFragment {
    /**
     * Preference key for whether the guide should be shown; reads default to true and onStop
     * writes false.
     */
    private final String ISFIRSTTIME = "IsFirstTime";


    private static final int DEFALULT_SLEEP_TIME = 2 * 1000;//启动页显示时间
    private int mSleepTime = DEFALULT_SLEEP_TIME;

    /**
     * WAITING means the display time has not passed yet, READY means the action may run, and DONE
     * means it has already run.
     */
    private enum State {
        WAITING, READY, DONE
    }

    /**
     * Gates the jump; it becomes READY once mDuration reaches mSleepTime.
     */
    private State mJumpState = State.WAITING;
    /**
     * Gates the one-time version check; it starts READY and becomes DONE after checkVersion runs.
     */
    private State mOtherState = State.READY;
    private LinearLayout mBgLayout;

    /**
     * Tick count times 100, so it approximates elapsed milliseconds; it is not reset on pause, so
     * a resumed loop continues from where it stopped.
     */
    private long mDuration = 0;
    private static final int LOOP = 0;

    /**
     * Runs loop() on the main thread for each LOOP message; other message codes are consumed and
     * ignored.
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

    private String mServerUri;
    private LogoActivity mContext;
    private String mUsername;
    private String mPassword;

    /**
     * Routes the login outcome: null (also used when login throws) exits the app, success goes
     * home, and anything else shows an error and exits.
     */
    private void dealRequestResult(Result result) {
        if (result == null) {
            exitApp();
            return;
        }
        if (result.isSuccess()) {
            jumpToHome();
        } else {
            jumpFail(result);
        }
    }

    private void jumpToHome() {
        mContext.jumpToHome();
    }

    /**
     * Posts to the UI thread because toasts must be shown there. Only a DrasalioException gets a
     * toast: for a server logical error it uses the mapped string resource when the id is
     * positive, and otherwise the raw message. Every path, including a null error, ends with
     * exitApp.
     */
    private void jumpFail(final Result result) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Throwable error = result.getError();
                if (error != null) {
                    if (error instanceof DrasalioException) {
                        DrasalioException e = (DrasalioException) error;
                        if (e.getErrorCode() == DrasalioException.SERVER_LOGICAL_EXCEPTION) {
                            int resId = DrasalioException.ErrorMessageMap
                                    .getMessageResId(e.getMessage());
                            if (resId > 0) {
                                showMsgToast(getString(resId));
                            } else {
                                showMsgToast(e.getMessage());
                            }
                        } else {
                            showMsgToast(e.getMessage());
                        }
                    }
                }
                exitApp();
            }
        });
    }

    private void exitApp() {
        mContext.appExit();
    }

    public static HaierLogoFragment newInstance() {
        return new HaierLogoFragment();
    }

    /**
     * Asynchronously checks whether the current account is logged in. If so it goes home;
     * otherwise it shows the guide while the first-time flag is still true, and the login screen
     * after that.
     */
    public void doJump() {
        mContext.isLogined(mContext.getCurrentAccount(), new Action<Boolean>() {

            @Override
            public void onDone(Boolean result) {
                if (result) {
                    mContext.jumpToHome();
                } else {
                    SharedPreferences sharedPreferences = Preferences.getCommon(mContext);
                    boolean isFirstTime = sharedPreferences.getBoolean(ISFIRSTTIME, true);
                    if (isFirstTime) {
                        mContext.jumpToGuide();
                    } else {
                        mContext.jumpToLogin();
                    }
                }
            }
        });
    }

    /**
     * Passes the credentials, the login type and the server URI built by initUIData to the account
     * service. An exception thrown while starting the call is treated as a null result, which
     * exits the app.
     */
    private void doLogin() {
        try {
            mContext.mAccountService.login(mUsername, mPassword,
                    mContext.getCurrentLoginType(),
                    mServerUri, true, false, new BasicCallback(getActivity()) {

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
     * Returns true, which enables auto-login, only when the launching intent has extras with a
     * non-empty username and password; only then does it build mServerUri from the host's scheme,
     * IP and port.
     */
    public boolean initUIData() {
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return false;
        }
        mUsername = bundle.getString("username", "");
        mPassword = bundle.getString("password", "");
        if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
            return false;
        }

        // 网络参数
        String serverIP = mContext.getServerIP();
        String serverPort = mContext.getServerPort();
        String serverHttp = mContext.getServerHttp();
        mServerUri = StringUtil.getServerUri(serverHttp, serverIP, serverPort);

        return true;
    }

    /**
     * Each tick adds 100, so with mSleepTime 2000 the jump becomes READY on tick 20. The version
     * check runs on the first tick where the account manager is ready. The jump runs once both
     * conditions hold.
     */
    public void loop() {

        mDuration += 100;

        if(mJumpState == State.WAITING && mDuration >= mSleepTime){
            mJumpState = State.READY;
        }

        if (BasicApplication.getInstance().isAccountManagerReady()) {
            if(mOtherState == State.READY){
                mContext.checkVersion();
                mOtherState = State.DONE;
            }
            if(mJumpState == State.READY){
                boolean isAutoLogin = initUIData();
                if (isAutoLogin) {
                    doLogin();
                } else {
                    doJump();
                }
                // Returning here skips rescheduling, so the loop ends after one jump.
                return;
            }
        }

        // At 12000 (mSleepTime * 6, the 120th tick) the wait gives up, shows the init failure and
        // opens login, which ends the loop; earlier ticks reschedule themselves 100 ms later.
        if (mDuration >= mSleepTime * 6) {
            mContext.showMsgToast(getString(R.string.init_features_failed));
            mContext.jumpToLogin();
        } else {
            mHandler.sendEmptyMessageDelayed(LOOP, 100);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a LogoActivity, or this cast fails.
        mContext = (LogoActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yun_std_fragment_logo, container, false);
        mBgLayout = (LinearLayout) view.findViewById(R.id.std_fragment_logo_bg);
        mBgLayout.setBackgroundResource(R.drawable.yun_app_logo_bg);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops queued ticks so the loop does not run while paused; onResume restarts it.
        mHandler.removeMessages(LOOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts an immediate tick; each resume restarts the loop until it jumps or times out.
        mHandler.sendEmptyMessage(LOOP);
    }

    @Override
    public void onStop() {
        SharedPreferences prefs = Preferences.getCommon(mContext);
        // Marks the first launch as done, so later doJump calls without a login go to the login
        // screen instead of the guide.
        prefs.edit().putBoolean(ISFIRSTTIME, false).apply();
        super.onStop();
    }

    public void showMsgToast(String msg) {
        mContext.showMsgToast(msg, Toast.LENGTH_LONG);
    }
}
