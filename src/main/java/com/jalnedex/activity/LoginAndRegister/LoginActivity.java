/*
 * Runs the sign-in screen, which supports password login, WeChat or QQ login, optional fingerprint
 * unlock and a chain of password-recovery lookups. Listeners attached in initViews turn clicks,
 * focus changes, typing and keyboard events into calls to login, checkUsernameForLogin,
 * forgetPassword or loginWithThirdParty. Each of these starts a request object whose callback
 * either updates the views directly or posts a message to the shared handler, and the handler's
 * message 1 is the common exit after a successful login. onCreate must run readIntentExtras,
 * initData, initViews and fillUserInfo in that order, because each step uses preferences, helpers
 * or views set up by the one before.
 */
package com.jalnedex.activity.LoginAndRegister;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.drasalio.android.activity.HomeActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.fingerprint.FingerprintDialog;
import com.jalnedex.fingerprint.FingerprintHelper;
import com.jalnedex.fingerprint.FingerprintLockDialog;
import com.jalnedex.activity.LoginAndRegister.thirdparty.LoginResultListener;
import com.jalnedex.activity.LoginAndRegister.thirdparty.ThirdPartyLoginHelper;
import com.jalnedex.activity.forgetpwd.ForgetPwdPhoneActivity;
import com.jalnedex.activity.forgetpwd.VerifyProtectPwdActivity;
import com.jalnedex.activity.lock.VerifyLoginLockScreenActivity;
import com.jalnedex.activity.lock.util.GestureLockUtil;
import com.jalnedex.api.AccountListRequest;
import com.jalnedex.api.ForgetPasswordRequest;
import com.jalnedex.api.FunctionClickRequest;
import com.jalnedex.api.GestureLockRequest;
import com.jalnedex.api.LoginRequest2;
import com.jalnedex.api.PhoneQueryRequest;
import com.jalnedex.api.SecurityQuestionsRequest;
import com.jalnedex.api.ThirdPartyLoginApi;
import com.jalnedex.adapter.TextListAdapter;
import com.jalnedex.backup.db.DBHelper;
import com.jalnedex.bean.StringPair;
import com.jalnedex.common.AppConstants;
import com.jalnedex.callback.FeedbackCallback;
import com.jalnedex.callback.FileListCallback;
import com.jalnedex.callback.LoginCallback;
import com.jalnedex.callback.MoveCallback;
import com.jalnedex.callback.SecurityCallback;
import com.jalnedex.util.AppVersionUtil;
import com.jalnedex.util.DeviceIdUtil;
import com.jalnedex.util.DoubleBackExitHelper;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.SessionManager;
import com.jalnedex.view.KeyBoardLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import permissions.dispatcher.PermissionRequest;

/**
 *  登录界面
 *
 */
public class LoginActivity extends Activity {
    private static String TAG = "LoginActivity";

    private ImageView usernameClearIcon;
    /**
     * Captured by usernameWatcher before each edit. It is first set when fillUserInfo calls
     * setText, because the watcher is already attached by then.
     */
    private CharSequence lastUsernameText;
    /**
     * Set by passwordWatcher on each change; the show-password toggle reads its length to put the
     * cursor back at the end.
     */
    private CharSequence lastPasswordText;
    /**
     * Filled by findPasswordByEmail's success callback just before message 2 is posted, and read
     * by the handler to build the dialog text.
     */
    private String boundEmail;
    private String emailBindType;
    /**
     * Written by findPasswordByEmail's failure callback and shown by the handler on message -2.
     */
    private String errorMessage;
    /**
     * One loading dialog shared by the phone, security-question and email recovery steps.
     * Whichever step ends the chain dismisses it.
     */
    private Dialog findPwdDialog;
    private ScrollView scrollView;
    private KeyBoardLayout keyBoardLayout;
    private CheckBox showPasswordCheckBox;
    /**
     * Read from the "login" extra, default 0. After a successful login the handler uses it to
     * choose which per-user preference keys and gesture lock state to reset.
     */
    private int loginType;
    /**
     * Read from the "current" extra. A value of 1 suppresses the jump to HomeActivity after a
     * fingerprint login, and also after a password login unless the account has changed.
     */
    private int currentMode;
    private String intentAction;
    private boolean fromFingerprint;
    /**
     * Account value read from userPrefs at the start of login(). Message 1 compares it with the
     * value stored after login to decide whether to open HomeActivity.
     */
    private String lastAccount;
    private Dialog loadingDialog;
    private PopupWindow accountPopup;
    private FingerprintHelper fingerprintHelper;
    private FingerprintDialog fingerprintAuth;
    private Dialog fingerprintDialog; // 指纹
    private Context context;
    private TextView clauseText; // 注册服务条款
    private TextView policyText; // 注册隐私政策
    private LinearLayout accountLayout; //下拉账号框
    private EditText usernameEdit; // 用户名框
    private EditText passwordEdit; // 密码框
    private TextView forgetPwdText; // 忘记密码
    private TextView errorText;  // 错误提示信息
    private TextView versionText; // 当前版本号
    private Button loginButton;
    private Button registerButton;
    private ImageView qqLoginIcon;
    private ImageView wechatLoginIcon;
    private String username;
    private String password;
    private SharedPreferences prefs;
    private SharedPreferences sysConfigPrefs;
    private SharedPreferences userPrefs;
    private ImageView passwordClearIcon;
    /**
     * True while a WeChat or QQ authorization is in progress, so that onResume does not start
     * fingerprint listening when control returns from the other app.
     */
    private boolean thirdPartyLoggingIn = false;
    /**
     * Candidate accounts from the latest account lookup. login() uses the single entry instead of
     * the typed text when exactly one is present.
     */
    public ArrayList<StringPair> accounts = new ArrayList<>();
    /**
     * True after the forgot-password link is tapped and false after a login-time lookup. It
     * decides whether choosing an account from the popup starts recovery or moves focus to the
     * password field.
     */
    private boolean forgetPwdMode = false;

