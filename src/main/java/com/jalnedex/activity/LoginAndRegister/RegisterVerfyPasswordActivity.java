/*
 * Lets the user set a password for the phone number passed in the "name" extra, then completes
 * registration with that number, the "code" extra and the password. With the eye box checked, one
 * visible password field is enough; unchecked, the text is masked and a matching confirmation
 * field must also be filled. validateAndSubmit checks the input and calls submitRegistration,
 * whose success callback posts to the handler, which opens the home screen and finishes this one.
 * The Back key, and the title-bar button while a password field has the keyboard, open a dialog
 * that clears the session and goes to LoginActivity.
 */
package com.jalnedex.activity.LoginAndRegister;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasalio.android.activity.HomeActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.api.FunctionClickRequest;
import com.jalnedex.api.LoginRequest;
import com.jalnedex.callback.DeleteCallback;
import com.jalnedex.backup.db.DBHelper;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.util.DeviceIdUtil;
import com.jalnedex.util.SessionManager;

public class RegisterVerfyPasswordActivity extends BaseNoReceiverActivity {

	private TextView verifyPhoneText;
	private Button verifyButton;
	private EditText passwordEdit, confirmPasswordEdit;
	private LinearLayout confirmPasswordLayout, passwordLayout, codeLayout;
	private CheckBox passwordEyeCheck, confirmEyeCheck;
	private SharedPreferences preferences;
	private CharSequence passwordText;
	private String phoneName, verifyCode;
	private Dialog backDialog;
	// 处理返回结果
	Handler handler = new Handler() {

		// Only message 1, posted by submitRegistration's success callback, has any effect. It
		// clears the session, records the register event, writes dailognum 1 into the preferences
		// file named by "chivalrous_num", then opens home and finishes this screen.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:// 注册验证码成功
				SessionManager.getInstance().clearSession();
				MobclickAgent.onEvent(getBaseContext(), "register");
				new FunctionClickRequest(RegisterVerfyPasswordActivity.this)
						.reportFunctionClick("11002");
				SharedPreferences settings = getSharedPreferences(
						preferences.getString("chivalrous_num", ""),
						MODE_PRIVATE);
				settings.edit().putInt("dailognum", 1).commit();
				Intent homeIntent = new Intent(getBaseContext(), HomeActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(homeIntent);
				finish();
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.register_success),
						Toast.LENGTH_LONG).show();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only pwd_eye is handled; pwd_eye1 shares this listener but falls through to default. Checked
	 * shows the password as plain text and hides the confirmation row. Unchecked masks the
	 * password and shows the row, so the two entries can be compared.
	 */
	private CompoundButton.OnCheckedChangeListener eyeToggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.pwd_eye:
				if (isChecked) {
					confirmPasswordLayout.setVisibility(View.GONE);
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					confirmPasswordLayout.setVisibility(View.VISIBLE);
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type moves the cursor, so it is put back at the end of the
				// text. The length is read from the field itself.
				passwordEdit.setSelection(passwordEdit.getText().length());
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.verify_button:
				validateAndSubmit();
				break;
			case R.id.title_left:
				// The back dialog opens only when one of the password fields had the keyboard.
				// Otherwise the tap does nothing.
				boolean flag = hideKeyboardIfShown();
				if (flag) {
					showBackDialog();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Enables the verify button whenever the password field is non-empty. The confirmation field
	 * has no watcher, so it does not affect the button.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			passwordText = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (passwordText.length() > 0) {
				verifyButton.setEnabled(true);
				verifyButton.setClickable(true);
			} else {
				verifyButton.setEnabled(false);
				verifyButton.setClickable(false);
			}
		}

	};

	private TextView titleCenter;
	private ImageButton titleLeftButton;
	private ImageButton titleRightButton;

	/**
	 * True when the password is non-empty and, unless the eye box is checked, the confirmation is
	 * non-empty too. Lengths and equality are checked later, in validateAndSubmit.
	 */
	private boolean isInputValid() {
		return !"".equals(passwordEdit.getText().toString())
				&& passwordEdit.getText().toString() != null
				&& (passwordEyeCheck.isChecked() ? true
						: !"".equals(confirmPasswordEdit.getText().toString())
								&& confirmPasswordEdit.getText().toString() != null);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_phoneverifycode;
	}

	public void loadIntentData(Intent intent) {
		// phoneName is shown in the prompt and sent with the request. verifyCode is trimmed and
		// sent as the code.
		phoneName = intent.getStringExtra("name");
		verifyCode = intent.getStringExtra("code");
	}

	@Override
	protected void onCreateView(View contentView) {
		// The intent data is loaded first because setupInitialState formats phoneName into the
		// prompt. The views are bound before the title bar and the initial state use them.
		loadIntentData(getIntent());
		initState();
		initViews();// 动态加载控件
		setupTitleBar();
		setupInitialState();
	}

	public void initState() {
		DBHelper.instance = null;
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
	}

