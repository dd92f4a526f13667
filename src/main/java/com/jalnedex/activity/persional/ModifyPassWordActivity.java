/*
 * Changes the account password using three fields: old, new and confirmation. Each field has a
 * watcher that records its text and shows the matching reveal checkbox only while the field has
 * content. The shared toggle listener switches a field between masked and visible input. The
 * confirm button reads all three fields, runs validateInput, and only then sends the change
 * request. On success the session is cleared and the login screen is opened.
 */
package com.jalnedex.activity.persional;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.api.ApiUrls;
import com.jalnedex.api.PasswordChangeApi;
import com.jalnedex.callback.SyncCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.bean.Credentials;
import com.jalnedex.util.SessionManager;

public class ModifyPassWordActivity extends BaseActivity {
    private Context context;
    private SharedPreferences preferences, userPreferences;
    private ImageButton titleLeft, titleRight;
    private TextView titleCenter;
    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    private CheckBox showOldPasswordBox, showNewPasswordBox, showConfirmPasswordBox;
    private Button confirmButton;
    private String oldPasswordText, newPasswordText, confirmPasswordText;
    /**
     * Latest text from each field's watcher; besides the checkbox visibility check, the toggle
     * listener uses these to put the cursor back at the end.
     */
    private CharSequence oldPasswordSequence, newPasswordSequence, confirmPasswordSequence;
    private TextWatcher oldPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //EditText实时监听
            oldPasswordSequence = s;
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The reveal box is made invisible rather than gone, so the layout does not shift when
            // the field is cleared.
            if (oldPasswordSequence.length() > 0) {
                showOldPasswordBox.setVisibility(View.VISIBLE);
            } else {
                showOldPasswordBox.setVisibility(View.INVISIBLE);
            }

        }
    };
    private TextWatcher newPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //EditText实时监听
            newPasswordSequence = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (newPasswordSequence.length() > 0) {
                showNewPasswordBox.setVisibility(View.VISIBLE);
            } else {
                showNewPasswordBox.setVisibility(View.INVISIBLE);
            }
        }
    };
    private TextWatcher confirmPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //EditText实时监听
            confirmPasswordSequence = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (confirmPasswordSequence.length() > 0) {
                showConfirmPasswordBox.setVisibility(View.VISIBLE);
            } else {
                showConfirmPasswordBox.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * One listener serves all three reveal checkboxes and picks the field to change from the
     * checkbox id.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.et_checkbox1:
                    if (isChecked) {
                        // Class text plus the visible-password variation reveals the text. Hiding
                        // it restores class text plus the password variation.
                        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Puts the cursor after the last character, using the length the field's
                    // watcher last recorded; e.g. with 8 characters typed the cursor goes to
                    // position 8.
                    oldPasswordEdit.setSelection(oldPasswordSequence.length());
                    break;
                case R.id.et_checkbox2:
                    if (isChecked) {
                        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    newPasswordEdit.setSelection(newPasswordSequence.length());
                    break;
                case R.id.et_checkbox3:
                    if (isChecked) {
                        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    confirmPasswordEdit.setSelection(confirmPasswordSequence.length());
                    break;
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                // Only the confirm button and the back title button use this listener, because the
                // right title button is hidden.
                case R.id.confirm_modify:
                    modifyPassword();
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_modifypassword;
    }

    @Override
    protected void onCreateView(View view) {
        context = this;
        initPreferences();
        initUiView(view);
        initTopUiView(view);
        initExtra();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The text is read from all three fields before validation, and validateInput works only on
     * these captured strings.
     */
    private void modifyPassword() {
        oldPasswordText = oldPasswordEdit.getText().toString();
        newPasswordText = newPasswordEdit.getText().toString();
        confirmPasswordText = confirmPasswordEdit.getText().toString();
        if (validateInput()) {
            try {

                Credentials credentials = new Credentials();
                // The old password goes in the token field and the new one in the password field,
                // along with the stored user name. The request is sent with the per-user
                // "app_key", ApiUrls.modifyPwdUrl and a progress message.
                credentials.token = oldPasswordText;
                credentials.password = newPasswordText;
                credentials.username = userPreferences.getString("user_name", "");
                PasswordChangeApi passwordChangeApi = new PasswordChangeApi(this);
                passwordChangeApi.changePassword(credentials, userPreferences.getString("app_key", ""), ApiUrls.modifyPwdUrl, getString(R.string.ysx_modifying));
                passwordChangeApi.setListener(new SyncCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        showToast(getString(R.string.ysx_modify_success));
                        // After a successful change the session is cleared and LoginActivity opens
                        // with the extra "login" set to 1, so the user signs in again with the new
                        // password. This screen is not finished here.
                        SessionManager.getInstance().clearSession();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("login", 1);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The failure message comes from the API callback and is shown as it is.
                        showToast(msg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own toast. For
     * the old password only the length is checked here, and at least 6 characters are needed. The
     * new password must contain no space and be 6 to 16 characters long, so "abc 1234" fails on
     * the space, "abc12" fails on length 5, and 17 characters fail. The confirmation must match
     * exactly, including case.
     */
    private boolean validateInput() {

        if (oldPasswordText.length() == 0 || oldPasswordText.length() < 6) {
            //旧密码不正确
            Toast.makeText(context, R.string.ysx_password_invalid, Toast.LENGTH_SHORT).show();
            return false;
        } else {

            if (newPasswordText.contains(" ")) {
                showToast(getString(R.string.ysx_password_with_space));
                return false;
            } else if (newPasswordText.length() < 6 || newPasswordText.length() > 16) {
                Toast.makeText(context, R.string.ysx_new_password, Toast.LENGTH_SHORT).show();
                return false;
            } else if (!confirmPasswordText.equals(newPasswordText)) {
                Toast.makeText(context, R.string.ysx_not_identical_new, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    }
    public void initPreferences(){
        preferences = getSharedPreferences("preferences",MODE_PRIVATE);
        // Opens the per-user store named by the "chivalrous_num" value; the user name and app key
        // for the request are read from it.
        userPreferences =getSharedPreferences(preferences.getString("chivalrous_num",null),MODE_PRIVATE);
    }

    public void initExtra() {
    }
    public void initTopUiView(View v){
        titleLeft = v.findViewById(R.id.title_left);
        titleCenter = v.findViewById(R.id.title_center);
        titleRight = v.findViewById(R.id.title_right);
        titleLeft.setVisibility(View.VISIBLE);
        titleRight.setVisibility(View.GONE);
        titleCenter.setVisibility(View.VISIBLE);
        titleCenter.setText(R.string.str_top_modifypwd_title);
        titleLeft.setOnClickListener(clickListener);
    }
    public void initUiView(View view) {
        oldPasswordEdit = (EditText) view.findViewById(R.id.et_lod_pwd);
        newPasswordEdit = (EditText) view.findViewById(R.id.et_new_pwd);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.et_renew_pwd);
        showOldPasswordBox = (CheckBox) view.findViewById(R.id.et_checkbox1);
        showNewPasswordBox = (CheckBox) view.findViewById(R.id.et_checkbox2);
        showConfirmPasswordBox = (CheckBox) view.findViewById(R.id.et_checkbox3);
        confirmButton = (Button) view.findViewById(R.id.confirm_modify);
        oldPasswordEdit.addTextChangedListener(oldPasswordWatcher);
        newPasswordEdit.addTextChangedListener(newPasswordWatcher);
        confirmPasswordEdit.addTextChangedListener(confirmPasswordWatcher);
        showOldPasswordBox.setOnCheckedChangeListener(toggleListener);
        showNewPasswordBox.setOnCheckedChangeListener(toggleListener);
        showConfirmPasswordBox.setOnCheckedChangeListener(toggleListener);
        confirmButton.setOnClickListener(clickListener);
    }
}