    /**
     * Routes results from the request callbacks onto the main thread: 1 = login succeeded, 55 =
     * hide the loading dialog, -2 = show errorMessage, 2 = show the recovery-email dialog. Other
     * values are ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    AppConstants.sessionFlag = false;
                    AppConstants.sessionExtraFlag = false;

                    new FunctionClickRequest(LoginActivity.this).reportFunctionClick("11004");

                    Toast.makeText(getBaseContext(), getResources().getString(R.string.login_success),Toast.LENGTH_LONG).show();
                    MobclickAgent.onEvent(getBaseContext(), "relogin");
                    // The per-user preferences are opened again at message time, using the account
                    // key now stored in prefs. Because of this, the comparison below sees the
                    // value as it stands after login, not the one captured in lastAccount.
                    SharedPreferences sp = context.getSharedPreferences(prefs.getString("chivalrous_num", ""), Context.MODE_PRIVATE);
                    // loginType 1 sets "dailognum" to 1 only when it is still 0. Type 2 removes
                    // "isopenpwd" and turns the gesture lock off. Type 3 does both, and writes
                    // "dailognum" in the same edit.
                    if(loginType == 1 && sp.getInt("dailognum", 0)==0){
                        sp.edit().putInt("dailognum", 1).apply();
                    }else if(loginType == 2){
                        sp.edit().remove("isopenpwd").apply();

                        //清除手势锁
                        GestureLockUtil.clearPattern(getBaseContext());
                        GestureLockUtil.setLockEnabled(getBaseContext(), false);

                    }else if(loginType == 3){
                        sp.edit().remove("isopenpwd").putInt("dailognum", 1).apply();

                        //清除手势锁
                        GestureLockUtil.clearPattern(getBaseContext());
                        GestureLockUtil.setLockEnabled(getBaseContext(), false);
                    }
                    // A caller that started this screen with action "intent_auth" only gets
                    // RESULT_OK back. HomeActivity is not opened in that case.
                    if(intentAction != null && intentAction.equals("intent_auth")){
                        setResult(RESULT_OK);
                    }else{
                        Intent it;
                        // With mode 1, HomeActivity starts only when a previous account was
                        // recorded and differs from the stored one. For example, lastAccount "a1"
                        // and stored "a2" clears the session and opens home, while equal values
                        // just finish back to the caller.
                        if(currentMode == 1){
                            if(lastAccount != null && !lastAccount.equals(sp.getString("chivalrous_num", null))){
                                SessionManager.getInstance().clearSession();
                                it = new Intent(context, HomeActivity.class);
                                startActivity(it);
                            }
                        }else{
                            SessionManager.getInstance().clearSession();
                            it = new Intent(context, HomeActivity.class);
                            startActivity(it);
                        }
                    }
                    finish();
                    break;
                case 55:
                    dismissLoading();
                    break;
                case -2:
                    Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    MobclickAgent.onEvent(getBaseContext(), "forgetpwd");
                    View view = LayoutInflater.from(context).inflate(R.layout.forgetdialog, null);
                    TextView textView = (TextView) view.findViewById(R.id.forgetdialog_text);
                    // Only "bind" and "user_name" fill in the text with boundEmail. Any other type
                    // leaves the layout's own text in the dialog.
                    if(emailBindType.equals("bind")){
                        textView.setText(String.format(getResources().getString(R.string.forgetpwd_bind_email), boundEmail));
                    }else if(emailBindType.equals("user_name")){
                        textView.setText(String.format(getResources().getString(R.string.forgetpwd_register_email), boundEmail));
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setView(view);
                    // Both buttons pass a null listener, so either one simply closes the dialog.
                    alertDialog.setPositiveButton(getResources().getString(R.string.confirm), null).setNegativeButton(getResources().getString(R.string.cancel), null).create().show();
                    break;
            }
        }
    };

    private KeyBoardLayout.KeyboardStateListener keyboardListener = new KeyBoardLayout.KeyboardStateListener() {
        @Override
        public void onKeyboardStateChanged(int state) {
            // -3: 键盘弹出
            if (state == -3) {
                scrollToInput();
            }
        }
    };

    /**
     * Back presses are handed to this helper from onKeyDown instead of closing the screen
     * directly.
     */
    DoubleBackExitHelper backKeyHandler = new DoubleBackExitHelper(this);

