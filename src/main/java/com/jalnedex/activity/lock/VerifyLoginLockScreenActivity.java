/*
 * Guards entry with the stored gesture pattern, allowing five wrong drawings before sending the
 * user to password login. A correct drawing sets islogin, logs an analytics event and posts
 * message 1 to a handler. The handler resets the AppConstants gesture flags, opens HomeActivity
 * unless the launcher passed current=1, finishes the screen and reports version and device details
 * to the server. Running out of attempts or tapping the login-password link clears the same flags
 * and opens LoginActivity with login=3. The back key is handed to DoubleBackExitHelper.
 */
package com.jalnedex.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasalio.android.activity.HomeActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.activity.lock.util.GestureLockUtil;
import com.jalnedex.activity.lock.widget.CustomLockView;
import com.jalnedex.api.GestureLockRequest;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.AppVersionUtil;
import com.jalnedex.util.DeviceIdUtil;
import com.jalnedex.util.DoubleBackExitHelper;

/**
 * LoginActivity开启手势，有五次错误机会，登录密码验证
 * 
 */
public class VerifyLoginLockScreenActivity extends BaseNoReceiverActivity {
    private TextView titleText;// 标题
    private TextView warnText;// 提示文字
    private TextView loginButton;// 使用登录密码登录
    private ImageButton leftButton;// 标题栏返回按钮
    private ImageButton rightButton;// 标题栏右置按钮
    private int[] pattern;
    /**
     * Taken from the current extra, 0 when absent; only the value 1 changes behaviour, by skipping
     * the HomeActivity launch.
     */
    private int currentMode;
    private SharedPreferences preferences;
    DoubleBackExitHelper backKeyHandler = new DoubleBackExitHelper(this);
    /**
     * Success handling runs in this handler's dispatch rather than inside the view callback; a
     * message other than 1 gets only the normal dispatch.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                // 进入HomeActivity
                AppConstants.needGestureLock = false;
                AppConstants.gestureLockShowing = false;
                // Example: launched with current=1, only finish runs and the screen beneath comes
                // back; with 0 or no extra, HomeActivity starts first.
                if (currentMode != 1) {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), HomeActivity.class);
                    startActivity(intent);
                }
                // 完成手势密码验证后，finish
                finish();
                // 发送版本与设备信息
                String versionCode = AppVersionUtil.getVersionCode(getBaseContext());
                String deviceInfo = DeviceIdUtil.getDeviceInfo();
                String registrationID = DeviceIdUtil.getDeviceId(VerifyLoginLockScreenActivity.this);
                GestureLockRequest gestureLockRequest = new GestureLockRequest(
                        VerifyLoginLockScreenActivity.this);
                gestureLockRequest.reportLogin(registrationID, versionCode, deviceInfo, "0");
            }
        }
    };

    /**
     * 获取Extra
     * 
     * @param intent
     */
    private void readIntent(Intent intent) {
        currentMode = intent.getIntExtra("current", 0);
    }

    /**
     * 初始化提示文字和“使用登录密码登录”按钮
     */
    private void initWarnAndLogin() {
        warnText = (TextView) findViewById(R.id.tvWarn);
        loginButton = (TextView) findViewById(R.id.lock_login);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(clickListener);
        warnText.setText(R.string.ysx_enter_pattern);
    }

    /** 按钮点击事件监听 */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.lock_login:
                    // Both flags are cleared before LoginActivity opens, the same as when attempts
                    // run out.
                    AppConstants.needGestureLock = false;
                    AppConstants.gestureLockShowing = false;
                    // 使用登录密码登录
                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                    intent.putExtra("login", 3);
                    startActivity(intent);
                    // 结束这个界面
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_verifylock;
    }

    @Override
    protected void onCreateView(View view) {
        readIntent(getIntent());
        initState();
        initWarnAndLogin();
        initTitleBar();
        initPatternView();
    }

    /**
     * 初始化
     */
    public void initState() {
        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * 初始化标题
     */
    public void initTitleBar() {
        // 标题栏
        leftButton = (ImageButton) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_center);
        rightButton = (ImageButton) findViewById(R.id.title_right);

        // The title bar is hidden, so apart from a correct drawing the ways off this screen are
        // the login-password link and the back key.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);

        leftButton.setOnClickListener(clickListener);
    }

    /**
     * 初始化手势解锁界面
     */
    public void initPatternView() {
        pattern = GestureLockUtil.getPattern(this);// 得到手势密码
        // A stored pattern of length 0 or 1 leaves the view without a listener, so only the login
        // link or back key can leave.
        if (pattern.length > 1) {
            final CustomLockView lockView = (CustomLockView) findViewById(R.id.cl);
            lockView.setmIndexs(pattern);
            // Five attempts; after each mismatch the toast shows the count the view then reports,
            // for example 3, and at zero the user goes to password login instead.
            lockView.setErrorTimes(5);
            lockView.setStatus(1);
            lockView.setShow(true);
            lockView.setOnCompleteListener(new CustomLockView.CompleteListener() {

                @Override
                public void onMismatch() {
                    if (lockView.getErrorTimes() > 0) {
                        Toast.makeText(
                                getBaseContext(),
                                getString(R.string.ysx_password_error_n_times,
                                        lockView.getErrorTimes()), Toast.LENGTH_LONG).show();
                    } else {
                        AppConstants.needGestureLock = false;
                        AppConstants.gestureLockShowing = false;
                        // 使用登录密码登录
                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        intent.putExtra("login", 3);
                        startActivity(intent);
                        // 结束这个界面
                        finish();
                    }
                }

                @Override
                public void onComplete(int[] indexs) {
                    // 设置已登录标记
                    preferences.edit().putBoolean("islogin", true).commit();
                    MobclickAgent.onEvent(getBaseContext(), "handpass");
                    // The handler was created on this thread, so message 1 is queued on its looper
                    // and navigation runs after this callback returns.
                    handler.sendEmptyMessage(1);
                }

            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The helper's result is returned as is, so it alone decides whether this back press
            // is consumed.
            return backKeyHandler.handleBackKey(keyCode, event);
        }
        // super is for leaving activity normally.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng pause and resume are paired here, bracketing the time spent on this screen.
        MobclickAgent.onResume(this);
    }
}
