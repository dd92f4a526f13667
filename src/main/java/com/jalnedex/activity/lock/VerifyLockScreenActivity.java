/*
 * Asks the user to draw the stored gesture pattern before the gesture lock can be turned off, and
 * then opens LockScreenManageActivity. onCreateView opens the preference files, sets the prompt
 * and title bar, and arms the lock view with the stored pattern. On completion the lock flag is
 * cleared in the account preferences, both AppConstants gesture flags are reset and the stored
 * pattern is erased before leaving. The title back button also returns to the management screen,
 * but changes nothing.
 */
package com.jalnedex.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.R;
import com.jalnedex.activity.lock.util.GestureLockUtil;
import com.jalnedex.activity.lock.widget.CustomLockView;
import com.jalnedex.activity.persional.LockScreenManageActivity;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.common.AppConstants;

/**
 * SetLockAcitvity 需要验证手势密码 才可取消手势密码
 * 
 */
public class VerifyLockScreenActivity extends BaseNoReceiverActivity {
    private TextView titleText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private int[] pattern;
    private TextView warnText;
    private SharedPreferences globalPrefs;
    private SharedPreferences accountPrefs;

    @Override
    protected int getContentView() {
        return R.layout.activity_verifylock;
    }

    @Override
    protected void onCreateView(View view) {
        initState();
        initWarnText();
        initTitleBar();
        initPatternView();
    }

    /**
     * 初始化Preference
     */
    public void initState() {
        globalPrefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The account preference file is named by the string stored under chivalrous_num, the same
        // lookup SetLockActivity uses to write the flag cleared below.
        accountPrefs = getSharedPreferences(globalPrefs.getString("chivalrous_num", ""),
                Context.MODE_PRIVATE);
    }

    /**
     * 初始化手势标题文字
     */
    private void initWarnText() {
        warnText = (TextView) findViewById(R.id.tvWarn);
        warnText.setText(R.string.ysx_original_pattern);
    }

    /**
     * 初始化标题
     */
    public void initTitleBar() {
        // 标题栏
        leftButton = (ImageButton) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_center);
        rightButton = (ImageButton) findViewById(R.id.title_right);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.ysx_verify_pattern);

        leftButton.setOnClickListener(clickListener);
    }

    /**
     * 绘制手势解锁视图
     */
    public void initPatternView() {
        pattern = GestureLockUtil.getPattern(this);// 得到手势密码
        // A stored pattern of length 0 or 1 leaves the view without a listener, so no drawing on
        // this screen can turn the lock off.
        if (pattern.length > 1) {
            final CustomLockView lockView = (CustomLockView) findViewById(R.id.cl);

            // Unlike VerifyLoginLockScreenActivity, no error limit is set here.
            lockView.setmIndexs(pattern);
            lockView.setStatus(1);
            lockView.setShow(true);
            lockView.setOnCompleteListener(new CustomLockView.CompleteListener() {

                @Override
                public void onMismatch() {
                    // A wrong drawing only shows a toast while the view reports an error count
                    // above zero; nothing here closes the screen after repeated errors.
                    if (lockView.getErrorTimes() > 0) {
                        Toast.makeText(getBaseContext(), R.string.ysx_wrong_password,
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onComplete(int[] indexs) {
                    // 密码正确，取消手势密码
                    accountPrefs.edit().putBoolean("isopenpwd", false).apply();
                    // Both shared AppConstants flags are reset, as the login verifier does when it
                    // hands off.
                    AppConstants.needGestureLock = false;
                    AppConstants.gestureLockShowing = false;
                    // The pattern is erased and the disabled state stored through GestureLockUtil,
                    // alongside the account flag above.
                    GestureLockUtil.clearPattern(getBaseContext());
                    GestureLockUtil.setLockEnabled(getBaseContext(), false);// 存储手势密码被取消

                    // 验证后去手势管理界面
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), LockScreenManageActivity.class);
                    startActivity(intent);
                    // 结束这个界面
                    VerifyLockScreenActivity.this.finish();
                }

            });

        }
    }

    /** 按钮点击事件监听 */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    // 返回手势管理界面
                    Intent intent = new Intent();
                    // Leaving by the title button clears nothing, so the lock stays on.
                    intent.setClass(getBaseContext(), LockScreenManageActivity.class);
                    startActivity(intent);
                    VerifyLockScreenActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
