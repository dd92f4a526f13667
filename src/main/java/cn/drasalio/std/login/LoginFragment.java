/*
 * Login screen fragment hosted by LoginActivity. onCreate registers it as the activity's login
 * listener, and onCreateView binds the views, fills the username autocomplete from the activity's
 * saved accounts and attaches text watchers. A click on the login button or an editor action calls
 * login, which passes the credentials to the activity. The activity then reports the outcome
 * through onLogin, which navigates according to the intent action or shows an error, and in both
 * cases restores the button. onCreate must run before onCreateView, because the view setup reads
 * mContext.
 */
package cn.drasalio.std.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import cn.drasalio.android.activity.PasswordModifyActivity;
import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.util.ScTextWatcher;
import cn.drasalio.android.util.ScWebUtil;
import cn.drasalio.others.ExtraObjects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnedex.R;

public class LoginFragment extends BasicFragment implements LoginActivity.OnLoginListener {

    protected Button mBtnLogin;
    protected AutoCompleteTextView mEditUsername;
    protected EditText mEditPassword;
    protected ImageView mBtnPassClear;
    protected ImageView mBtnNameClear;
    protected View mForgetPassword;
    /**
     * Set in onCreate by casting getActivity(), so this fragment can only be hosted by a
     * LoginActivity.
     */
    protected LoginActivity mContext;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    /**
     * Hides the forgot-password entry. Every clickable view shares btnClickListener, which
     * dispatches on the view id.
     */
    private void initUIView(View contentView) {
        mEditUsername = (AutoCompleteTextView) contentView.findViewById(R.id.edit_login_name);
        mEditPassword = (EditText) contentView.findViewById(R.id.edit_login_pass);
        mBtnNameClear = (ImageView) contentView.findViewById(R.id.login_name_cancel);
        mBtnPassClear = (ImageView) contentView.findViewById(R.id.login_pass_cancel);
        mBtnLogin = (Button) contentView.findViewById(R.id.btn_login);
        mForgetPassword = contentView.findViewById(R.id.btn_forget_password);
        mForgetPassword.setVisibility(View.GONE);
        Button btnHttpSet = (Button) contentView.findViewById(R.id.btn_ipset);

        mEditUsername.setDropDownBackgroundResource(R.drawable.yun_white_bg);
        mBtnLogin.setOnClickListener(btnClickListener);
        mForgetPassword.setOnClickListener(btnClickListener);
        btnHttpSet.setOnClickListener(btnClickListener);
        mBtnNameClear.setOnClickListener(btnClickListener);
        mBtnPassClear.setOnClickListener(btnClickListener);
        mEditUsername.setOnClickListener(btnClickListener);
    }

    /**
     * The array is copied into a String[], so every saved account entry must be a String or
     * toArray throws ArrayStoreException.
     */
    private void initUsernameList() {
        JSONArray accountList = mContext.getAccountList();
        String[] accountArr = new String[accountList.size()];
        accountList.toArray(accountArr);
        ArrayAdapter adapter = new ArrayAdapter<String>(mContext, R.layout.yun_username_list_item, accountArr);
        mEditUsername.setAdapter(adapter);
    }

    private void jumpSeekPassword() {
        mContext.jumpSeekPassword();
    }

    private void jumpToSet() {
        mContext.jumpIpSet();
    }

    /**
     * Each call adds new watchers on top of the old ones, so it should run once per view creation,
     * as onCreateView does.
     */
    public void refreshView() {
        ScTextWatcher watcher = new ScTextWatcher(mContext, mEditUsername, mBtnNameClear);
        mEditUsername.addTextChangedListener(watcher);

        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the password has text: length 3 shows it, length
                // 0 hides it.
                int len = mEditPassword.length();
                mBtnPassClear.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditPassword.setOnEditorActionListener(editorListener);
    }

