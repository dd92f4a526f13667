/*
 * Lets the signed-in user bind or unbind an email address, then polls the account state until the
 * change shows up. onCreateView loads the preference files, finds the views and picks the bound or
 * unbound panel from the emailstate flag. A button tap sends a bind or unbind request. The
 * request's callback stores any error in errorMessage and posts a code to messageHandler. The
 * handler shows a toast and starts a ResendTimer, and each tick of that timer issues a fresh
 * user-info request whose callback re-reads emailstate and closes the screen once the flag has
 * flipped.
 */
package com.jalnedex.activity.persional;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.api.ApiUrls;
import com.jalnedex.api.UserInfoRequest;
import com.jalnedex.api.UsernameCheckRequest;
import com.jalnedex.api.UsernameExtraRequest;
import com.jalnedex.callback.AccountCallback;
import com.jalnedex.callback.DownloadCallback;
import com.jalnedex.callback.RenameCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.common.AppConstants;

public class BindEmailActivity extends BaseActivity {

    private TextView titleCenterText;
    private ImageButton titleLeftButton;
    private ImageButton titleRightButton;
    private LinearLayout unbindEmailItem;
    private LinearLayout bindEmailItem;
    private Button sendMailButton;
    private Button bindEmailButton;
    private ImageView clearButton;
    private TextView bindEmailAddressText;
    private SharedPreferences preferences;
    private SharedPreferences userPreferences;
    private Context context;
    private EditText emailEditText;
    private String errorMessage;
    private String email;

    /**
     * Opens the shared "preferences" file, then the per-user file named by the value stored there
     * under chivalrous_num. Every later read of user_name, app_key and the email state goes
     * through userPreferences, so this must run before any other method here.
     */
    public void loadPreferences() {
        preferences = this.getSharedPreferences("preferences",
                this.MODE_PRIVATE);
        userPreferences = getSharedPreferences(preferences.getString(
                "chivalrous_num", ""), this.MODE_PRIVATE);
    }

    /**
     * Shows exactly one of the two panels. emailstate "0", which is also the default when the key
     * is missing, means nothing is bound and the entry panel is shown; any other value shows the
     * bound panel with the stored address.
     */
    public void refreshBindState() {
        if (userPreferences.getString("emailstate", "0").equals("0")) {
            bindEmailItem.setVisibility(View.GONE);
            unbindEmailItem.setVisibility(View.VISIBLE);
        } else {
            unbindEmailItem.setVisibility(View.GONE);
            bindEmailItem.setVisibility(View.VISIBLE);
            String email = userPreferences.getString("binding_email", "");
            // Keeps the first three characters and everything from the first '@' on, e.g.
            // "abcdef@mail" becomes "abc****@mail"; an address shorter than three characters or
            // without '@' is shown unmasked.
            String maskedEmail = email.length() >= 3 && email.indexOf("@") >= 0 ? email.substring(0, 3) + "****"
                    + email.substring(email.indexOf("@"), email.length()) : email;
            bindEmailAddressText.setText(getString(R.string.ysx_bound_email, maskedEmail));
        }
    }

