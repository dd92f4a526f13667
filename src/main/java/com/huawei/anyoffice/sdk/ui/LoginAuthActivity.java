/*
 * Shows a login screen built entirely in code, collects a user name, password and auto-login
 * choice, and runs gateway authentication on a background thread. onCreate first checks that the
 * SDK is initialized and that LoginParam holds a usable gateway address. If it does not, onCreate
 * opens LoginConfigActivity for result, and the form is built only when that activity returns with
 * request code 1. createView builds the widget tree with fixed numeric IDs, and initView looks
 * them up, attaches listeners and fills the fields from the shared LoginParam through initData.
 * The login click validates input, stores the credentials in LoginParam and starts a thread whose
 * result comes back through myLoginHandle, which also shows and hides the progress dialog; an SDK
 * observable notification or a successful login finishes the activity.
 */
package com.huawei.anyoffice.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.sandbox.SDKScreenShot;
import com.huawei.anyoffice.sdk.ui.keyboard.SecEditText;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("NewApi")
public class LoginAuthActivity extends SDKBaseActivity implements Observer {
    private static final String LOGTAG = "LoginAuthActivity";
    /**
     * View IDs 10000 to 10018 are set with setId in the create methods and read back with
     * findViewById in initView, so each must stay unique within this view tree and match between
     * the two places.
     */
    public static final int id_anyoffice_loginsetting = 10000;

    public static final int id_anyoffice_loginlogo = 10001;

    public static final int id_anyoffice_username = 10002;

    public static final int id_anyoffice_usernameinput = 10003;

    public static final int id_anyoffice_clear_username = 10004;

    public static final int id_anyoffice_password = 10005;

    public static final int id_anyoffice_passwordinput = 10006;

    public static final int id_anyoffice_clear_password = 10007;

    public static final int id_anyoffice_autologinflag = 10008;

    public static final int id_anyoffice_autologintext = 10009;

    public static final int id_anyoffice_loginbutton = 10010;

    public static final int id_loginauth_relative = 10011;

    public static final int id_anyoffice_logintop = 10012;

    public static final int id_anyoffice_logintitle = 10013;

    public static final int id_anyoffice_login_user = 10014;

    public static final int id_anyoffice_login_password = 10015;

    public static final int id_anyoffice_autologin = 10016;

    public static final int id_anyoffice_password_line = 10017;

    public static final int id_anyoffice_baseline = 10018;

    /**
     * Set true when a login attempt starts, and set false on each validation failure and when the
     * handler reports an error; the success path leaves it unchanged.
     */
    public boolean logining;
    /**
     * Shared login settings object; onCreate replaces this initial value, falling back to the
     * native store or a new empty object when the agent has none.
     */
    private LoginParam loginParam = LoginAgent.getInstance().getLoginParam();

    private CustomProgressDialog loadProgress = null;
    InputMethodManager imm = null;
    private RelativeLayout relative = null;
    private EditText userName = null;
    private SecEditText password = null;
    private ImageView autoLoginFlag = null;
    private TextView autoLoginText = null;
    private Button loginButton = null;
    private ImageView clearUserNameImage = null;
    private ImageView clearPasswordImage = null;
    private ImageView settingImage = null;
    /**
     * Mirrors the auto-login check box as CHECK_ON or CHECK_OFF; the two status methods below keep
     * it in step with loginParam's auto-login type.
     */
    int autoLogin = CHECK_ON;
    public boolean autoRefreshLogin = false;
    int autoLoginFromBundle = 0;
    int gotoLoginConfigFlag = 0;
    Activity activity = null;
    public static final int CHECK_OFF = 0;
    public static final int CHECK_ON = 1;

    /**
     * Handler message codes for showing and hiding the progress dialog; they differ from 1, which
     * the handler treats as a login error.
     */
    private static final int FLAG_LOCK = 4;
    private static final int FLAG_UNLOCK = 5;