	public void initViews() {
		confirmPasswordLayout = (LinearLayout) findViewById(R.id.register_confirm_password_linearlayout);
		passwordLayout = (LinearLayout) findViewById(R.id.register_password_linearlayout);
		codeLayout = (LinearLayout) findViewById(R.id.linearLayout_code);
		verifyPhoneText = (TextView) findViewById(R.id.verifyphone_text);
		verifyButton = (Button) findViewById(R.id.verify_button);
		passwordEdit = (EditText) findViewById(R.id.register_userpwd);
		confirmPasswordEdit = (EditText) findViewById(R.id.register_userpwd1);
		passwordEyeCheck = (CheckBox) findViewById(R.id.pwd_eye);
		confirmEyeCheck = (CheckBox) findViewById(R.id.pwd_eye1);

		passwordEyeCheck.setOnCheckedChangeListener(eyeToggleListener);
		confirmEyeCheck.setOnCheckedChangeListener(eyeToggleListener);
		passwordEdit.addTextChangedListener(passwordWatcher);
		verifyButton.setOnClickListener(clickListener);
	}

	public void setupTitleBar() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);

		titleLeftButton.setOnClickListener(clickListener);

		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(R.string.str_top_password_title);
	}

	public void setupInitialState() {
		confirmPasswordLayout.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.VISIBLE);
		confirmEyeCheck.setVisibility(View.GONE);
		passwordEyeCheck.setVisibility(View.VISIBLE);
		// If the box was unchecked, this fires eyeToggleListener, which makes the password visible
		// and hides the confirmation row, matching the layout set just above.
		passwordEyeCheck.setChecked(true);
		codeLayout.setVisibility(View.GONE);
		verifyPhoneText.setVisibility(View.VISIBLE);
		passwordEdit.setFocusable(true);
		passwordEdit.setFocusableInTouchMode(true);
		passwordEdit.requestFocus();
		verifyButton.setEnabled(false);
		verifyButton.setClickable(false);
		// 获得焦点显示键盘及提示
		((InputMethodManager) passwordEdit.getContext().getSystemService("input_method")).showSoftInput(passwordEdit, 0);
		verifyPhoneText.setText(String.format(
				getResources().getString(R.string.verify_password_text),
				phoneName));
	}

	// 隐藏输入法
	public boolean hideKeyboardIfShown() {
		// Returns true only when the input method is active for one of the two password fields,
		// after hiding it. The title-bar button uses this result to decide whether to show the
		// back dialog.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive(passwordEdit)) {
			passwordEdit.requestFocus();
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		} else if (imm.isActive(confirmPasswordEdit)) {
			confirmPasswordEdit.requestFocus();
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		}
		return false;
	}

	public void showBackDialog() {
		// The negative button carries the yes label; it clears the session and opens LoginActivity
		// without finishing this screen. The positive button carries the no label and only closes
		// the dialog.
		backDialog = new AlertDialog.Builder(RegisterVerfyPasswordActivity.this)
				.setMessage(
						getString(R.string.ysx_register_backdailog_message))
				.setNegativeButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								SessionManager.getInstance().clearSession();
								startActivity(new Intent(getBaseContext(),
										LoginActivity.class));
							}
						})
				.setPositiveButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).create();
		backDialog.show();
	}

	/**
	 * The checks run in order and the first failure shows its toast: empty input, then a password
	 * length outside 6 to 16, then, if the eye box is unchecked, the confirmation length and the
	 * equality check. For example, with the box checked, "abc12" (5 characters) is rejected and
	 * "abc123" is submitted. With the box unchecked, "abc123" and "abc124" fail the match.
	 */
	public void validateAndSubmit() {
		if (!isInputValid()) {
			Toast.makeText(getBaseContext(),
					getString(R.string.ysx_password_not_empty),
					Toast.LENGTH_LONG).show();
		} else if (passwordEdit.getText().toString().length() < 6
				|| passwordEdit.getText().toString().length() > 16) {
			Toast.makeText(getBaseContext(),
					getString(R.string.ysx_enter_characters), Toast.LENGTH_LONG)
					.show();
		} else if (passwordEyeCheck.isChecked()) {
			submitRegistration();
		} else if (confirmPasswordEdit.getText().toString().length() < 6
				|| confirmPasswordEdit.getText().toString().length() > 16) {
			Toast.makeText(getBaseContext(),
					getString(R.string.ysx_enter_characters), Toast.LENGTH_LONG)
					.show();
		} else {
			if (passwordEdit.getText().toString()
					.equals(confirmPasswordEdit.getText().toString())) {
				submitRegistration();
			} else {
				Toast.makeText(getBaseContext(),
						getString(R.string.ysx_not_identical),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	public void submitRegistration() {
		// Sends the phone, trimmed code, password, device id and device info through LoginRequest.
		// Success posts message 1 to the handler; failure reports click "11003" and toasts the
		// server's text.
		String code = verifyCode.trim();
		String phone = phoneName;
		String password = passwordEdit.getText().toString();
		String deviceId = DeviceIdUtil.getDeviceId(getBaseContext());
		LoginRequest loginRequest = new LoginRequest(
				RegisterVerfyPasswordActivity.this);
		String deviceInfo = DeviceIdUtil.getDeviceInfo();
		loginRequest.login(phone, code, password, deviceId, deviceInfo,
				getString(R.string.ysx_verifying));
		loginRequest.setCallback(new DeleteCallback() {

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(String result) {
				new FunctionClickRequest(RegisterVerfyPasswordActivity.this)
						.reportFunctionClick("11003");
				Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the screen never closes through the system Back key. It
		// hides the keyboard if one was showing and then opens the confirmation dialog; other
		// keys get the default handling.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			hideKeyboardIfShown();
			showBackDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