    /**
     * Asks the server to send an unbind link for the current user. The result reaches the UI only
     * through messageHandler: code 2 on success, or -2 with errorMessage on failure.
     */
    public void unbindEmail() {
        MobclickAgent.onEvent(getBaseContext(), "relieveemail");
        try {
            UsernameCheckRequest usernameCheckRequest = new UsernameCheckRequest(
                    this);
            usernameCheckRequest.requestCheck(
                    userPreferences.getString("user_name", ""),
                    userPreferences.getString("app_key", ""),
                    ApiUrls.unbindEmailUrl,
                    getString(R.string.ysx_unbinding));
            usernameCheckRequest.setCallback(new DownloadCallback() {

                @Override
                public void onSuccess(String msg) {
                    messageHandler.sendEmptyMessage(2);
                }

                @Override
                public void onFailure(String error) {
                    // errorMessage is written before the message is posted, so the handler reads
                    // this failure's text.
                    errorMessage = error;
                    messageHandler.sendEmptyMessage(-2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the typed address, then submits it as the "email" parameter to the bind endpoint;
     * success posts 1 and failure posts -1 with errorMessage.
     */
    public void sendBindEmail() {
        MobclickAgent.onEvent(getBaseContext(), "sendemail");
        // Kept in a field because the success toast in messageHandler formats this address later.
        email = emailEditText.getText().toString().trim();
        // Empty or invalid input stops here with a toast and sends no request.
        if (email.length() == 0 || !AppConstants.isValidEmail(email)) {
            Toast.makeText(context, R.string.ysx_enter_correct_email, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            UsernameExtraRequest usernameExtraRequest = new UsernameExtraRequest(
                    this);
            usernameExtraRequest.submitWithParam(
                    userPreferences.getString("user_name", ""), "email", email,
                    userPreferences.getString("app_key", ""),
                    ApiUrls.bindEmailUrl, getString(R.string.ysx_binding));
            usernameExtraRequest.setCallback(new RenameCallback() {

                @Override
                public void onSuccess(String msg) {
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

    /**
     * **
     * 绑定邮箱验证，主动获取新的UserInfo
     */
    public void waitForEmailBound() {
        // A new request object is built on every timer tick. The callback only acts when
        // emailstate already reads "1", so ticks that still see "0" do nothing and polling
        // continues.
        UserInfoRequest userInfoRequest = new UserInfoRequest(this);
        userInfoRequest.initRequestQueue();
        userInfoRequest.setCallback(new AccountCallback() {

            @Override
            public void AccountSuccess() {
                if (userPreferences.getString("emailstate", "0").equals("1")) {
                    showToast(getString(R.string.ysx_email_bind_success));
                    finish();
                }
            }
        });

    }

    /**
     * **
     * 解绑邮箱验证，主动获取新的UserInfo
     */
    public void waitForEmailUnbound() {
        // Mirror of the bind check: closes the screen with a success toast once emailstate reads
        // "0" again.
        UserInfoRequest userInfoRequest = new UserInfoRequest(this);
        userInfoRequest.initRequestQueue();
        userInfoRequest.setCallback(new AccountCallback() {

            @Override
            public void AccountSuccess() {
                if (userPreferences.getString("emailstate", "0").equals("0")) {
                    showToast(getString(R.string.ysx_unbind_success));
                    finish();
                }
            }
        });

    }

    /**
     * Created on the main thread, so its messages run there and may touch views. Codes: 1 bind
     * link sent, -1 bind failed, 2 unbind link sent, -2 unbind failed.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case -1:
                    // 绑定邮箱失败信息
                    showToast(errorMessage);
                    break;

                case -2:
                    // 解绑邮箱失败信息
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 1:
                    // 绑定链接已经发送
                    showToast(getString(R.string.ysx_message_sent_bind, email));
                    sendMailButton.setText(R.string.ysx_resend_message);
                    // Polls every 6 seconds for 60 seconds, which is about ten user-info requests;
                    // true selects the bound check.
                    ResendTimer resendTimer = new ResendTimer(60000, 6000, true);
                    resendTimer.start();
                    break;

                case 2:
                    // 解绑链接已经发送
                    showToast(getString(R.string.ysx_message_sent_unbind,
                            userPreferences.getString("binding_email", "")));
                    bindEmailButton.setText(R.string.ysx_resend_message);
                    // Reuses the resendTimer local declared under case 1, because all cases of a
                    // switch share one scope; false selects the unbound check.
                    resendTimer = new ResendTimer(60000, 6000, false);
                    resendTimer.start();
                    break;
            }
        }

    };
    /**
     * One listener serves every button and dispatches on the view id; the close button reports
     * RESULT_CANCELED to the caller.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sent_mail_button:
                    // 发送绑定链接
                    sendBindEmail();
                    break;
                case R.id.bind_email_button:
                    // 发送解绑链接
                    unbindEmail();
                    break;
                // 清除文本
                case R.id.bind_email_clear:
                    emailEditText.setText("");
                    break;
                case R.id.title_left:
                    // 关闭按钮
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    /**
     * 定时刷新账户信息，检查邮箱绑定状态
     */
    class ResendTimer extends CountDownTimer {

        /**
         * Chooses which check each tick runs: true waits for emailstate "1", false waits for "0".
         */
        private boolean binding = false;

        public ResendTimer(long millisInFuture, long countDownInterval,
                           boolean binding) {
            super(millisInFuture, countDownInterval);
            this.binding = binding;
        }

        /**
         * Nothing happens at the end: after 60 seconds polling simply stops and the screen stays
         * open.
         */
        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks keep firing after finish(), so this guard stops new requests once the activity
            // is closing, for example after a successful check.
            if (!isFinishing()) {
                if (binding) {
                    waitForEmailBound();
                } else {
                    waitForEmailUnbound();
                }
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bindmail;
    }

    public void initTopUIView(View view) {
        titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleCenterText = (TextView) view.findViewById(R.id.title_center);
        titleRightButton = (ImageButton) view.findViewById(R.id.title_right);
        // 设置属性
        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.GONE);
        titleCenterText.setVisibility(View.VISIBLE);
        titleCenterText.setText(R.string.str_top_bindemail_title);
        // 设置点击监听
        titleLeftButton.setOnClickListener(clickListener);
    }

    public void initUIView(View view) {
        sendMailButton = (Button) view.findViewById(R.id.sent_mail_button);
        bindEmailButton = (Button) view.findViewById(R.id.bind_email_button);
        unbindEmailItem = (LinearLayout) view
                .findViewById(R.id.unbind_email_item);
        bindEmailItem = (LinearLayout) view.findViewById(R.id.bind_email_item);
        emailEditText = (EditText) findViewById(R.id.unbind_mailaddress);
        bindEmailAddressText = (TextView) view
                .findViewById(R.id.bind_email_address);
        clearButton = (ImageView) view.findViewById(R.id.bind_email_clear);
        // 设置点击监听
        sendMailButton.setOnClickListener(clickListener);
        bindEmailButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
    }

    /**
     * Order matters: preferences must be loaded and views found before refreshBindState reads
     * emailstate and toggles the panels.
     */
    @Override
    protected void onCreateView(View view) {
        context = this;
        loadPreferences();
        initUIView(view);
        initTopUIView(view);
        refreshBindState();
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
