/*
 * A login screen fragment that works only inside LoginActivity. In onCreate it registers itself as
 * the activity's OnLoginListener. onCreateView inflates the layout, wires one shared click
 * listener and fills the username suggestions from the activity's account list. Pressing login
 * disables the button and hands the fields to the activity for checking and login. The activity
 * later calls onLogin, which chooses between the home screen, an expiry dialog with logout, or an
 * error toast, and always re-enables the button.
 */
package cn.drasalio.plugin.echance.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasalio.android.activity.LoginActivity;
import cn.drasalio.android.activity.SimpleWebActivity;
import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.common.ScWebViewFragment;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.widget.CustomDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnedex.R;

import java.util.Locale;

public class EchanceLoginFragment extends BasicFragment
        implements LoginActivity.OnLoginListener {

    private AutoCompleteTextView mEditUsername;
    private EditText mEditPassword;
    private Button mBtnLogin;
    /**
     * Set in onCreate by casting the host activity, so any other host throws a ClassCastException.
     */
    private LoginActivity mContext;

    public static EchanceLoginFragment newInstance() {
        return new EchanceLoginFragment();
    }

    private void initUIView(View v) {
        mEditUsername = (AutoCompleteTextView) v.findViewById(R.id.edit_login_name);
        mEditPassword = (EditText) v.findViewById(R.id.edit_login_pass);
        ImageView login_name_cancel = (ImageView) v.findViewById(R.id.login_name_cancel);
        ImageView login_pass_cancel = (ImageView) v.findViewById(R.id.login_pass_cancel);
        mBtnLogin = (Button) v.findViewById(R.id.btn_login);
        TextView mTextReg = (TextView) v.findViewById(R.id.text_register);
        Button btnIpSet = (Button) v.findViewById(R.id.btn_ipset);

        mEditUsername.setDropDownBackgroundResource(R.drawable.yun_white_bg);
        mTextReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        mBtnLogin.setOnClickListener(btnClickListener);
        btnIpSet.setOnClickListener(btnClickListener);
        login_name_cancel.setOnClickListener(btnClickListener);
        login_pass_cancel.setOnClickListener(btnClickListener);
        mEditUsername.setOnClickListener(btnClickListener);
        mTextReg.setOnClickListener(btnClickListener);
    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    //登录过程中按钮不可点击，登录回调后恢复
                    mBtnLogin.setEnabled(false);
                    mBtnLogin.setPressed(true);
                    // onLogin restores the enabled state and the text btn_login_txt.
                    mBtnLogin.setText(getString(R.string.login_wait));
                    login();
                    break;
                case R.id.btn_ipset:
                    jumpToSet();
                    break;
                case R.id.edit_login_name:
                    // Tapping the name field opens the stored-account suggestions even before any
                    // text is typed.
                    mEditUsername.showDropDown();
                    break;
                case R.id.login_name_cancel:
                    mEditUsername.setText("");
                    break;
                case R.id.login_pass_cancel:
                    mEditPassword.setText("");
                    break;
                case R.id.text_register:
                    // Registration opens ScWebViewFragment on the current host's company_register
                    // page. It is given to registerFragmentBackListener and pushed on the back
                    // stack, so back returns to this form.
                    Bundle arg = new Bundle();
                    arg.putString("req_url", String.format("%s/web/company_register.html", ScWebUtil.getCurrentHost(mContext)));
                    ScWebViewFragment fragment = new ScWebViewFragment();
                    fragment.setArguments(arg);
                    mContext.registerFragmentBackListener(fragment);
                    mContext.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layout_fragment, fragment)
                            .addToBackStack((String) null)
                            .setTransition(4097).commit(); // 4097: TRANSIT_FRAGMENT_OPEN
                    break;
                default:
                    break;
            }
        }
    };

    private void initUsernameList() {
        JSONArray mAccounts = mContext.getAccountList();
        // The JSON array is copied into a String array, which ArrayAdapter needs. An element that
        // is not a String would fail this copy.
        String[] beautyName = mAccounts.toArray(new String[mAccounts.size()]);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext,
                R.layout.yun_username_list_item, beautyName);
        mEditUsername.setAdapter(arrayAdapter);
    }

    private void login() {
        // The username is trimmed but the password is not, so spaces stay part of the password.
        String sPassword = mEditPassword.getText().toString();
        String sUserName = mEditUsername.getText().toString().trim();

        // The field is cleared whether or not checkParams accepts the input.
        mEditPassword.setText(""); // 先将密码置空

        if (mContext.checkParams(sUserName, sPassword)) {
            mContext.doLogin(sUserName, sPassword);
        }
    }

    private void jumpToSet() {
        mContext.jumpIpSet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (LoginActivity) getActivity();
        //注册回调接口
        mContext.setOnLoginListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.yun_echance_fragment_login, container, false);
        initUIView(v);
        initUsernameList();
        return v;
    }

    //登录结果的回调处理
    @Override
    public void onLogin(boolean success, String messge) {
        // An empty message skips all parsing; only the button reset below runs.
        if (!TextUtils.isEmpty(messge)) { //有返回信息
            JSONObject jsonObject;
            try {
                jsonObject = JSON.parseObject(messge);
            } catch (Exception e) {
                // Text that is not JSON becomes an empty object, so the lookups below fall back to
                // their defaults.
                jsonObject = new JSONObject();
                e.printStackTrace();
            }
            if (success) {
                // This defaults to 30 when the key is absent, so the expiry branch is skipped.
                // {"remainDays":-2,"needPrompt":true} shows expired_warn with 2 and logs out; with
                // needPrompt false the user goes home.
                int remainDays = 30;
                if (jsonObject.containsKey("remainDays")) {
                    remainDays = jsonObject.getInteger("remainDays");
                }
                final boolean needPrompt = jsonObject.containsKey("needPrompt") ? jsonObject.getBoolean("needPrompt") : false;
                // role is examined only when remainDays is present, and counts only when
                // non-empty.
                boolean hasRole = jsonObject.containsKey("remainDays") ? !TextUtils.isEmpty(jsonObject.getString("role")) : false;
                if (remainDays < 0 && needPrompt) {
                    showExpiredDlg(getString(R.string.expired_warn, Math.abs(remainDays)), hasRole);
                    //已过期，注销当前账号
                    try {
                        String account = mContext.getCurrentAccount();
                        // The null callback means nothing follows the logout; the user stays on
                        // this screen with the dialog.
                        mContext.mAccountService.logout(account, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    mContext.jumpToHome();
                }
            } else {
                if (jsonObject != null) {
                    // stat is compared case-insensitively. The approaching-expiry error shows a
                    // dialog without a renew button.
                    if ("ERR_USER_APPROACHING_EXPIRED".equalsIgnoreCase(jsonObject.getString("stat"))) {
                        String errText = jsonObject.getString("errText");
                        showExpiredDlg(errText, false);
                    } else {
                        mContext.showMsgToast(jsonObject.getString("errText"));
                    }
                } else {
                    // When parsing yields null, the raw message is toasted.
                    mContext.showMsgToast(messge);
                }
            }
        }
        // This runs on every path, including an empty message, and undoes the disabling done on
        // the login tap.
        mBtnLogin.setEnabled(true);
        mBtnLogin.setPressed(false);
        mBtnLogin.setText(getString(R.string.btn_login_txt));
    }

    /**
     * Renew appears only with hasRole. Its console URL carries an empty token and 0 days, unlike
     * the one built in EchanceLogic.
     */
    private void showExpiredDlg(String message, boolean hasRole) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(getString(R.string.system_warn));
        builder.setMessage(message);
        if (hasRole) {
            builder.setPositiveButton(getString(R.string.renew), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 续费
                    String requestUrl = String.format(Locale.CHINA, "%s/web/saas_console.html?token=%s&remainDays=%d#shop/0",
                            ScWebUtil.getCurrentHost(mContext), "", 0);
                    Intent webIntent = new Intent(mContext, SimpleWebActivity.class);
                    webIntent.putExtra("page_url", requestUrl);
                    mContext.startActivity(webIntent);
                }
            });
        }
        builder.setCloseButton(R.drawable.yun_icon_close, null);
        CustomDialog customDialog = builder.create();
        // With both cancel paths off, only the close or renew button dismisses the dialog.
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }
}
