/*
 * Shows the signed-in user's personal center: the nickname and avatar kept in a per-user
 * preferences file, entries that open the nickname and avatar editors, and an exit button.
 * onCreateView first resolves the two preference files, then binds views and listeners, then fills
 * in the user info. onResume fills it in again, so changes made in the editor screens appear on
 * return. Logout goes through LogoutTask, whose callback posts code 2 or -2 to messageHandler, and
 * the failure text travels through the logoutError field. Both the title's left button and the
 * Back key return RESULT_OK and close the screen.
 */
package com.jalnedex.activity.persional;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasalio.android.activity.HomeActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.callback.LogoutCallback;
import com.jalnedex.api.LogoutTask;
import com.jalnedex.util.ImageUtil2;
import com.jalnedex.view.CircleImageView;

/**
 * 个人中心界面
 */
public class PersionalAccountActivity extends BaseActivity {
    private ImageButton titleLeftButton;
    private TextView titleText;
    private ImageButton titleRightButton;
    private Button exitButton;
    /**
     * Written by the failure callback just before message -2 is sent, and read by messageHandler
     * when that message is handled.
     */
    private String logoutError;

    private CircleImageView avatarView;
    private TextView nicknameView;

    private RelativeLayout avatarLayout;
    private RelativeLayout nicknameLayout;

    // 默认设置
    private SharedPreferences appPrefs;
    /**
     * Preferences file named by the "chivalrous_num" value in appPrefs; it is null until
     * initDafault runs, so every method reading it depends on that call coming first.
     */
    private SharedPreferences userPrefs;

    private String logTag = "PersionalAccountActivity";

    /**
     * Called from onCreateView and again from onResume; it reads only userPrefs, so the views show
     * whatever the editor screens last stored.
     */
    public void loadUserInfo() {

        //  加载用户部头像和昵称
        if (userPrefs.contains("nickname")) {
//            系统中拥有该用户昵称的情况
            String username = userPrefs.getString("user_name", "");
            String nickname = userPrefs.getString("nickname", "");
            ImageUtil2.setTextViewValue(username, nickname, nicknameView);
        } else {
            String username = userPrefs.getString("user_name", "");
            // With no stored nickname, the title string resource is passed instead so the view
            // still gets a label.
            String nickname = getString(R.string.str_nickname_title);
            ImageUtil2.setTextViewValue(username, nickname, nicknameView);

        }

        // 加载Avatar
        if (userPrefs.contains("avater") == true) {
            // 系统中拥有头像或者网络地址的情况
            String username = userPrefs.getString("user_name", "");
            String avatarUrl = userPrefs.getString("avater", "");

            // 调用加载头像的方法
            ImageUtil2.loadAvatar(getBaseContext(), username, avatarUrl, avatarView);
        }
    }

    public void logout() {
        String username = userPrefs.getString("user_name", "");
        String login = getString(R.string.ysx_exiting);

        // The task gets the activity, the username and the exiting text; its outcome reaches this
        // screen only through the listener below.
        LogoutTask task = new LogoutTask(PersionalAccountActivity.this);
        task.requestLogout(username, login);
        task.setListener(new LogoutCallback() {
            @Override
            public void LogoutFail(String error) {
                logoutError = error;
                messageHandler.sendEmptyMessage(-2);
            }

            @Override
            public void LogoutSuccess() {
                messageHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Built on the activity's thread, so the toast and screen switch below run on that thread's
     * looper, whichever thread the callback posts from.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Code -2 marks a failed logout and shows the saved error text; code 2 marks success.
            if (msg.what == -2) {
                showToast(logoutError);
            }
            if (msg.what == 2) {
                showToast(getString(R.string.ysx_exit_success));

                // On success the login screen is opened with extra "login" set to 1, and this
                // screen is finished so Back does not return to it.
                Intent intent = new Intent();
                intent.setClass(PersionalAccountActivity.this, LoginActivity.class);
                intent.putExtra("login", 1);
                startActivity(intent);
                finish();
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    // Same result and close as the Back key in onKeyDown, so both exits report
                    // RESULT_OK to the caller.
                    Intent intent = new Intent(PersionalAccountActivity.this, HomeActivity.class);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case R.id.btn_exit:
                    // 点击退出按钮
                    MobclickAgent.onEvent(getBaseContext(), "exit");
                    logout();
                    break;
                case R.id.nickname_relativelayout:
                    // 点击昵称设置按钮
                    startActivity(new Intent(PersionalAccountActivity.this, NickNameActivity.class));
                    break;
                case R.id.avatar_relativelayout:
                    // 点击头像
                    startActivity(new Intent(PersionalAccountActivity.this, AvatarActivity.class));
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_persional_center_item;
    }

    public void initDafault(View root) {
        // appPrefs has to be read first because it supplies the name of the user's own preferences
        // file.
        appPrefs = getSharedPreferences("preferences", MODE_PRIVATE); // 默认参数
        userPrefs = getSharedPreferences(appPrefs.getString("chivalrous_num", ""), MODE_PRIVATE); // 用户参数
    }

    public void initTopBar(View root) {
        titleLeftButton = (ImageButton) root.findViewById(R.id.title_left);
        titleText = (TextView) root.findViewById(R.id.title_center);
        titleRightButton = (ImageButton) root.findViewById(R.id.title_right);
//        显示和隐藏
        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.str_bottom_bar_3);

        titleLeftButton.setOnClickListener(clickListener);
    }

    public void initUiView(View root) {
        exitButton = (Button) root.findViewById(R.id.btn_exit);
        avatarView = (CircleImageView) root.findViewById(R.id.avatar);
        nicknameView = (TextView) root.findViewById(R.id.nickname);
        avatarLayout = (RelativeLayout) root.findViewById(R.id.avatar_relativelayout);
        nicknameLayout = (RelativeLayout) root.findViewById(R.id.nickname_relativelayout);

        avatarLayout.setOnClickListener(clickListener);
        nicknameLayout.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
    }


    @Override
    protected void onCreateView(View root) {
        // Order matters: loadUserInfo needs userPrefs from initDafault and the views from
        // initUiView, while initTopBar only needs clickListener, which is already set as a field.
        initDafault(root);
        initUiView(root);
        initTopBar(root);
        loadUserInfo();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and answered with RESULT_OK instead of the default canceled
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(PersionalAccountActivity.this, HomeActivity.class);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes after returning from NickNameActivity or AvatarActivity, which this screen
        // starts without waiting for a result.
        loadUserInfo();
    }
}