    private CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.login_userpwd_eye:
                    if(isChecked){
                        // Changing the input type moves the cursor, so it is put back at the end
                        // using the length of the last recorded password text.
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }else{
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    passwordEdit.setSelection(lastPasswordText.length());
                    break;
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                // Focusing or leaving the username field clears any earlier lookup error.
                case R.id.login_username:
                    errorText.setText(null);
                    if(hasFocus) {
                        scrollToInput();
                    }
                    break;
                case R.id.login_userpwd:
                    // Moving into the password field with a non-empty username triggers the
                    // account lookup. That lookup can enable or disable the login button and may
                    // open the account chooser.
                    if(hasFocus) {
                        if(usernameEdit.getText().toString().length() > 0){
                            checkUsernameForLogin();
                        }
                    }
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The IME "done" key on the password field starts a login. Returning false still lets
            // the default editor action run.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login();
            }
            return false;
        }
    };

    private TextWatcher usernameWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon follows the length of the sequence captured in beforeTextChanged.
            // GONE is used here, while the clear buttons use INVISIBLE when clicked.
            usernameClearIcon.setVisibility(lastUsernameText.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastUsernameText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon and the show-password checkbox share one visibility, so both are
            // hidden when the field is empty.
            int visibility = lastPasswordText.length() > 0 ? View.VISIBLE : View.GONE;
            passwordClearIcon.setVisibility(visibility);
            showPasswordCheckBox.setVisibility(visibility);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastPasswordText = s;
        }
    };

    public AdapterView.OnItemClickListener accountItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(accountPopup != null){
                accountPopup.dismiss();
            }
            // The chosen account's first value is copied into the username field. In recovery mode
            // the phone lookup starts immediately; otherwise focus and the keyboard move to the
            // password field.
            usernameEdit.setText(accounts.get(position).first);
            if(forgetPwdMode){
                findPasswordByPhone();
            }else{
                scrollToInput();
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();
                showSoftInput(passwordEdit);
            }
        }
    };

    /**
     * Button callbacks of the fingerprint dialog. All of them stop the sensor. The right button
     * also switches to the lock-screen verification activity, but only when "isopenpwd" is true
     * for this user.
     */
    public FingerprintDialog.Callback fingerprintListener = new FingerprintDialog.Callback() {
        @Override
        public void onCancel() {
            fingerprintHelper.stopListening();
        }

        @Override
        public void onLeftClick() {
            fingerprintHelper.stopListening();
        }

        @Override
        public void onRightClick() {
            fingerprintHelper.stopListening();
            boolean isopenpwd = userPrefs.getBoolean("isopenpwd", false);
            if (isopenpwd) {
                Intent intent = new Intent(LoginActivity.this, VerifyLoginLockScreenActivity.class);
                intent.putExtra("current", currentMode);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * 指纹解锁回调
     */
    public FingerprintHelper.FingerprintCallback fingerprintCallback = new FingerprintHelper.FingerprintCallback() {
        @Override
        public void onStart() {
            // A new dialog is created each time listening starts and is kept in fingerprintDialog.
            fingerprintDialog = fingerprintAuth.createDialog(getString(R.string.ysx_ui_verify_fingerprint_open_message));
            fingerprintDialog.show();
        }

        @Override
        public void onError(int errMsgId, CharSequence errString) {
            // A cancelled scan just closes the dialog without a message. A lockout closes it and
            // shows the system text, and any other error shows the text while leaving the dialog
            // open.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                fingerprintAuth.dismiss();
            } else {
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    fingerprintAuth.dismiss();
                }
                Toast.makeText(LoginActivity.this, errString.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(FingerprintManagerCompat.AuthenticationResult result) {
            // Fingerprint success skips the server login. It marks "islogin" with a synchronous
            // commit, reports the device, and only opens HomeActivity when currentMode is not 1.
            Toast.makeText(context, getString(R.string.ysx_ui_verify_fingerprint_success), Toast.LENGTH_SHORT).show();
            fingerprintAuth.dismiss();
            // 记录此次登录成功
            prefs.edit().putBoolean("islogin", true).commit();
            // 发送部分信息到服务器
            uploadDeviceInfo();
            AppConstants.sessionFlag = false;
            AppConstants.sessionExtraFlag = false;
            if (currentMode != 1) {
                SessionManager.getInstance().clearSession();
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), HomeActivity.class);
                startActivity(intent);
            }
            finish();
        }

        @Override
        public void onStop() {
            fingerprintAuth.dismiss();
        }

        @Override
        public void onHelp(int helpMsgId, CharSequence helpString) {
            Toast.makeText(LoginActivity.this, helpString.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure() {
            // Each failed match refreshes the dialog's alternate-login text from "isopenpwd" and
            // plays the error animation. The dialog stays open for another try.
            boolean isopenpwd = userPrefs.getBoolean("isopenpwd", false);
            fingerprintAuth.updateLoginModeText(isopenpwd);
            fingerprintAuth.showErrorAnimation();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          switch (v.getId()) {
              case R.id.loginpwd_clear:
                  // Emptying the field runs passwordWatcher, which also hides the icon and the
                  // checkbox. Setting INVISIBLE here is applied immediately after.
                  passwordEdit.setText("");
                  passwordClearIcon.setVisibility(View.INVISIBLE);
                  break;
              case R.id.username_clear:
                  // Clearing the username moves focus back from the password field to the username
                  // field.
                  usernameEdit.setText("");
                  passwordEdit.clearFocus();
                  usernameEdit.setFocusable(true);
                  usernameEdit.requestFocus();
                  usernameClearIcon.setVisibility(View.INVISIBLE);
                  break;
              case R.id.login_forgetpwd:
                  forgetPassword();
                  break;
              case R.id.login_register:
                  new FunctionClickRequest(LoginActivity.this).reportFunctionClick("11000");
                  Intent it = new Intent(context, RegisterNewActivity.class);
                  startActivity(it);
                  break;
              case R.id.login_button:
                  login();
                  break;
              case R.id.btn_wechat_login:
                  // WeChat login goes ahead only when ShareSDK returns the WeChat platform and
                  // reports a usable client. QQ is started without this check.
                  Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
                  if (!"Wechat".equals(wechatPlatform.getName()) || !wechatPlatform.isClientValid()) {
                      Toast.makeText(context, getString(R.string.ssdk_wechat_client_inavailable), Toast.LENGTH_LONG).show();
                      return;
                  }
                  loginWithThirdParty(wechatPlatform.getName());
                  break;
              case R.id.btn_qq_login:
                  Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                  loginWithThirdParty(qqPlatform.getName());
                  break;
              case R.id.login_clause:
                  startActivity(new Intent(getBaseContext(), RegisterHuaWeiClauseActivity.class));
                  break;
              case R.id.login_policy:
                  startActivity(new Intent(getBaseContext(), RegisterHuaWeiPolicyActivity.class));
                  break;
          }
      }
    };

    /**
     * Copies the launch intent's action and extras into fields. Missing extras become 0 or false.
     */
    private void readIntentExtras(Intent intent){
        intentAction = intent.getAction();
        loginType = intent.getIntExtra("login",0);
        currentMode = intent.getIntExtra("current", 0);
        fromFingerprint = intent.getBooleanExtra("isFinger", false);
    }

    /**
     * Shows the loading dialog, then asks ShareSDK to authorize the chosen platform. On a result,
     * the platform's user id is sent to the server with an open-id type of "3" for WeChat, "4" for
     * QQ or "0" otherwise. Server success sends message 1, the same exit used by password login.
     */
    private void loginWithThirdParty(String platformName) {
        thirdPartyLoggingIn = true;
        showLoading(getString(R.string.ysx_logging_in));
        ThirdPartyLoginHelper helper = new ThirdPartyLoginHelper(this);
        helper.setPlatformName(platformName);
        helper.setListener(new LoginResultListener() {
            @Override
            public boolean onLoginResult(String platformName, HashMap<String, Object> res) {
                thirdPartyLoggingIn = false;
                Platform plat = ShareSDK.getPlatform(platformName);
                String openIdUserType;
                switch (platformName) {
                    case "Wechat":
                        openIdUserType = "3";
                        break;
                    case "QQ":
                        openIdUserType = "4";
                        break;
                    default:
                        openIdUserType = "0";
                }
                String platformNickname = null;
                // The nickname is optional; without it, null is passed to the server.
                if (res.containsKey("nickname"))
                    platformNickname = (String) res.get("nickname");
                String deviceToken = DeviceIdUtil.getPhoneToken();
                // The device token is stored with a synchronous commit before the request is sent,
                // as login() also does.
                sysConfigPrefs.edit().putString("phonetoken", deviceToken).commit();
                ThirdPartyLoginApi api = new ThirdPartyLoginApi(LoginActivity.this);
                api.thirdPartyLogin(plat.getDb().getUserId(), deviceToken, openIdUserType,
                        platformNickname, getString(R.string.ysx_logging_in));
                api.setListener(new FeedbackCallback() {
                    @Override
                    public void onSuccess() {
                        dismissLoading();
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(String reason) {
                        dismissLoading();
                        Toast.makeText(getBaseContext(), reason, Toast.LENGTH_LONG).show();
                    }
                });
                return true;
            }
        });
        helper.authorize(this);
    }

    /**
     * From KitKat on, the status bar is made translucent and the placeholder bar row, if the
     * layout has one, is made visible with a height of 0.
     */
    private void adjustStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout hideLayout = (LinearLayout) findViewById(R.id.ll_bar);
            if (hideLayout != null) {
                hideLayout.setVisibility(View.VISIBLE);
                getStatusBarHeight();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hideLayout.getLayoutParams();
                layoutParams.height = 0;
                hideLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Reads the platform's internal status_bar_height dimension id by reflection and converts it
     * to pixels. Any failure along the way is printed and 0 is returned.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(dimens).toString());
            result = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posted rather than run directly so it takes effect after the pending layout pass. The form
     * scrolls to one third of the scroll view's height; for example, a height of 900 gives a
     * scroll position of 300.
     */
    private void scrollToInput() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Scroll the input to a particular place
                scrollView.scrollTo(0, scrollView.getHeight() / 3);
            }
        });
    }

    /**
     * Must run before initViews, which attaches fingerprintCallback to the helper created here.
     * Setting DBHelper.instance to null drops the static database helper, and the activity is
     * registered with SessionManager until onDestroy removes it.
     */
    public void initData() {
        DBHelper.instance = null;
        SessionManager.getInstance().addActivity(this);
        prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        sysConfigPrefs = getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
        // The per-user preference file is named after the account value saved in "preferences",
        // with an empty name as the default.
        userPrefs = getSharedPreferences(prefs.getString("chivalrous_num", ""), Context.MODE_PRIVATE);

        // 获取指纹实例
        fingerprintHelper = FingerprintHelper.getInstance(getBaseContext());
        fingerprintAuth = new FingerprintDialog(this);
        fingerprintAuth.setCallback(fingerprintListener);

        adjustStatusBar();
        PermissionHelper.requestPermissions(this);
    }

    /**
     * Shows the accounts in a focusable popup; choosing one is handled by accountItemListener.
     * During login, not recovery, the form is first scrolled to the top.
     */
    public void showAccountPopup(View anchor, ArrayList<StringPair> items){
        if(!forgetPwdMode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Scroll the input to a particular place
                    scrollView.scrollTo(0, 0);
                }
            });
        }
        accounts = items;
        View contentView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.pop_account_list,null);
        ListView listView = (ListView)contentView.findViewById(R.id.account_listview);
        TextListAdapter accountAdapter = new TextListAdapter(this);
        accountAdapter.setItems(items);
        listView.setAdapter(accountAdapter);
        listView.setOnItemClickListener(accountItemListener);
        accountPopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setTouchable(true);
        accountPopup.setOutsideTouchable(true);

        // The popup is centred in the window and shifted down by two thirds of the anchor's
        // height. For a 120 px anchor the offset is 120 - 40 = 80.
        accountPopup.showAtLocation(anchor, Gravity.CENTER, 0, anchor.getHeight()-(anchor.getHeight()/3) );
    }

    /**
     * The dialog is created once and reused, so the title from the first call stays on every later
     * show. The keyboard is hidden first.
     */
    public void showLoading(String title){
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogUtil.createMessageDialog(this, title);
        }
        hideSoftInput();
        loadingDialog.show();
    }

    /**
     * Used when the lookup finds exactly one account: that list is stored for login() and focus
     * moves to the password field without showing a popup.
     */
    public void showAccounts(ArrayList<StringPair> items){
        accounts = items;
        scrollToInput();
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();
    }

    /**
     * Explains the phone-state and storage permission request. The buttons either continue the
     * pending request or cancel it.
     */
    void showRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
            .setMessage(getString(R.string.ysx_ui_permission_title, getString(R.string.ysx_ui_permission_read_phone_state) + "，" + getString(R.string.ysx_ui_permission_read_external_storage)))
            .setPositiveButton(getString(R.string.ysx_ui_allow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.proceed();
                }
            })
            .setNegativeButton(getString(R.string.ysx_ui_refuse), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.cancel();
                }
            })
            .show();
    }

    /**
     * Looks up every view and attaches the shared listeners. The fingerprint callback is set last,
     * which needs fingerprintHelper from initData.
     */
    public void initViews() {
        clauseText =(TextView)findViewById(R.id.login_clause);
        policyText =(TextView)findViewById(R.id.login_policy);
        accountLayout = (LinearLayout)findViewById(R.id.ll_account);
        usernameEdit = (EditText) findViewById(R.id.login_username);
        passwordEdit = (EditText) findViewById(R.id.login_userpwd);
        forgetPwdText = (TextView) findViewById(R.id.login_forgetpwd);
        versionText = (TextView) findViewById(R.id.tv_version_text);
        registerButton = (Button) findViewById(R.id.login_register);
        loginButton = (Button) findViewById(R.id.login_button);
        passwordClearIcon =(ImageView)findViewById(R.id.loginpwd_clear);
        usernameClearIcon =(ImageView)findViewById(R.id.username_clear);
        errorText = (TextView)findViewById(R.id.login_error_text);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        keyBoardLayout = (KeyBoardLayout) findViewById(R.id.keyboard);
        keyBoardLayout.setOnkbdStateListener(keyboardListener);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.login_userpwd_eye);
        qqLoginIcon = (ImageView) findViewById(R.id.btn_qq_login);
        wechatLoginIcon = (ImageView) findViewById(R.id.btn_wechat_login);
        showPasswordCheckBox.setOnCheckedChangeListener(showPasswordListener);
        usernameEdit.addTextChangedListener(usernameWatcher);
        usernameEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnEditorActionListener(editorActionListener);
        passwordClearIcon.setOnClickListener(clickListener);
        usernameClearIcon.setOnClickListener(clickListener);
        forgetPwdText.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        qqLoginIcon.setOnClickListener(clickListener);
        wechatLoginIcon.setOnClickListener(clickListener);
        policyText.setOnClickListener(clickListener);
        clauseText.setOnClickListener(clickListener);
        // 设置指纹回调
        fingerprintHelper.setCallback(fingerprintCallback);
    }

    /**
     * Fills in the version label, styles the forgot-password link, and pre-fills the last saved
     * account. setText here runs usernameWatcher, so lastUsernameText gets its first value.
     */
    public void fillUserInfo() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText(getResources().getString(R.string.ysx_version, packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        forgetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // ARGB colour: white at about half opacity.
        forgetPwdText.setTextColor(0x7fffffff);

        usernameEdit.setText(prefs.getString("chivalrous_num", null));
        usernameEdit.setSelection(usernameEdit.length());
        if (usernameEdit.getText().length() > 0) {
            usernameClearIcon.setVisibility(View.VISIBLE);
        } else {
            usernameClearIcon.setVisibility(View.INVISIBLE);
        }

        hideSoftInput();
    }

    /**
     * Starts password recovery for the typed account. The lookup result decides the next step:
     * several accounts open the chooser, one account goes straight to the phone lookup, and an
     * empty list does nothing. The full-width at sign is replaced with an ASCII one before the
     * request.
     */
    public void forgetPassword() {
        forgetPwdMode = true;
        hideSoftInput();
        username = usernameEdit.getText().toString().trim();
        errorText.setText(null);
        if (username.length() > 0) {
            AccountListRequest request = new AccountListRequest(this);
            request.fetchAccounts(usernameEdit.getText().toString().replace("＠","@"));
            request.setCallback(new FileListCallback() {
                @Override
                public void onFailure(String err) {
                    errorText.setText(err);
                }

                @Override
                public void onSuccess(String nodata, ArrayList<StringPair> items) {
                    if(items.size() > 1){
                        showAccountPopup(accountLayout,items);
                    }else if(items.size() == 1){
                        username = items.get(0).first;
                        findPasswordByPhone();
                    }
                }
            });
        } else {
            Toast.makeText(getBaseContext(), R.string.ysx_enter_account, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second recovery step, asking the server for the user's security questions. The listed server
     * texts fall through to the email step. Any other error closes the recovery dialog and shows
     * the text, and success opens the question screen with all three questions.
     */
    public void verifySecurityQuestions(){
        SecurityQuestionsRequest request = new SecurityQuestionsRequest(this);
        request.requestQuestionsOnly(username);
        request.setCallback(new SecurityCallback() {
            @Override
            public void onFailure(String err) {
                switch(err){
                    case "密保问题未设置":
                    case "EE_NO_LOGIN":
                    case "用户不存在":
                        findPasswordByEmail();
                        break;
                    default:
                        findPwdDialog.dismiss();
                        Toast.makeText(getBaseContext(), err, Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onSuccess(String firstQuestion, String secondQuestion, String thirdQuestion) {
                findPwdDialog.dismiss();
                Intent protectIntent = new Intent(getBaseContext(), VerifyProtectPwdActivity.class);
                protectIntent.putExtra("username", username);
                protectIntent.putExtra("question1", firstQuestion);
                protectIntent.putExtra("question2", secondQuestion);
                protectIntent.putExtra("question3", thirdQuestion);
                startActivity(protectIntent);
            }
        });
    }

    /**
     * First recovery step. It shows findPwdDialog, which stays open through the later steps. The
     * two listed texts in onSuccess move on to security questions and other success texts are
     * shown as a toast, while onFailure carries a phone value and opens the phone reset screen
     * with it.
     */
    public void findPasswordByPhone(){
        findPwdDialog = LoadingDialogUtil.createMessageDialog(LoginActivity.this, getString(R.string.ysx_finding_password));
        findPwdDialog.show();
        PhoneQueryRequest phoneQueryRequest = new PhoneQueryRequest(this);
        phoneQueryRequest.queryPhoneDefault(username);
        phoneQueryRequest.setCallback(new MoveCallback() {
            @Override
            public void onSuccess(String phoneNumber) {
                switch (phoneNumber){
                    case "不存在绑定的手机号":
                    case "用户不存在":
                        verifySecurityQuestions();
                        break;
                    default:
                        findPwdDialog.dismiss();
                        Toast.makeText(getBaseContext(), phoneNumber, Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailure(String phone) {
                findPwdDialog.dismiss();
                Intent pwdByPhone = new Intent(getBaseContext(), ForgetPwdPhoneActivity.class);
                pwdByPhone.putExtra("username", username);
                pwdByPhone.putExtra("phone", phone);
                startActivity(pwdByPhone);
            }
        });
    }

    /**
     * Last recovery step. The result goes to the handler as message 2 (email dialog) or -2 (error
     * toast), and findPwdDialog is closed first either way.
     */
    public void findPasswordByEmail(){
        ForgetPasswordRequest request = new ForgetPasswordRequest(this);
        request.requestPasswordReset(username.replace("＠","@"));
        request.setCallback(new LoginCallback() {
            @Override
            public void onFailure(String err) {
                findPwdDialog.dismiss();
                errorMessage = err;
                handler.sendEmptyMessage(-2);
            }

            @Override
            public void onSuccess(String email, String type) {
                findPwdDialog.dismiss();
                boundEmail = email;
                emailBindType = type;
                handler.sendEmptyMessage(2);
            }
        });
    }

    public void login() {
        // When the lookup left exactly one account, that account's value is used instead of the
        // typed text. For example, typing "abc@x" with one found entry "abc" logs in as "abc".
        // Both values are trimmed.
        username = (accounts.size()==1?accounts.get(0).first.toString():usernameEdit.getText().toString()).trim();
        password = passwordEdit.getText().toString().trim();
        if (username.length() == 0) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.user_no), Toast.LENGTH_LONG).show();
        } else if (password.length() == 0) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.pwd_no), Toast.LENGTH_LONG).show();
        } else {
            hideSoftInput();
            // Recorded before the request so that message 1 can tell whether a different account
            // has just signed in.
            lastAccount = userPrefs.getString("chivalrous_num", null);

            String deviceToken = DeviceIdUtil.getPhoneToken();
            sysConfigPrefs.edit().putString("phonetoken", deviceToken).commit();
            String deviceUniqueId = DeviceIdUtil.getDeviceId(this);
            LoginRequest2 request = new LoginRequest2(this);
            // The full-width at sign is converted to ASCII here, as in the account and email
            // lookups. Success goes to the handler as message 1, and failure reports a click event
            // and shows the error.
            request.login(deviceToken, deviceUniqueId, username.replace("＠","@"), password, getString(R.string.ysx_logging_in));
            request.setCallback(new FeedbackCallback() {
                @Override
                public void onFailure(String err) {
                    new FunctionClickRequest(LoginActivity.this).reportFunctionClick("11005");
                    Toast.makeText(getBaseContext(), err, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess() {
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    /**
     * Setting the window mode to always hidden also keeps the keyboard closed when focus moves.
     * The decor view can be null before the window is built, in which case only the mode is set.
     */
    public void hideSoftInput() {
        View view = getWindow().peekDecorView();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if(view != null){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Login-time account lookup for the typed username. Failure disables the login button and
     * shows the error. Success re-enables it and acts on the count: more than one opens the
     * chooser, one goes to showAccounts, and zero stores the empty list so login() uses the typed
     * text.
     */
    public void checkUsernameForLogin() {
        forgetPwdMode = false;
        AccountListRequest request = new AccountListRequest(this);
        request.fetchAccounts(usernameEdit.getText().toString().replace("＠","@"));
        request.setCallback(new FileListCallback() {
            @Override
            public void onFailure(String err) {
                loginButton.setEnabled(false);
                loginButton.setClickable(false);
                handler.sendEmptyMessage(55);
                errorText.setText(err);
            }

            @Override
            public void onSuccess(String nodata, ArrayList<StringPair> items) {
                handler.sendEmptyMessage(55);
                loginButton.setEnabled(true);
                loginButton.setClickable(true);
                if(items.size() > 1){
                    showAccountPopup(accountLayout,items);
                }else if(items.size() == 1){
                    showAccounts(items);
                }else{
                    accounts = items;
                }
            }
        });
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reports this device's id, token and app version code to the server after a fingerprint
     * login.
     */
    public void uploadDeviceInfo() {
        String softwareVersion = AppVersionUtil.getVersionCode(getBaseContext());
        String deviceToken = DeviceIdUtil.getPhoneToken();
        String deviceUniqueId = DeviceIdUtil.getDeviceId(this);

        GestureLockRequest gestureLockRequest = new GestureLockRequest(this);
        gestureLockRequest.reportLogin(deviceUniqueId, softwareVersion, deviceToken, "1");
    }

    void onPermissionGranted() {}

    /**
     * Called from PermissionHelper when the phone-state and storage permissions are refused.
     */
    void onPermissionDenied() {
        Toast.makeText(
            this,
            getString(R.string.ysx_ui_permissiondenied, getString(R.string.ysx_ui_permission_read_phone_state) + "，" + getString(R.string.ysx_ui_permission_read_external_storage)),
            Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Called from PermissionHelper when the user has chosen not to be asked again.
     */
    void onPermissionNeverAskAgain() {
        Toast.makeText(
            this,
            getString(R.string.ysx_ui_permissionaskagain, getString(R.string.ysx_ui_permission_read_phone_state) + "，" + getString(R.string.ysx_ui_permission_read_external_storage)),
            Toast.LENGTH_SHORT
        ).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.context = this;
        readIntentExtras(getIntent());
        initData();
        initViews();
        fillUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().removeActivity(this);
        // The sensor is stopped here as well as in onPause, so it is released even when the pause
        // step was skipped.
        fingerprintHelper.stopListening();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; every other key goes through the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return backKeyHandler.handleBackKey(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Listening is stopped whenever the screen leaves the foreground. onResume starts it again
        // if the conditions still hold.
        fingerprintHelper.stopListening();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on so PermissionHelper can call onPermissionGranted,
        // onPermissionDenied or onPermissionNeverAskAgain.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConstants.sessionFlag = false;
        AppConstants.sessionExtraFlag = false;
        MobclickAgent.onResume(this);
        // Fingerprint unlock is tried only when the screen was opened with "isFinger" and no
        // third-party authorization is in progress. The user must have "fingerprint" stored as
        // true and the helper must report 0; a report of 4 shows the lock dialog instead.
        if (fromFingerprint && !thirdPartyLoggingIn) {
            if (userPrefs.contains("fingerprint") && userPrefs.getBoolean("fingerprint", false)
                    && fingerprintHelper.checkAvailability() == 0) {
                fingerprintHelper.startListening();
            } else if (fingerprintHelper.checkAvailability() == 4) {
                boolean isopenpwd = userPrefs.getBoolean("isopenpwd", false);
                FingerprintLockDialog fingerprintLockDialog = new FingerprintLockDialog(this);
                fingerprintLockDialog.createDialog(getString(R.string.ysx_ui_change_fingerprint_message)).show();
                fingerprintLockDialog.updateLoginModeText(isopenpwd);
            }
        }
    }

    /**
     * 设置键盘输入模式，显示输入法
     */
    public void showSoftInput(View edit){
        // The window's soft-input mode is set to always visible, then the keyboard is toggled
        // through the input method service.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
