/*
 * Screen that completes an SMS code check in one of two modes, picked from the launching intent's
 * action: confirming a login with a code sent to a known phone, or binding a new phone number to a
 * user. onCreate checks the action and the uid extra, wires the inputs, and then initMode reads
 * the mode's own extras and sets up the UI; any missing or invalid input finishes the activity at
 * once. The send button goes through requestSmsCode: in SmsAuth mode it repeats a login to trigger
 * the SMS, and in BindPhone mode it asks the account service to send a code. Both paths start
 * countDown with the interval the server returns, and the verify button sends the typed code to
 * the service and returns RESULT_OK to the caller on success.
 */
package cn.drasalio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.utils.ContextUtils;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;

public class SmsAuthActivity extends BasicActivity implements TextWatcher, View.OnClickListener {
    /**
     * Intent extra keys. KEY_UID is required in both modes, and SmsAuth also requires KEY_ACCOUNT
     * and KEY_PHONE.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_PWD = "password";
    public static final String KEY_INTERVAL = "interval";

    /**
     * Actions that select the mode. Both are prefixed with the package name, so a launching intent
     * must set one of them exactly or onCreate finishes.
     */
    public static final String ACTION_SMS_AUTH = ContextUtils.getPackageName() + ".sms_auth";
    public static final String ACTION_SMS_BIND_PHONE =  ContextUtils.getPackageName() + ".sms_bind_phone";

    private enum  AuthMode {
        SmsAuth,
        BindPhone,
    }

    EditText mPhoneInput;
    EditText mSmsCodeInput;
    Button mBtnSendSmsCode;
    Button mBtnVerifyCode;
    TextView mTips;

    /**
     * Set in onCreate before any listener is attached, so the switches in the click and text
     * callbacks always see a value.
     */
    AuthMode mMode;
    String mUid;
    String mAccount;
    String mPhone;
    String mPwd;
    /**
     * Seconds for the first countdown in SmsAuth mode; it defaults to 60 when the extra is absent.
     */
    int mInterval;

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        Intent intent = getIntent();
        // Any other action, including none, shows an error toast and finishes before any view is
        // looked up.
        if (ACTION_SMS_AUTH.equals(intent.getAction())) {
            mMode = AuthMode.SmsAuth;
        } else if (ACTION_SMS_BIND_PHONE.equals(intent.getAction())) {
            mMode = AuthMode.BindPhone;
        } else {
            showMsgToast(getString(R.string.request_param_invalid));
            finish();
            return;
        }

        mUid = intent.getStringExtra(KEY_UID);
        if (TextUtils.isEmpty(mUid)) {
            showMsgToast(getString(R.string.request_param_invalid));
            finish();
            return;
        }

        mPhoneInput = (EditText) findViewById(R.id.phone_input);
        mSmsCodeInput = (EditText) findViewById(R.id.sms_code_input);
        mBtnSendSmsCode = (Button) findViewById(R.id.btn_send_auth_sms);
        mBtnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
        mTips = (TextView) findViewById(R.id.auth_message_tips);

        // One TextWatcher is registered on both inputs, so afterTextChanged recomputes both button
        // states whichever field changed.
        mSmsCodeInput.addTextChangedListener(this);
        mBtnSendSmsCode.setOnClickListener(this);
        mBtnVerifyCode.setOnClickListener(this);
        mPhoneInput.addTextChangedListener(this);

