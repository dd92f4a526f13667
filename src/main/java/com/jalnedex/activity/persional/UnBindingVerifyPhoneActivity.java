/*
 * Screen for unbinding the user's phone: the user types an SMS verification code, it is compared
 * with the code expected from the server, and on a match it is submitted to the unbind endpoint.
 * onCreateView reads the expected code from the launching intent, loads the "preferences" store
 * and starts a 60-second resend countdown before it wires up the views. Request callbacks only
 * store results in fields and post a message code to handler. The handler shows toasts, restarts
 * the countdown or, after a successful unbind, clears the stored phone state and closes the
 * screen.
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
import com.jalnedex.base.BaseActivity;
import com.jalnedex.api.ApiUrls;
import com.jalnedex.api.UsernameCheckRequest;
import com.jalnedex.api.UsernameExtraRequest;
import com.jalnedex.callback.DownloadCallback;
import com.jalnedex.callback.RenameCallback;

public class UnBindingVerifyPhoneActivity extends BaseActivity {
    private Button verifyButton, timeButton;
    private CodeCountDownTimer countDownTimer;
    private ImageView clearButton;
    private EditText codeEditText;
    /**
     * Text of the last server failure; it is set just before -1 or -2 is posted so the handler can
     * show it.
     */
    private String errorMessage;
    private Context context;
    /**
     * The code the input must match; it comes first from the intent extra "code" and is replaced
     * by each successful resend.
     */
    private String expectedCode;

    private ImageButton leftButton, rightButton;
    private TextView centerTitle;
    private SharedPreferences preferences;

    /**
     * Handles clicks from the back arrow, the clear icon, the resend button and the verify button;
     * any other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    UnBindingVerifyPhoneActivity.this.finish();
                    break;
                case R.id.verifyPhone_clear:
                    UnBindingVerifyPhoneActivity.this.codeEditText.setText("");
                    break;
                case R.id.time_button:
                    ReVerify();
                    break;
                case R.id.verify_button:
                    Verify();
                    break;
            }
        }
    };
    private boolean isCodeEntered() {
        // Only non-empty text counts as an entered code.
        return !"".equals(this.codeEditText.getText().toString()) && this.codeEditText.getText().toString() != null;
    }

    public void ReVerify() {
        try {
            UsernameCheckRequest smsRequest = new UsernameCheckRequest(this);
            // Sends the resend request with the stored user_name and app_key (empty strings when
            // absent) and a progress message; the callback is attached after the request call.
            smsRequest.requestCheck(this.preferences.getString("user_name", ""), this.preferences.getString("app_key", ""), ApiUrls.UNBIND_SEND_CODE,getString(R.string.ysx_unbinding));
            smsRequest.setCallback( new DownloadCallback() {
                @Override
                public void onSuccess(String code) {
                    // The new server code replaces expectedCode, so the next Verify compares
                    // against it; message 1 tells the handler to confirm the SMS and restart the
                    // countdown.
                    UnBindingVerifyPhoneActivity.this.expectedCode = code;
                    UnBindingVerifyPhoneActivity.this.handler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(String result) {
                    UnBindingVerifyPhoneActivity.this.errorMessage = result;
                    UnBindingVerifyPhoneActivity.this.handler.sendEmptyMessage(-1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Verify() {
        try {
            // Empty input stops here with a prompt, and no request is sent.
            if (!isCodeEntered()) {
                Toast.makeText(getBaseContext(), R.string.ysx_enter_verification_code, Toast.LENGTH_LONG).show();
                return;
            }
            // The entered code must match the one received from the server before it is submitted
            if (!expectedCode.equals(codeEditText.getText().toString())) {
                showToast(R.string.ysx_verification_code_error);
                return;
            }
            // Only a code that matches locally reaches the server; it is sent as the "code"
            // parameter together with user_name and app_key.
            UsernameExtraRequest verifyRequest = new UsernameExtraRequest(this);
            verifyRequest.submitWithParam(this.preferences.getString("user_name", ""), "code", this.codeEditText.getText().toString(), this.preferences.getString("app_key", ""), ApiUrls.UNBIND_VERIFY,getString(R.string.ysx_verifying));
            verifyRequest.setCallback(new RenameCallback() {
                @Override
                public void onSuccess(String code) {
                    // Message 2 makes the handler clear the stored binding and finish the screen.
                    UnBindingVerifyPhoneActivity.this.handler.sendEmptyMessage(2);
                }

                @Override
                public void onFailure(String result) {
                    UnBindingVerifyPhoneActivity.this.errorMessage = result;
                    UnBindingVerifyPhoneActivity.this.handler.sendEmptyMessage(-2);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_verifycode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onCreateView(View view) {
        // Order matters: readIntent and initDefalut set expectedCode, preferences and
        // countDownTimer before the views are bound. The countdown starts before timeButton is
        // looked up, so its tick callbacks depend on initUiView having run by the time they are
        // delivered.
        context = this;
        readIntent(getIntent());
        initDefalut();
        initUiView(view);
        initUiTobView(view);
        refreshUIView();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void readIntent(Intent intent) {
        expectedCode = intent.getStringExtra("code");
    }

    public void refreshUIView() {

    }

    public void initDefalut() {
        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // 60000 ms in total with 1000 ms ticks locks the resend button for 60 seconds after the
        // screen opens.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        countDownTimer.start();

    }

    public void initUiView(View view) {
        timeButton = (Button) view.findViewById(R.id.time_button);
        verifyButton = (Button) view.findViewById(R.id.verify_button);
        codeEditText = (EditText) view.findViewById(R.id.verify_code);
        clearButton = (ImageView) view.findViewById(R.id.verifyPhone_clear);
        clearButton.setOnClickListener(clickListener);
        timeButton.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
    }


    public void initUiTobView(View view) {
        //顶部导航控制
        leftButton = (ImageButton) view.findViewById(R.id.title_left);
        centerTitle = (TextView) view.findViewById(R.id.title_center);
        rightButton = (ImageButton) view.findViewById(R.id.title_right);

        //初始化top组件
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        centerTitle.setVisibility(View.VISIBLE);
        centerTitle.setText(R.string.str_top_code_title);

        leftButton.setOnClickListener(clickListener);

    }

    /**
     * Created on the activity's thread, so request callbacks post message codes here and all UI
     * changes run on that thread: -1 and -2 show errorMessage, 1 confirms the SMS and restarts the
     * countdown, and 2 completes the unbind.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case -2:
                    showToast(UnBindingVerifyPhoneActivity.this.errorMessage);
                    break;
                case -1:
                    showToast(UnBindingVerifyPhoneActivity.this.errorMessage);
                    break;
                case 1:
                    // The toast text is formatted with the stored binding_phone, or with an empty
                    // string if none is stored.
                    UnBindingVerifyPhoneActivity
                            .this
                            .showToast(
                                    UnBindingVerifyPhoneActivity
                                            .this
                                            .getString(
                                                    R.string.ysx_send_verification_code,
                                                    preferences
                                                            .getString(
                                                                    "binding_phone",
                                                                    "")));
                    // A new timer is made each time because the previous one has already finished;
                    // the resend button becomes clickable again only in onFinish.
                    UnBindingVerifyPhoneActivity.this.countDownTimer = new CodeCountDownTimer(
                            60000, 1000);
                    UnBindingVerifyPhoneActivity.this.countDownTimer.start();
                    break;

                case 2:
                    // Sets phonestate to "0" and clears binding_phone; commit writes them
                    // synchronously before the screen finishes.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("phonestate", "0");
                    editor.putString("binding_phone", "");
                    editor.commit();
                    showToast(R.string.ysx_unbind_success);
                    finish();
                    break;


            }
        }
    };

    /**
     * Drives timeButton's state: grey and not clickable while counting, then green and clickable
     * with the retry label once it finishes.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            timeButton.setText(R.string.ysx_verify_again);
            timeButton.setBackgroundColor(Color.rgb(120, 210, 75));
            timeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timeButton.setClickable(false);
            timeButton.setBackgroundColor(Color.rgb(216, 213, 210));
            // Shows whole seconds left, truncated: with 59400 ms remaining, 59400 / 1000 shows 59.
            timeButton.setText(getString(R.string.ysx_resend_after, millisUntilFinished / 1000));

        }

    }
}