    /**
     * Tapping the check box image flips the auto-login state.
     */
    private class AutoLoginFlagOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            changeAutoLoginFlagStatus(autoLogin);
        }
    }

    /**
     * Takes the current state and flips it, changing the image, the autoLogin field and
     * loginParam's type together. Example: with autoLogin at CHECK_OFF (0), the check-on image is
     * shown, autoLogin becomes CHECK_ON (1) and the type becomes auto_login_enable.
     */
    private void changeAutoLoginFlagStatus(int autoLoginFlagStatus) {
        if (autoLoginFlagStatus == CHECK_OFF) {
            // 当前于状态未选择
            Utils.setImageViewPhoto(activity, autoLoginFlag, "anyoffice_check_on.png");
            autoLogin = CHECK_ON;
            loginParam.setAutoLoginType(LoginParam.AutoLoginType.auto_login_enable);
        } else {
            // 当前于状态选择
            Utils.setImageViewPhoto(activity, autoLoginFlag, "anyoffice_check_off.png");
            autoLogin = CHECK_OFF;
            loginParam.setAutoLoginType(LoginParam.AutoLoginType.auto_login_disable);
        }
    }

    private class ClearUserNameImageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Setting empty text also makes UserNameTextWatcher hide the icon, so the explicit
            // hide below sets the same state.
            userName.setText("");
            clearUserNameImage.setVisibility(View.GONE);
        }
    }

    private class ClearPasswordImageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            password.setText("");
            clearPasswordImage.setVisibility(View.GONE);
        }
    }

    /**
     * The label beside the check box toggles the same state, so tapping either one has the same
     * effect.
     */
    private class AutoLoginTextOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            changeAutoLoginFlagStatus(autoLogin);
        }
    }

    /**
     * Validates the form, stores the credentials in loginParam and authenticates on a worker
     * thread. Each rejection shows a dialog, clears logining and re-enables the inputs before
     * returning.
     */
    private class LoginButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String domain = "";
            String usernameString = userName.getText().toString();
            String passwordString = password.getText();

            // The regex matches a single backslash character. Example: "CORP\alice" gives domain
            // "CORP" and user "alice", and "\alice" gives an empty domain and "alice". "a\b\c" has
            // three parts and is kept whole as the user name. "alice\" yields one part because
            // split drops trailing empty strings, so the backslash stays in the name.
            String regex = "\\\\";
            String[] temp = usernameString.split(regex);
            if (2 == temp.length) {
                domain = temp[0];
                usernameString = temp[1];
            }

            InetSocketAddress intranetAddr = loginParam.getIntranetAddress();
            InetSocketAddress internetAddr = loginParam.getInternetAddress();

            {
                // Inputs are disabled before validation, so each early return below must call
                // isLogin(0) to unlock them again.
                LoginAuthActivity.this.logining = true;
                isLogin(1);

                // Only null addresses are rejected here; onCreate has already sent the user to
                // settings when both hosts were missing or empty.
                if (null == intranetAddr && null == internetAddr) {
                    loginErrorMsg(LoginAuthActivity.this, LoginAuthActivity.this,
                            SDKStrings.getInstance().get_anyoffice_setting_fill_emailaddr(),
                            SDKStrings.getInstance().get_anyoffice_common_confirm());
                    LoginAuthActivity.this.logining = false;
                    isLogin(0);
                    return;
                }

                // Rejects the attempt when the user name left after the domain split, or the
                // password, is empty.
                if ((("0".equals("0") || "0".equals("0")) && ("".equals(usernameString) || "".equals(passwordString)))) {
                    loginErrorMsg(LoginAuthActivity.this, LoginAuthActivity.this,
                            SDKStrings.getInstance().get_anyoffice_login_faillog_errorproof(),
                            SDKStrings.getInstance().get_anyoffice_common_confirm());
                    LoginAuthActivity.this.logining = false;
                    isLogin(0);
                    return;
                } else {
                    // The user name limit of 63 characters is checked after trimming, so
                    // surrounding spaces do not count, while the stored name keeps them; the
                    // password limit of 31 is checked on the raw text.
                    if (usernameString.trim().length() > 63) {
                        loginErrorMsg(LoginAuthActivity.this, LoginAuthActivity.this,
                                SDKStrings.getInstance().get_anyoffice_login_faillog_anyoffice_username_maxlength(),
                                SDKStrings.getInstance().get_anyoffice_common_confirm());
                        LoginAuthActivity.this.logining = false;
                        isLogin(0);
                        return;
                    }
                    if (passwordString.length() > 31) {
                        loginErrorMsg(LoginAuthActivity.this, LoginAuthActivity.this,
                                SDKStrings.getInstance().get_anyoffice_login_faillog_anyoffice_password_maxlength(),
                                SDKStrings.getInstance().get_anyoffice_common_confirm());
                        LoginAuthActivity.this.logining = false;
                        isLogin(0);
                        return;
                    }

                    // UserInfo is an inner class, so a throwaway LoginParam instance is needed to
                    // construct it; only the UserInfo is kept, inside the shared loginParam.
                    LoginParam.UserInfo userInfo = new LoginParam().new UserInfo();
                    userInfo.domain = domain;
                    userInfo.userName = usernameString;
                    userInfo.password = passwordString;

                    loginParam.setUserInfo(userInfo);
                    // The progress dialog is requested through the handler so it is shown on the
                    // handler's thread, the same route the worker later uses to hide it.
                    myLock(SDKStrings.getInstance().get_amyoffice_msg_loging());
                    // Authentication blocks, so it runs off the main thread. A return code of 0
                    // means success; any other code is posted to myLoginHandle as message 1 with
                    // the code in arg1.
                    Thread loginThread = new Thread() {
                        @Override
                        public void run() {
                            int iRet = LoginAgent.getInstance().nativeDoGatewayAuthentication(
                                    loginParam.getAutoLoginType().getType(), loginParam);
                            if (0 == iRet) {
                                // The isDestroyed check skips UI work when the activity was torn
                                // down while the request was in flight.
                                if (!LoginAuthActivity.this.isDestroyed()) {
                                    myUnlock();
                                    // On success the agent is notified first, and the screen
                                    // closes afterwards.
                                    LoginAgent.getInstance().notifySendMessage();
                                    LoginAuthActivity.this.finish();
                                }
                                return;
                            } else {
                                Log.e(LOGTAG, "doGatewatAuthencation failed with error code " + iRet);
                                if (!LoginAuthActivity.this.isDestroyed()) {
                                    myUnlock();
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.arg1 = iRet;
                                    myLoginHandle.sendMessage(msg);
                                }
                            }
                        }
                    };
                    loginThread.start();
                }
            }

        }
    }

    /**
     * Opens LoginConfigActivity with plain startActivity, so unlike the onCreate path no
     * onActivityResult rebuild follows.
     */
    private class SettingImageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d(LOGTAG, "on click Settings, start LoginConfigActivity");
            Intent gotoLoginConfigActivity = new Intent(LoginAuthActivity.this, LoginConfigActivity.class);
            startActivity(gotoLoginConfigActivity);
        }
    }

    /**
     * Sets the state from a stored type rather than flipping it. Only auto_login_disable turns the
     * box off; any other value, null included, turns it on and writes auto_login_enable back.
     */
    private void setAutoLoginFlagStatus(LoginParam.AutoLoginType autoLoginType) {
        if (LoginParam.AutoLoginType.auto_login_disable == autoLoginType) {
            Utils.setImageViewPhoto(activity, autoLoginFlag, "anyoffice_check_off.png");
            autoLogin = CHECK_OFF;
            loginParam.setAutoLoginType(LoginParam.AutoLoginType.auto_login_disable);
        } else {
            Utils.setImageViewPhoto(activity, autoLoginFlag, "anyoffice_check_on.png");
            autoLogin = CHECK_ON;
            loginParam.setAutoLoginType(LoginParam.AutoLoginType.auto_login_enable);
        }
    }

    /**
     * Fills the form from loginParam after initView has found the widgets. The check box is synced
     * first because the password is restored only when auto-login is not disabled.
     */
    private void initData() {
        if (loginParam == null) {
            return;
        }

        LoginParam.AutoLoginType loginType = loginParam.getAutoLoginType();
        setAutoLoginFlagStatus(loginType);

        if (null != loginParam.getUserInfo()) {
            if (null != loginParam.getUserInfo().userName) {
                userName.setText(loginParam.getUserInfo().userName);
            }

            // With auto-login off, the password field is cleared even when a password is stored;
            // with it on, a null stored password leaves the field untouched.
            if (LoginParam.AutoLoginType.auto_login_disable != loginType) {
                if (null == loginParam.getUserInfo().password) {
                    return;
                } else {
                    password.setText(loginParam.getUserInfo().password);
                }
            } else {
                password.setText("");
            }
        }

    }

    /**
     * Shows the user-name clear icon only while the field has text.
     */
    TextWatcher UserNameTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                clearUserNameImage.setVisibility(View.VISIBLE);
            } else {
                clearUserNameImage.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Casts the view to EditText, then moves the cursor to the end of the text when it gains focus
     * and to position 0 when it loses focus.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = (EditText) v;
            int selectCount = editText.isFocused() ? editText.getText().length() : 0;
            editText.setSelection(selectCount);
        }
    };

    /**
     * Builds the whole screen in code: a full-screen RelativeLayout holding a centered vertical
     * column of inputs, a settings icon in the bottom-right corner and a zero-height baseline that
     * anchors it. The IDs set here are the ones initView looks up, so the two must change
     * together.
     */
    @SuppressLint("NewApi")
    public View createView(Context context) {

        // Outermost relativeLayout.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        {
            relativeLayout.setId(id_loginauth_relative);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                relativeLayout.setBackground(Utils.getDrawable(context, "login_bg.png", 0));
            } else {
                relativeLayout.setBackgroundDrawable(Utils.getDrawable(context, "login_bg.png", 0));
            }
            relativeLayout.setLayoutParams(rlParams);
            // The root can take focus, which lets its touch listener pull focus out of the text
            // fields.
            relativeLayout.setFocusable(true);
            relativeLayout.setFocusableInTouchMode(true);
            // The settings icon is excluded from the root's gravity so that its own layout rules
            // place it.
            relativeLayout.setIgnoreGravity(id_anyoffice_loginsetting);

        }

        // the wapper linearlayout which includes all inputs for login.
        LinearLayout linearLayout = new LinearLayout(context);
        {
            RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearLayout.setLayoutParams(llParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // createHeadImage, which will be added in linearlayout.
        ImageView headImage = createHeadImage(context);

        // createUserName, which will be placed under the headImage.
        FrameLayout userName = createUserName(context);

        // createPassWord, which will be placed under the prviously created
        // username.
        LinearLayout passWord = createPassWord(context);

        // createAutoLogin, which will be placed under the password.
        LinearLayout autoLogin = createAutoLogin(context);

        // createLoginButton, which will be placed under the autoLogin.
        Button loginButton = createLoginButton(context);

        // An empty spacer 50dp tall at the bottom of the column.
        LinearLayout.LayoutParams v_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, 50));
        View noNetworkNoticeLine = new View(context);
        noNetworkNoticeLine.setLayoutParams(v_lp);

        // combine all the linearlayouts to parent view.
        linearLayout.addView(headImage);
        linearLayout.addView(userName);
        linearLayout.addView(passWord);
        linearLayout.addView(autoLogin);
        linearLayout.addView(loginButton);
        linearLayout.addView(noNetworkNoticeLine);
        relativeLayout.addView(linearLayout);

        // add setting image;
        ImageView settingImage = new ImageView(context);
        {
            settingImage.setId(id_anyoffice_loginsetting);
            RelativeLayout.LayoutParams relaParam = new RelativeLayout.LayoutParams(Utils.dip2px(context,
                    SDKDimens.getInstance(context).get_anyoffice_login_loginsetting_width_size()),
                    Utils.dip2px(context,
                            SDKDimens.getInstance(context).get_anyoffice_login_loginsetting_height_size()));
            // The icon is aligned right and placed above the baseline, which sits at the parent's
            // bottom with zero height, so it ends 15dp from the bottom and right edges.
            relaParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relaParam.bottomMargin = Utils.dip2px(context, 15);
            relaParam.rightMargin = Utils.dip2px(context, 15);
            relaParam.addRule(RelativeLayout.ABOVE, id_anyoffice_baseline);
            settingImage.setLayoutParams(relaParam);
            settingImage.setImageDrawable(Utils.getDrawable(context, "anyoffice_setting_off.png"));
        }
        relativeLayout.addView(settingImage);

        View baseline = new View(context);
        baseline.setId(id_anyoffice_baseline);
        // Full width and zero height make the baseline an invisible anchor along the bottom edge.
        RelativeLayout.LayoutParams baselineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0);
        baselineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        baselineParams.bottomMargin = 0;
        baseline.setLayoutParams(baselineParams);
        relativeLayout.addView(baseline);

        return relativeLayout;
    }

    /**
     * Formats today's date in the default time zone as a four-digit year, two-digit month and
     * two-digit day joined by hyphens.
     */
    public String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * A 90 by 90 dp avatar centered at the top of the column, with 15dp of space below it.
     */
    private ImageView createHeadImage(Context context) {
        ImageView headImage = new ImageView(context);
        LinearLayout.LayoutParams headImageParams = new LinearLayout.LayoutParams(Utils.dip2px(context, 90),
                Utils.dip2px(context, 90));
        headImageParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        headImageParams.setMargins(0, 0, 0, Utils.dip2px(context, 15));
        headImage.setLayoutParams(headImageParams);
        headImage.setImageDrawable(Utils.getDrawable(context, "anyoffice_user_h.png", 0));
        return headImage;
    }

    /**
     * Stacks three children in a FrameLayout: a full-size EditText, a user icon over its left edge
     * and a hidden clear icon over its right edge.
     */
    private FrameLayout createUserName(Context context) {
        FrameLayout userName = new FrameLayout(context);
        userName.setId(id_anyoffice_username);
        LinearLayout.LayoutParams userNameParams = new LinearLayout.LayoutParams(Utils.dip2px(context, 270),
                Utils.dip2px(context, 45));
        userNameParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        userNameParams.setMargins(0, Utils.dip2px(context, 15), 0, 0);
        userName.setLayoutParams(userNameParams);

        {
            // add edittext component
            EditText edtiTextView = new EditText(context);
            edtiTextView.setId(id_anyoffice_usernameinput);
            edtiTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // The 50dp left padding keeps text clear of the user icon, which spans 15dp to 35dp
            // from the left edge; the 35dp right padding leaves room for the clear icon.
            edtiTextView.setPadding(Utils.dip2px(context, 50), 0, Utils.dip2px(context, 35), 0);
            edtiTextView.setSingleLine(true);
            edtiTextView.setBackgroundColor(Color.rgb(255, 255, 255));
            edtiTextView.setHint(SDKStrings.getInstance().get_anyoffice_login_username());
            edtiTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // IME_ACTION_NEXT lets the keyboard move on to the next field.
            edtiTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            userName.addView(edtiTextView);
        }

        {
            // add image component
            ImageView headImage = new ImageView(context);
            headImage.setId(id_anyoffice_login_user);
            FrameLayout.LayoutParams headImageParams = new FrameLayout.LayoutParams(Utils.dip2px(context, 20),
                    Utils.dip2px(context, 20), android.view.Gravity.CENTER_VERTICAL);
            headImageParams.setMargins(Utils.dip2px(context, 15), 0, 0, 0);
            headImage.setLayoutParams(headImageParams);
            headImage.setImageDrawable(Utils.getDrawable(context, "anyoffice_loginauth_user.png"));
            userName.addView(headImage);
        }

        {
            // add clear image component
            ImageView clearImage = new ImageView(context);
            clearImage.setId(id_anyoffice_clear_username);
            FrameLayout.LayoutParams clearImageParams = new FrameLayout.LayoutParams(Utils.dip2px(context, SDKDimens
                    .getInstance(context).get_anyoffice_login_clear_input_width_size()), Utils.dip2px(context, SDKDimens
                    .getInstance(context).get_anyoffice_login_clear_input_height_size()),
                    android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);
            clearImageParams.setMargins(0, 0, Utils.dip2px(context, SDKDimens.getInstance(context)
                    .get_anyoffice_login_clear_input_margin_right_size()), 0);
            clearImage.setLayoutParams(clearImageParams);
            // Starts hidden; UserNameTextWatcher shows it once text is entered.
            clearImage.setVisibility(View.GONE);
            clearImage.setImageDrawable(Utils.getDrawable(context, "anyoffice_clear_input.png"));
            userName.addView(clearImage);
        }
        return userName;
    }

    private LinearLayout createPassWord(Context context) {
        LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(Utils.dip2px(context, 270),
                Utils.dip2px(context, 45));
        passwordParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        passwordParams.setMargins(0, Utils.dip2px(context, 15), 0, 0);

        // The password field is a SecEditText with its own logo, sized 270 by 45 dp like the
        // user-name row, and returned as the column's third child.
        SecEditText password = new SecEditText(context);
        password.setLayoutParams(passwordParams);
        password.setId(id_anyoffice_passwordinput);
        password.setLogoVisible(true);
        password.setHint(SDKStrings.getInstance().get_anyoffice_login_passward());
        password.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        return password;
    }

    /**
     * A row holding a 15dp check image and a label. The image starts in the off state, and
     * initData then sets it from loginParam.
     */
    private LinearLayout createAutoLogin(Context context) {
        LinearLayout autoLogin = new LinearLayout(context);
        autoLogin.setId(id_anyoffice_autologin);
        LinearLayout.LayoutParams autoLoginParams = new LinearLayout.LayoutParams(Utils.dip2px(context, 270),
                Utils.dip2px(context, 45));
        autoLoginParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        autoLogin.setLayoutParams(autoLoginParams);

        // add image component to the autosignin.
        ImageView autoLoginImage = new ImageView(context);
        autoLoginImage.setId(id_anyoffice_autologinflag);
        LinearLayout.LayoutParams autologinImageParams = new LinearLayout.LayoutParams(Utils.dip2px(context, 15),
                Utils.dip2px(context, 15));
        autologinImageParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        autoLoginImage.setLayoutParams(autologinImageParams);
        autoLoginImage.setImageDrawable(Utils.getDrawable(context, "anyoffice_check_off.png"));
        autoLogin.addView(autoLoginImage);

        // add textview to the autosignin.
        TextView autologinText = new TextView(context);
        autologinText.setId(id_anyoffice_autologintext);
        LinearLayout.LayoutParams autologinTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        autologinTextParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        autologinTextParams.setMargins(Utils.dip2px(context, 10), 0, 0, 0);
        autologinText.setLayoutParams(autologinTextParams);
        autologinText.setGravity(android.view.Gravity.CENTER);
        autologinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        autologinText.setText(SDKStrings.getInstance().get_anyoffice_login_autologin());
        autologinText.setTextColor(Color.rgb(0, 0, 0));
        autoLogin.addView(autologinText);
        return autoLogin;
    }

    private Button createLoginButton(Context context) {
        Button loginButton = new Button(context);
        loginButton.setId(id_anyoffice_loginbutton);
        LinearLayout.LayoutParams loginButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 43));
        loginButton.setLayoutParams(loginButtonParams);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        loginButton.setTextColor(Color.rgb(255, 255, 255));
        // The touch listener in initView restores this same color on ACTION_UP, so both places
        // must change together.
        loginButton.setBackgroundColor(Color.rgb(0x42, 0x98, 0xfd));
        loginButton.setText(SDKStrings.getInstance().get_anyoffice_login_login());
        return loginButton;
    }

    /**
     * Shows a loading dialog with the given hint and does nothing if getLoadingDialog returns
     * null. setCanShow is switched on only for the show() call.
     */
    public void lock(String hints, Runnable cancel) {
        loadProgress = CustomProgressDialog.getLoadingDialog(activity, hints);
        if (loadProgress == null) {
            return;
        }
        loadProgress.setCanShow(true);
        loadProgress.show();
        loadProgress.setCanShow(false);
    }

    /**
     * Posts a FLAG_LOCK message carrying the hint under the key "hint", so lock runs on the
     * handler's thread.
     */
    private void myLock(String hings) {
        Message msg = new Message();
        msg.what = FLAG_LOCK;
        Bundle data = new Bundle();
        data.putString("hint", hings);
        msg.setData(data);
        myLoginHandle.sendMessage(msg);
    }

    /**
     * Called from the login thread; posting FLAG_UNLOCK moves the dialog hide onto the handler's
     * thread.
     */
    private void myUnlock() {
        Message msg = new Message();
        msg.what = FLAG_UNLOCK;
        myLoginHandle.sendMessage(msg);
    }

    /**
     * Hides rather than dismisses the dialog; a null dialog, as after onDestroy, makes this a
     * no-op.
     */
    public void unlock() {
        if (loadProgress == null) {
            return;
        }
        loadProgress.hide();
    }

    /**
     * Shows an alert with one button, which only dismisses it.
     */
    public void loginErrorMsg(Context context, Activity activity, String loginErrorMsg, String buttonSure) {
        final CustomAlertDialog cusAlert = new CustomAlertDialog(context, activity);
        cusAlert.setMessage(loginErrorMsg);
        cusAlert.setSignalButton(buttonSure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cusAlert.dismiss();
            }
        });
        cusAlert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onCreate uses for LoginConfigActivity. On return, the form is
        // built and initialized whatever the result code.
        if (1 == requestCode) {
            // login authentication show.
            setContentView(createView(LoginAuthActivity.this));
            initView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity is set before super.onCreate because the helper methods pass it to Utils and
        // the dialogs.
        activity = this;
        super.onCreate(savedInstanceState);
        // Without a completed SDK init, the screen closes immediately.
        if (SDKContext.getInstance().sdkInitComplete() == false) {
            Log.i("AnyMail", "sdk -> LoginAuthActivity sdkInit fail");
            finish();
            return;
        }
        Log.i("AnyMail", "sdk -> LoginAuthActivity sdkInit success");

        // Registering as an observer lets update() close this screen on any SDK notification;
        // onDestroy removes the registration.
        Observable observer = SDKContext.getInstance().getObserver();
        if (observer != null) {
            observer.addObserver(this);
        }

        // error code passed in the starting intent
        int iRet = getIntent().getIntExtra("iRet", 0);

        // get inputmethodManager
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The login parameters are looked up in order: the agent's cached copy, then the native
        // store, then a new empty object. The empty object has no addresses, so the user is sent
        // to settings.
        loginParam = LoginAgent.getInstance().getLoginParam();
        if (null == loginParam) {
            loginParam = LoginAgent.getInstance().nativeGetLoginParam();
        }
        if (null == loginParam) {
            loginParam = new LoginParam();
            // jump to login configuration interface.
            Intent gotoLoginConfigActivity = new Intent(LoginAuthActivity.this, LoginConfigActivity.class);
            gotoLoginConfigActivity.putExtra("iRet", iRet);
            // Request code 1 makes onActivityResult build the login form when settings return.
            startActivityForResult(gotoLoginConfigActivity, 1);
            // Screenshots are blocked on this path as well, because it returns before the common
            // call at the end.
            SDKScreenShot.disableScreenShot(this);
            return;
        }

        InetSocketAddress intranetAddr = loginParam.getIntranetAddress();
        InetSocketAddress internetAddr = loginParam.getInternetAddress();
        // Settings are required unless at least one address has a non-empty host. Example: an
        // internet address of null and an intranet host of "" both fail, so LoginConfigActivity
        // opens; an intranet host of any non-empty text shows the form.
        if ((null == internetAddr || null == internetAddr.getHostString() || internetAddr.getHostString().isEmpty())
                && (null == intranetAddr || null == intranetAddr.getHostString() || intranetAddr.getHostString()
                        .isEmpty())) {
            // jump to login configuration interface.
            Intent gotoLoginConfigActivity = new Intent(LoginAuthActivity.this, LoginConfigActivity.class);
            gotoLoginConfigActivity.putExtra("iRet", iRet);
            startActivityForResult(gotoLoginConfigActivity, 1);
        } else {
            // login authentication show.
            setContentView(createView(LoginAuthActivity.this));
            initView();
            // A non-zero iRet from the starting intent is shown as an error toast through the same
            // handler message as a failed login.
            if (0 != iRet) {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = iRet;
                myLoginHandle.sendMessage(msg);
            }
        }

        SDKScreenShot.disableScreenShot(this);
    }

    /**
     * Must run after setContentView(createView(...)), since every lookup uses the IDs set there;
     * each widget that gets a listener here must exist in the created tree.
     */
    private void initView() {
        relative = (RelativeLayout) findViewById(id_loginauth_relative);
        userName = (EditText) findViewById(id_anyoffice_usernameinput);
        password = (SecEditText) findViewById(id_anyoffice_passwordinput);
        loginButton = (Button) findViewById(id_anyoffice_loginbutton);
        autoLoginFlag = (ImageView) findViewById(id_anyoffice_autologinflag);
        autoLoginText = (TextView) findViewById(id_anyoffice_autologintext);
        clearUserNameImage = (ImageView) findViewById(id_anyoffice_clear_username);
        clearPasswordImage = (ImageView) findViewById(id_anyoffice_clear_password);
        settingImage = (ImageView) findViewById(id_anyoffice_loginsetting);

        autoLoginFlag.setOnClickListener(new AutoLoginFlagOnClickListener());
        autoLoginText.setOnClickListener(new AutoLoginTextOnClickListener());
        clearUserNameImage.setOnClickListener(new ClearUserNameImageOnClickListener());
        settingImage.setOnClickListener(new SettingImageOnClickListener());
        userName.addTextChangedListener(UserNameTextWatcher);
        userName.setOnFocusChangeListener(onFocusChangeListener);
        password.setOnFocusChangeListener(onFocusChangeListener);

        // Touching the background hides the keyboard and moves focus to the root; returning false
        // leaves the event for other handlers.
        relative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                relative.setFocusable(true);
                relative.setFocusableInTouchMode(true);
                relative.requestFocus();
                return false;
            }
        });
        loginButton.setOnClickListener(new LoginButtonOnClickListener());
        // Swaps the background color while the button is pressed; returning false lets the click
        // listener still receive the click.
        loginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    loginButton.setBackgroundColor(Color.rgb(0x7a, 0xb7, 0xfe));
                    break;
                case MotionEvent.ACTION_UP:
                    loginButton.setBackgroundColor(Color.rgb(0x42, 0x98, 0xfd));
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        // Gives the settings icon the same pressed feedback by swapping its image.
        settingImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Utils.setImageViewPhoto(activity, settingImage, "anyoffice_setting_on.png");
                    break;
                case MotionEvent.ACTION_UP:
                    Utils.setImageViewPhoto(activity, settingImage, "anyoffice_setting_off.png");
                    break;
                }
                return false;
            }
        });
        // initData runs last so that its text changes reach the watcher attached above, which then
        // shows the clear icon for a restored user name.
        initData();
    }

    /**
     * 0 enables and 1 disables the inputs; other values change nothing. The method returns without
     * effect while any of the checked widgets is null, such as before initView.
     */
    public void isLogin(int login) {
        if (userName == null || password == null || autoLoginFlag == null || clearPasswordImage == null
                || clearUserNameImage == null) {
            return;
        }

        switch (login) {
        case 0:
            userName.setEnabled(true);
            password.setEnabled(true);
            autoLoginFlag.setEnabled(true);
            clearPasswordImage.setEnabled(true);
            clearUserNameImage.setEnabled(true);

            break;
        case 1:
            userName.setEnabled(false);
            password.setEnabled(false);
            autoLoginFlag.setEnabled(false);
            clearPasswordImage.setEnabled(false);
            clearUserNameImage.setEnabled(false);
            break;
        default:
            break;
        }
    }

    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity,
     * which is the main thread. All dialog and toast work from the login flow goes through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler myLoginHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Login error: arg1 holds the code, which Utils.getErrorDiscription turns into the
            // toast text, after which the form is unlocked.
            case 1:
                int iRet = msg.arg1;
                Utils.showToast(LoginAuthActivity.this, Utils.getErrorDiscription(iRet), Toast.LENGTH_SHORT);
                LoginAuthActivity.this.logining = false;
                isLogin(0);
                break;
            case FLAG_LOCK:
                Bundle data = msg.getData();
                String hings = data.getString("hint");
                lock(hings, null);
                break;
            case FLAG_UNLOCK:
                unlock();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void update(Observable arg0, Object arg1) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Deregisters so the observable no longer holds this destroyed activity.
        Observable observer = SDKContext.getInstance().getObserver();
        if (observer != null) {
            observer.deleteObserver(this);
        }
        super.onDestroy();
        // Dropping the dialog turns any later unlock call into a no-op.
        loadProgress = null;
    }

    @Override
    public void onBackPressed() {

    }
}
