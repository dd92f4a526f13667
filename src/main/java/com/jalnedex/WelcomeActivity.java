/*
 * Splash screen. initData registers it with SessionManager, loads three preference files, reads
 * the analytics channel from manifest metadata and resets lock-related flags in AppConstants.
 * checkAuthorize then shows a non-cancelable consent dialog with clickable clause and policy links
 * when the user file lacks "AUTHORIZE"; declining leads to a refuse dialog that either reopens
 * consent or exits the app. Once consent exists, the logo animation plays, and its end calls
 * navigateNext, which routes by the "frist" flag: the first run clears the user file and opens the
 * guide pager, later runs choose login, fingerprint login or the unlock screen.
 */
package com.jalnedex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasalio.android.utils.ContextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.analytics.MobclickAgent;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.activity.LoginAndRegister.RegisterHuaWeiClauseActivity;
import com.jalnedex.activity.LoginAndRegister.RegisterHuaWeiPolicyActivity;
import com.jalnedex.activity.lock.VerifyLoginLockScreenActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.AppVersionUtil;
import com.jalnedex.util.SessionManager;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends Activity {

    private ImageView welcomeImage;
    private TextView registerClauseView;
    private TextView registerPolicyView;
    private FrameLayout frameBg;
    private RelativeLayout relativeBg;
    /**
     * Global "preferences" file holding the current account number ("chivalrous_num"),
     * "version_code" and "islogin".
     */
    private SharedPreferences preferences; // 创建一个SharedPreferences对象
    /**
     * Per-user file named after the stored account number; it holds "AUTHORIZE", "fingerprint" and
     * "isopenpwd".
     */
    private SharedPreferences preferencesUser; // 创建一个SharedPreferences对象
    /**
     * The "viewpager" file, whose "frist" flag ViewPagerActivity sets when its guide is finished.
     */
    private SharedPreferences preferencesNavigate; // 创建一个SharedPreferences对象
    private Dialog authorizeDialog = null;
    private Dialog refuseDialog = null;
    /**
     * Read from the UMENG_CHANNEL manifest metadata; only the consent dialog's link spans consult
     * it.
     */
    private String channel = null;
    private ApplicationInfo appInfo = null;

    private Animation welcomeAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Must run before checkAuthorize, which reads preferencesUser created here.
        initData();

        registerClauseView = (TextView) findViewById(R.id.register_clause);
        registerPolicyView = (TextView) findViewById(R.id.register_policy);
        welcomeImage = (ImageView) findViewById(R.id.welcome);
        frameBg = (FrameLayout) findViewById(R.id.welcome_frame_bg);
        relativeBg = (RelativeLayout) findViewById(R.id.welcome_relative_bg);

        // 加载图片：Glide
        Glide.with(getBaseContext()).load(R.drawable.ic_welcome).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_welcome)).into(welcomeImage);

        welcomeAnim = AnimationUtils.loadAnimation(this, R.anim.welcome_anim);

        registerPolicyView.setOnClickListener(clauseClickListener);
        registerClauseView.setOnClickListener(clauseClickListener);

        checkAuthorize();
    }

    /**
     * One handler serves both link views and dispatches on the clicked view's id.
     */
    private View.OnClickListener clauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.register_clause:
                    startActivity(new Intent(getBaseContext(), RegisterHuaWeiClauseActivity.class));
                    break;
                case R.id.register_policy:
                    startActivity(new Intent(getBaseContext(), RegisterHuaWeiPolicyActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the activity from SessionManager, pairing with addActivity in initData.
        SessionManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private void navigateNext() {
        Intent intent;
        // "frist" true means the guide has been completed, so routing depends on the saved login
        // state instead.
        if (preferencesNavigate.getBoolean("frist", false)) {
            boolean isOpenPwd = preferencesUser.getBoolean("isopenpwd", false);
            // 判断是否有登陆记录
            if (!preferencesUser.contains("chivalrous_num")) {
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("login", 1);
            } else {
                // 判断是否开启指纹
                if (preferencesUser.getBoolean("fingerprint", false)) {
                    // 跳转到指纹登录页面
                    intent = new Intent(this, LoginActivity.class).putExtra("isFinger", true);
                } else {
                    // 判断是否有设置密码
                    if (isOpenPwd) {
                        // 跳转到解锁页面
                        intent = new Intent(this, VerifyLoginLockScreenActivity.class);
                    } else {
                        if (preferences.contains("islogin") && preferences.getBoolean("islogin", false)) {
                            intent = new Intent(this, LoginActivity.class);
                        } else {
                            intent = new Intent(this, LoginActivity.class);
                        }
                        // Both branches above end on LoginActivity, and either way it opens with
                        // login=1.
                        intent.putExtra("login", 1);
                    }
                }
            }
        } else {
            // Raises the stored version code to the current one when it is lower; for example, an
            // absent value reads 0, and a current code of 12 is then written. parseInt throws if
            // the version string is not numeric.
            if (preferences.getInt("version_code", 0) < Integer.parseInt(AppVersionUtil.getVersionCode(getBaseContext()))) {
                preferences.edit().putInt("version_code", Integer.parseInt(AppVersionUtil.getVersionCode(getBaseContext()))).apply();
            }
            // On this branch the user preference file is wiped with a synchronous commit before
            // the boot pages open; the "AUTHORIZE" flag is kept so the consent dialog does not
            // show again next launch.
            preferencesUser.edit().clear().putBoolean("AUTHORIZE", preferencesUser.getBoolean("AUTHORIZE", false)).commit();
            intent = new Intent(this, ViewPagerActivity.class);
        }
        // Finishing after starting the next screen keeps the splash off the back stack.
        startActivity(intent);
        finish();
    }

    public void initData() {
        SessionManager.getInstance().addActivity(this);
        MobclickAgent.onEvent(getBaseContext(), "openapp");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The user file's name is the current account number from the global file.
        preferencesUser = getSharedPreferences(preferences.getString("chivalrous_num", null), Context.MODE_PRIVATE);
        preferencesNavigate = getSharedPreferences("viewpager", Context.MODE_PRIVATE);

        try {
            appInfo = ContextUtils.getContext().getPackageManager().getApplicationInfo(ContextUtils.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // If the package lookup fails, the exception is only printed and channel stays null.
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Clears the global background and lock flags and the pause time on each creation of this
        // screen; onResume clears the first two again.
        AppConstants.isBackground = false;
        AppConstants.isLockShown = false;
        AppConstants.pauseTime = 0L;
    }

    public void checkAuthorize() {
        // Consent not yet recorded for this user file shows the dialog; otherwise the animation
        // starts directly.
        if (!preferencesUser.getBoolean("AUTHORIZE", false)) {
            showAuthorizeDialog();
        } else {
            welcomeImage.startAnimation(welcomeAnim);
            // Navigation happens only when this listener sees the animation end.
            welcomeAnim.setAnimationListener(animationListener);
        }
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The only call to navigateNext, so routing always waits for the full welcome
            // animation.
            navigateNext();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public void showAuthorizeDialog() {
        String messageText = getString(R.string.ysx_ui_authorize_dialog_message);
        SpannableString clauseText = new SpannableString(getString(R.string.ysx_ui_authorize_dialog_message_clause));
        // The clickable range is characters 1 to 4 (the end index 5 is exclusive), so the clause
        // string must be at least 5 characters long or setSpan throws.
        clauseText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!channel.isEmpty() && channel.equals("huawei")) {
                    startActivity(new Intent(getBaseContext(), RegisterHuaWeiClauseActivity.class));
                } else {
                    startActivity(new Intent(getBaseContext(), RegisterHuaWeiClauseActivity.class));
                }
            }
        }, 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString policyText = new SpannableString(getString(R.string.ysx_ui_authorize_dialog_message_policy));
        // Covers characters 2 to 5 of the policy string, which therefore needs at least 6
        // characters.
        policyText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!channel.isEmpty() && channel.equals("huawei")) {
                    startActivity(new Intent(getBaseContext(), RegisterHuaWeiPolicyActivity.class));
                } else {
                    startActivity(new Intent(getBaseContext(), RegisterHuaWeiPolicyActivity.class));
                }
            }
        }, 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        LayoutInflater inflater = LayoutInflater.from(WelcomeActivity.this);
        View view = inflater.inflate(R.layout.dialog_activity_notify, null);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
        Button dialog_ok = (Button) view.findViewById(R.id.dialog_btn_ok);
        Button dialog_cancal = (Button) view.findViewById(R.id.dialog_btn_cancal);
        dialog_title.setText(getString(R.string.ysx_ui_message_tip));
        dialog_message.setText(messageText);
        // The spans travel with the appended SpannableStrings, so only the clause and policy parts
        // become clickable.
        dialog_message.append(clauseText);
        dialog_message.append(policyText);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        dialog_message.setMovementMethod(LinkMovementMethod.getInstance());
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != authorizeDialog) authorizeDialog.dismiss();
                // Written asynchronously to the user file; navigateNext's clear on the first run
                // keeps this flag, so consent is asked only once per file.
                preferencesUser.edit().putBoolean("AUTHORIZE", true).apply();
                welcomeImage.startAnimation(welcomeAnim);
                welcomeAnim.setAnimationListener(animationListener);
            }
        });
        dialog_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != authorizeDialog) authorizeDialog.dismiss();
                showRefuseDialog();
            }
        });

        authorizeDialog = new Dialog(WelcomeActivity.this, R.style.fingerprint_background_dialog);
        authorizeDialog.setContentView(view);
        // Not cancelable, so Back or an outside tap cannot dismiss it; the user must pick one of
        // the two buttons.
        authorizeDialog.setCancelable(false);
        authorizeDialog.show();
    }

    public void showRefuseDialog() {
        LayoutInflater inflater = LayoutInflater.from(WelcomeActivity.this);
        View view = inflater.inflate(R.layout.dialog_activity_notify, null);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
        Button dialog_ok = (Button) view.findViewById(R.id.dialog_btn_ok);
        Button dialog_cancal = (Button) view.findViewById(R.id.dialog_btn_cancal);
        dialog_title.setText(getString(R.string.ysx_ui_refuseauthorize_dialog_title));
        dialog_message.setText(getString(R.string.ysx_ui_refuseauthorize_dialog_message));
        dialog_cancal.setText(getString(R.string.exit));
        dialog_ok.setText(getString(R.string.ysx_ui_next));
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != refuseDialog) refuseDialog.dismiss();

                // Each return builds a new consent dialog and replaces the authorizeDialog field.
                showAuthorizeDialog();
            }
        });
        dialog_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != refuseDialog) refuseDialog.dismiss();

                // Refusing twice, first in the consent dialog and then here, exits the app through
                // SessionManager.
                SessionManager.getInstance().exitApp();
            }
        });

        refuseDialog = new Dialog(WelcomeActivity.this, R.style.fingerprint_background_dialog);
        refuseDialog.setContentView(view);
        refuseDialog.setCancelable(false);
        refuseDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again on each resume, not only on creation, so the flags are reset whenever the
        // splash is visible.
        AppConstants.isBackground = false;
        AppConstants.isLockShown = false;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