        // initMode may itself finish the activity when the SmsAuth extras are missing.
        initMode();
    }

    @Override
    public int getContentViewID() {
        return R.layout.yun_activity_sms_auth;
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem _actionBarItem, int _position) {
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int _position) {
        finish();
        return true;
    }

    @Override
    public int getNeedServiceType() {
        return ACCOUNT_SERVICE;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Verify is enabled only while some code has been typed. In BindPhone mode, Send is also
        // gated on StringUtil.isMobile. In SmsAuth mode, Send is left to countDown.
        mBtnVerifyCode.setEnabled(mSmsCodeInput.getText().length() > 0);

        switch (mMode) {
            case BindPhone:
                mBtnSendSmsCode.setEnabled(StringUtil.isMobile(mPhoneInput.getText().toString()));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify_code : {
                doVerifyAuthCode(mSmsCodeInput.getText().toString());
                break;
            }

            case R.id.btn_send_auth_sms: {
                requestSmsCode();
                break;
            }
        }
    }

    private void initMode() {
        switch (mMode) {
            case SmsAuth: {
                getSuActionBar().setTitle(getString(R.string.sms_auth));
                // SmsAuth needs a non-empty account and phone. The password may be absent; it is
                // passed as-is to the login that resends the code.
                mAccount = getIntent().getStringExtra(KEY_ACCOUNT);
                mPhone = getIntent().getStringExtra(KEY_PHONE);
                mInterval = getIntent().getIntExtra(KEY_INTERVAL, 60);
                mPwd = getIntent().getStringExtra(KEY_PWD);
                if (TextUtils.isEmpty(mAccount) || TextUtils.isEmpty(mPhone)) {
                    showMsgToast(getString(R.string.request_param_invalid));
                    finish();
                    return;
                }

                // The phone is already known, so its input is hidden and the tips name it. The
                // countdown starts at once with mInterval, which keeps Send disabled for that many
                // seconds.
                mPhoneInput.setVisibility(View.GONE);
                mTips.setText(getString(R.string.auth_message_send_tips, mPhone));
                countDown(mInterval, 0);

                break;
            }

            case BindPhone: {
                getSuActionBar().setTitle(getString(R.string.bind_phone));
                mPhoneInput.setVisibility(View.VISIBLE);
                // Send starts disabled until afterTextChanged sees a valid mobile number.
                mBtnSendSmsCode.setEnabled(false);
                mTips.setText(R.string.bind_phone_suggestion);
                break;
            }
        }
    }

    /**
     * Ticks once per second on mHandler. While interval is non-zero, each run disables Send and
     * the phone input, shows the remaining seconds, and reschedules itself with interval - 1 after
     * 1000 ms. At zero it re-enables both and restores the send label. For example, countDown(3,
     * 0) shows 3, 2 and 1 at one-second steps and re-enables on the fourth run, about three
     * seconds later.
     */
    private void countDown(final int interval, int delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                 mBtnSendSmsCode.setEnabled(interval == 0);
                mPhoneInput.setEnabled(interval == 0);
                if (interval != 0) {
                    mBtnSendSmsCode.setText(getString(R.string.re_send_auth_sms_code_remind, interval));
                    countDown(interval - 1, 1000);
                } else {
                    mBtnSendSmsCode.setText(getString(R.string.send_auth_sms_code));
                }
            }
        }, delay);
    }

    /**
     * Both modes end the same way. On success, RESULT_OK is set and the activity closes; otherwise
     * the server's error text is toasted and the user can try again.
     */
    private void doVerifyAuthCode(String authCode) {
        try {
            switch (mMode) {
                case SmsAuth: {
                    mAccountService.checkPhoneCode(mAccount, mUid, authCode, new BasicCallback(this) {
                        @Override
                        protected void updateUI(Result _result) {
                            if (_result.isSuccess()) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showMsgToast(DrasalioException.getErrorText(_result.getError()));
                            }
                        }

                    });
                    break;
                }
                case BindPhone:
                    // The number is read from the input at verify time, not taken from the send
                    // step.
                    String phone = mPhoneInput.getText().toString();
                    mAccountService.bindPhone(mUid, phone, authCode, new BasicCallback(this) {
                        @Override
                        protected void updateUI(Result _result) {
                            if (_result.isSuccess()) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showMsgToast(DrasalioException.getErrorText(_result.getError()));
                            }
                        }
                    });
                    break;
            }
            } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void requestSmsCode() {
        switch (mMode) {
            case SmsAuth: {
                // SmsAuth has no send-code call. It repeats the login with the stored account and
                // password, and smsLogin starts the countdown from the failure response.
                smsLogin(mAccount, mPwd);
                break;
            }

            case BindPhone: {
                String phone = mPhoneInput.getText().toString();
                try {
                    // On success, the bundle's "result" int is the wait in seconds before another
                    // send, and it restarts countDown.
                    mAccountService.sendCode(phone, 0, new BasicCallback(this) {
                        @Override
                        protected void updateUI(Result _result) {
                            if (_result.isSuccess()) {
                                int interval = _result.getBundle().getInt("result");
                                countDown(interval, 0);
                            } else {
                                showMsgToast(DrasalioException.getErrorText(_result.getError()));
                            }

                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    /**
     * A failed login whose JSON has stat OK_SMS_CODE_SEND means a code was sent. Its interval
     * field starts countDown and no error is shown. Any other failure falls through to the error
     * toast, including JSON that is null, fails to parse or lacks an interval (that case throws
     * when unboxed and is caught). A successful login does nothing here.
     */
    private void smsLogin(String userNumber, String pwd) {

        try {
            mAccountService.login(userNumber, pwd, getCurrentLoginType(), getServerUrl(), true, true, new BasicCallback(this) {

                @Override
                protected void updateUI(Result _result) {
                    if (!_result.isSuccess()) {
                        String json = DrasalioException.getJsonText(_result.getError());
                        try {
                            JSONObject jsonObject = JSON.parseObject(json);
                            String stat = jsonObject.getString("stat");
                            if ("OK_SMS_CODE_SEND".equals(stat)) {
                                int interval = jsonObject.getInteger("interval");
                                countDown(interval, 0);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showMsgToast(DrasalioException.getErrorText(_result.getError()));
                    }

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
