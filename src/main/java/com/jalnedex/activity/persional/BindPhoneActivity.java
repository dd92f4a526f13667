/*
 * Collects a phone number to bind, or shows the masked number that is already bound.
 * refreshBindState picks the panel from the phonestate flag in the per-user preferences. Sending a
 * valid number to the bind endpoint returns a code, which the handler forwards together with the
 * number to BindingVerifyPhoneActivity before closing this screen. Tapping the unbind button only
 * switches back to the number-entry panel. The state is re-read on every resume, so a bind
 * recorded by the verify screen appears the next time this screen is shown.
 */
package com.jalnedex.activity.persional;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.api.ApiUrls;
import com.jalnedex.api.UsernameExtraRequest;
import com.jalnedex.callback.RenameCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.common.AppConstants;

public class BindPhoneActivity extends BaseActivity {

    private TextView titleCenterText;
    private ImageButton titleLeftButton;
    private ImageButton titleRightButton;
    private LinearLayout unbindPhoneItem;
    private LinearLayout bindPhoneItem;
    private Button sendMessageButton;
    private Button unbindPhoneButton;
    private ImageView clearButton;
    private TextView unbindAccountText;
    private RelativeLayout bindTitleMsgLayout;
    private EditText phoneEditText;
    private SharedPreferences preferences;
    private SharedPreferences userPreferences;
    private Context context;
    private String phone;
    private String errorMessage;
    private String code;

    /**
     * The shared "preferences" file names the per-user file through chivalrous_num; user_name,
     * app_key and the phone state are all read from that second file.
     */
    public void loadPreferences() {
        preferences = this.getSharedPreferences("preferences",
                this.MODE_PRIVATE);
        userPreferences = getSharedPreferences(preferences.getString(
                "chivalrous_num", ""), this.MODE_PRIVATE);
    }

    /**
     * phonestate "0", or a missing key, shows the entry panel and its header message; any other
     * value hides them and shows the bound number.
     */
    public void refreshBindState() {
        if (userPreferences.getString("phonestate", "0").equals("0")) {
            bindPhoneItem.setVisibility(View.GONE);
            unbindPhoneItem.setVisibility(View.VISIBLE);
            bindTitleMsgLayout.setVisibility(View.VISIBLE);
        } else {
            unbindPhoneItem.setVisibility(View.GONE);
            bindPhoneItem.setVisibility(View.VISIBLE);
            bindTitleMsgLayout.setVisibility(View.GONE);
            String phone = userPreferences.getString("binding_phone", "0");
            // Masks characters 3 to 6, e.g. "13812345678" becomes "138****5678". replace swaps
            // every occurrence of those four characters, not only the one at index 3, and
            // substring needs at least seven characters.
            String maskedPhone = phone.replace(phone.substring(3, 7), "****");
            unbindAccountText.setText(maskedPhone);
        }
    }

    /**
     * Switches to the entry panel without touching stored state. A later onResume calls
     * refreshBindState, which brings the bound panel back if phonestate is still set.
     */
    public void showUnbindState() {
        bindPhoneItem.setVisibility(View.GONE);
        unbindPhoneItem.setVisibility(View.VISIBLE);
        titleCenterText.setText(getString(R.string.ysx_ui_unbind));
    }

    /**
     * Empty or invalid numbers stop with a toast; a valid one is posted as the "phone" parameter
     * to the bind endpoint.
     */
    public void sendBindCode() {
        phone = phoneEditText.getText().toString().trim();
        if (phone.length() == 0 || !AppConstants.isValidPhone(phone)) {
            Toast.makeText(context, R.string.ysx_enter_correct_phone, Toast.LENGTH_SHORT).show();
            return;
        }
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
                    // The success payload is kept as the expected verification code and handed on
                    // in the handler's case 1.
                    BindPhoneActivity.this.code = code;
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
     * Runs on the main thread. Case 1 relies on code already being stored, which the callback
     * ensures by assigning it before posting.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // 发送验证码失败
                case -1:
                    showToast(errorMessage);
                    break;

                // 验证码已发送，进入验证页面
                case 1:
                    showToast(getString(R.string.ysx_send_verification_code, phone));
                    Intent intent = new Intent(context,
                            BindingVerifyPhoneActivity.class);
                    // The verify screen reads these two extras to compare the entered code and to
                    // resend it.
                    intent.putExtra("phone", phoneEditText.getText().toString());
                    intent.putExtra("code", code);
                    startActivity(intent);
                    // This screen is closed, so the verify screen takes its place on the back
                    // stack.
                    BindPhoneActivity.this.finish();
                    break;

                case -2:
                    showToast(errorMessage);
                    break;

                // 解除绑定成功
                case 2:
                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.putString("phonestate", "0");
                    editor.putString("binding_phone", "");
                    editor.commit();
                    showToast(R.string.ysx_unbind_success);
                    BindPhoneActivity.this.finish();
                    break;
            }
        }

    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 发送验证码
                case R.id.sent_message:
                    MobclickAgent.onEvent(getBaseContext(), "relievephone");
                    sendBindCode();
                    break;
                // 清除文本
                case R.id.bind_phone_clear:
                    phoneEditText.setText("");
                    break;
                // 解除绑定
                case R.id.unbinding_phone_button:
                    MobclickAgent.onEvent(getBaseContext(), "sendphonecode");
                    showUnbindState();
                    break;
                case R.id.title_left:
                    finish();
                    break;
            }

        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_bindphone;
    }

    public void initUiTobView(View view) {
        titleLeftButton = (ImageButton) view.findViewById(R.id.title_left);
        titleCenterText = (TextView) view.findViewById(R.id.title_center);
        titleRightButton = (ImageButton) view.findViewById(R.id.title_right);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.GONE);
        titleCenterText.setVisibility(View.VISIBLE);
        titleCenterText.setText(R.string.str_top_bindphone_title);
        titleLeftButton.setOnClickListener(clickListener);
    }

    public void initUiView(View view) {
        bindTitleMsgLayout = (RelativeLayout) view.findViewById(R.id.bind_title_msg);
        sendMessageButton = (Button) view.findViewById(R.id.sent_message);
        unbindPhoneItem = (LinearLayout) view
                .findViewById(R.id.unbinding_phone_item);
        bindPhoneItem = (LinearLayout) view.findViewById(R.id.binding_phone_item);
        phoneEditText = (EditText) findViewById(R.id.bindphone_number);
        clearButton = (ImageView) view.findViewById(R.id.bind_phone_clear);
        // 设置点击监听
        clearButton.setOnClickListener(clickListener);
        unbindPhoneButton = (Button) view.findViewById(R.id.unbinding_phone_button);
        unbindAccountText = (TextView) view.findViewById(R.id.unbindding_phone_account);
        sendMessageButton.setOnClickListener(clickListener);
        unbindPhoneButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreateView(View view) {
        context = this;
        loadPreferences();
        initUiView(view);
        initUiTobView(view);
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
        // Re-reads phonestate so the panels match whatever the verify screen has saved.
        refreshBindState();
    }
}
