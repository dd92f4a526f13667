/*
 * Checks the verification code typed by the user and, on success, records the phone as bound. The
 * phone number and the expected code arrive as intent extras. verifyCode first compares the input
 * with that code locally, and only on a match submits it to the activation endpoint. A resend asks
 * the bind endpoint again, replaces the expected code and restarts the 60-second VerifyCodeTimer
 * that keeps the resend button disabled. Network results reach the UI through messageHandler
 * codes, and failures carry their text in errorMessage.
 */
package com.jalnedex.activity.persional;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.R;
import com.jalnedex.api.ApiUrls;
import com.jalnedex.api.UsernameExtraRequest;
import com.jalnedex.callback.RenameCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.common.AppConstants;

public class BindingVerifyPhoneActivity extends BaseActivity {

    private SharedPreferences preferences;
    private Button verifyButton;
    private ImageButton titleLeftButton;
    private ImageButton titleRightButton;
    private Button timeButton;
    private VerifyCodeTimer codeTimer;
    private Context context;
    private TextView titleCenterText;
    private String phone;
    private SharedPreferences userPreferences;
    private EditText verifyCodeEditText;
    private ImageView clearButton;
    private String code;
    private String errorMessage;

    /**
     * Returns false for an empty field; any non-empty text, even spaces, counts as entered.
     */
    private boolean isCodeEntered() {
        if ("".equals(verifyCodeEditText.getText().toString())
                || verifyCodeEditText.getText().toString() == null) {
            return false;
        }
        return true;
    }

    /**
     * Besides loading the two preference files, starts the first 60-second resend countdown as
     * soon as the screen opens.
     */
    public void loadPreferencesAndStartTimer() {
        preferences = this.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        userPreferences = getSharedPreferences(preferences.getString(
                "chivalrous_num", ""), Context.MODE_PRIVATE);
        // start() only posts the first tick to the main looper. timeButton is found later in
        // initUiView during the same onCreateView, so it is set before onTick runs.
        codeTimer = new VerifyCodeTimer(60000, 1000);
        codeTimer.start();
    }

    /**
     * Codes: 2 bound, -2 verification failed, 1 code resent, -1 resend failed.
     */
    Handler messageHandler = new Handler() {

        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // 验证失败
                case -2:
                    showToast(errorMessage);
                    break;

                // 重发验证码失败
                case -1:
                    showToast(errorMessage);
                    break;

                // 绑定成功
                case 2:
                    String phone = getIntent().getStringExtra("phone");
                    // Updates both the static AppConstants copies and the per-user preferences, so
                    // BindPhoneActivity shows the bound panel on its next refresh.
                    AppConstants.phone_bind = "1";
                    AppConstants.binding_phone = phone;
                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.putString("phonestate", "1");
                    editor.putString("binding_phone", phone);
                    editor.commit();
                    showToast(getString(R.string.ysx_bind_phone, phone));
                    finish();
                    break;

                // 验证码已重发
                case 1:
                    showToast(getString(R.string.ysx_send_verification_code,
                            getIntent().getStringExtra("phone")));
                    // Each resend gets a fresh timer. The old timer has already finished, because
                    // the resend button is only made clickable again in onFinish.
                    codeTimer = new VerifyCodeTimer(60000, 1000);
                    codeTimer.start();
                    break;
            }
        };

    };

    public void readIntentExtras(Intent intent) {
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
    }

    public void init() {
    }

    /**
     * A mismatch with the expected code shows an error and sends no request. A match sends the
     * code as the "code" parameter to the activation endpoint, then posts 2 or -2.
     */
    public void verifyCode() {
        if (!isCodeEntered()) {
            Toast.makeText(getBaseContext(), R.string.ysx_enter_verification_code, Toast.LENGTH_LONG).show();
        } else {
            if (code.equals(verifyCodeEditText.getText().toString())) {
                try {
                    UsernameExtraRequest usernameExtraRequest = new UsernameExtraRequest(this);
                    usernameExtraRequest.submitWithParam(userPreferences.getString("user_name", ""), "code", verifyCodeEditText.getText().toString(),
                            userPreferences.getString("app_key", ""), ApiUrls.actBindPhoneUrl, getString(R.string.ysx_verifying));
                    usernameExtraRequest.setCallback(new RenameCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            messageHandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onFailure(String error) {
                            errorMessage = error;
                            messageHandler.sendEmptyMessage(-2);
                        }
                    });
                } catch (Exception e) {

                }
            } else {
                showToast(getString(R.string.ysx_verification_code_error));
            }
        }
    }

    /**
     * Re-posts the stored phone to the bind endpoint; the returned code replaces the expected one,
     * so verifyCode checks against the latest code.
     */
    public void resendCode() {
        try {
            UsernameExtraRequest usernameExtraRequest = new UsernameExtraRequest(
                    this);
            usernameExtraRequest.submitWithParam(
                    userPreferences.getString("user_name", ""), "phone", phone,
                    userPreferences.getString("app_key", ""),
                    ApiUrls.bindPhoneUrl, getString(R.string.ysx_binding));
            usernameExtraRequest.setCallback(new RenameCallback() {

                @Override
                public void onSuccess(String code) {
                    BindingVerifyPhoneActivity.this.code = code;
                    messageHandler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(String error) {
                    errorMessage = error;
                    messageHandler
                            .sendEmptyMessage(-1);
                }
            });
        } catch (Exception e) {

        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.verify_button:
                    verifyCode();
                    break;

                case R.id.time_button:
                    resendCode();
                    break;
                // 返回按钮
                case R.id.title_left:
                    finish();
                    break;
                // 清除文本按钮
                case R.id.verifyPhone_clear:
                    verifyCodeEditText.setText("");
                    break;
            }
        }
    };

    /**
     * 重发验证码倒计时
     */
    class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Re-enables the resend button in green once the 60 seconds run out.
         */
        @Override
        public void onFinish() {
            timeButton.setText(R.string.ysx_verify_again);
            timeButton.setBackgroundColor(Color.rgb(120, 210, 75));
            timeButton.setClickable(true);
        }

        /**
         * Reapplied on every tick. The label shows whole seconds by integer division, e.g. 45600
         * ms left shows 45.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            timeButton.setClickable(false);
            timeButton.setBackgroundColor(Color.rgb(216, 213, 210));
            timeButton.setText(getString(R.string.ysx_resend_after, (millisUntilFinished / 1000)));
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_verifycode;
    }

    public void initUiTobView(View view) {
        titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleCenterText = (TextView) view.findViewById(R.id.title_center);
        titleRightButton = (ImageButton) view.findViewById(R.id.title_right);
        // 设置属性
        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.GONE);
        titleCenterText.setVisibility(View.VISIBLE);
        titleCenterText.setText(R.string.str_top_code_title);
        // 设置点击监听
        titleLeftButton.setOnClickListener(clickListener);
    }

    public void initUiView(View view) {
        verifyButton = (Button) view.findViewById(R.id.verify_button);
        verifyCodeEditText = (EditText) view.findViewById(R.id.verify_code);
        clearButton = (ImageView) view.findViewById(R.id.verifyPhone_clear);
        timeButton = (Button) view.findViewById(R.id.time_button);
        clearButton.setOnClickListener(clickListener);
        timeButton.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
    }

    /**
     * Extras must be read before verifyCode or resendCode can use phone and code.
     */
    @Override
    protected void onCreateView(View view) {
        context = this;
        readIntentExtras(getIntent());
        loadPreferencesAndStartTimer();
        initUiView(view);
        initUiTobView(view);
        init();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