    /**
     * Every editor action, including Enter, starts a login whatever actionId is, and returns true
     * to consume it.
     */
    TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Unlike the button path, this path does not disable the login button before calling
            // login.
            login();
            return true;
        }
    };

    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.edit_login_name:
                    // Tapping the username field opens the list of saved accounts right away,
                    // without typing.
                    mEditUsername.showDropDown();
                    break;
                case R.id.btn_login:
                    // 防止用户多次点击登陆，导致重复调用login接口
                    mBtnLogin.setEnabled(false);
                    mBtnLogin.setPressed(true);
                    mBtnLogin.setText(getString(R.string.login_wait));
                    login();
                    break;
                case R.id.btn_forget_password:
                    jumpSeekPassword();
                    break;
                case R.id.btn_ipset:
                    jumpToSet();
                    break;
                case R.id.login_name_cancel:
                    mEditUsername.setText("");
                    break;
                case R.id.login_pass_cancel:
                    mEditPassword.setText("");
                    break;
                default:
                    // do nothing
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (LoginActivity) getActivity();
        mContext.setOnLoginListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.yun_std_fragment_login, container, false);
        initUIView(contentView);
        initUsernameList();
        refreshView();
        return contentView;
    }

    /**
     * The name is trimmed but the password is not. The password field is cleared before
     * validation, so the user must retype it after any attempt.
     */
    protected void login() {
        String name = mEditUsername.getText().toString().trim();
        String password = mEditPassword.getText().toString();
        mEditPassword.setText("");
        if(mContext.checkParams(name, password)) {
            mContext.doLogin(name, password);
        }
    }

    @Override
    public void onLogin(boolean success, String response) {
        // A null or empty action counts as a normal login. On success, any action other than the
        // two checked below only restores the button.
        String intentAction = mContext.getIntent().getAction();
        if (TextUtils.isEmpty(intentAction)) {
            intentAction = "intent_normal_login";
        }

        if(success) {
            if (intentAction.equals("intent_normal_login")) {
                mContext.jumpToHome();
            } else if (intentAction.equals("intent_auth")) {
                mContext.setResult(Activity.RESULT_OK);
                mContext.finish();
            }
        } else {
            boolean handled = false;
            JSONObject json = null;
            // On failure, the reply is parsed as JSON and handleResult gets the first chance to
            // deal with it. If parsing throws, the raw reply text is shown instead.
            if (!TextUtils.isEmpty(response))
                try {
                    json = JSON.parseObject(response);
                    handled = handleResult(json, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.showMsgToast(response);
                }
            // When the reply was not handled, a parsed reply shows its errText. Otherwise the
            // server-configuration message appears when ExtraObjects.settingServerError is set,
            // which can also follow the raw-text toast above.
            if (!handled) {
                if (json != null) {
                    String errorMsg = json.getString("errText");
                    mContext.showMsgToast(errorMsg);
                } else if (ExtraObjects.settingServerError) {
                    mContext.showMsgToast(mContext.getString(R.string.server_config_error));
                }
            }
        }

        // Runs after both success and failure, undoing the disabled state set when the button was
        // clicked.
        mBtnLogin.setEnabled(true);
        mBtnLogin.setPressed(false);
        mBtnLogin.setText(getString(R.string.btn_login_txt));
    }

    protected boolean handleResult(JSONObject json, String response) {
        // Without JSON, stat falls back to the raw reply, but the json != null check below still
        // makes the method return false.
        String stat = response;
        if (json != null) stat = json.getString("stat");
        if ("ERR_MUST_CHANGE_PASSWORD".equals(stat) && json != null) {
            mContext.showMsgToast("为了您的帐号安全，请修改初始密码");
            String host = ScWebUtil.getCurrentHost(mContext);
            String initPasswordUrl = json.getString("url");
            String url = host + initPasswordUrl;
            Intent intent = new Intent(mContext, PasswordModifyActivity.class);
            intent.putExtra("page_url", url);
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }
}
