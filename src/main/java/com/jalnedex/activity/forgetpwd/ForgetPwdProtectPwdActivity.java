/*
 * Second step of security-question recovery: it takes the username and a verification code from
 * the intent and asks the user for a new password. It reuses the phone-verification layout but
 * hides the code input, code row and resend button, so only the password field and the eye toggle
 * are used. "Next" checks that the password is non-empty and at least six characters, then calls
 * ResetPasswordApi with username, code and password. Success clears the session and returns to
 * LoginActivity, and both back routes ask for confirmation first.
 */
package com.jalnedex.activity.forgetpwd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.api.ResetPasswordApi;
import com.jalnedex.callback.CleanCallback;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.SessionManager;

public class ForgetPwdProtectPwdActivity extends BaseNoReceiverActivity {
	private EditText codeInput;
	private ImageButton titleLeftButton, titleRightButton;// 返回按钮
	private TextView titleCenter;// 标题中间文字布局
	private Button nextButton;// 下一步按钮
	private LinearLayout codeLayout;// 验证码布局
	private ImageView clearButton;// 清除按钮
	private Button resendButton;// 重新发送
	private Dialog progressDialog;// 进度框
	private Dialog backDialog;// 返回确认对话框
	/**
	 * Not typed here; read from the "code" extra and sent unchanged with the reset request.
	 */
	private String verifyCode;// 验证码
	private EditText passwordInput;
	private CheckBox eyeCheckBox;
	/**
	 * Latest password text, recorded by the watcher and used for the eye toggle's visibility and
	 * cursor position.
	 */
	private CharSequence passwordText;
	private String username;

	@Override
	protected int getContentView() {
		// The same layout as the phone-code screen; initViewState hides the parts that don't
		// apply.
		return R.layout.activity_phoneverifycode;
	}

	public void readIntentExtras(Intent data) {
		username = data.getStringExtra("username");
		verifyCode = data.getStringExtra("code");
	}

	@Override
	protected void onCreateView(View savedInstanceState) {
		readIntentExtras(getIntent()); // 读取启动传过来的参数
		initState(); // 初始化状态
		initViews(); // 初始化控件
		initTitleBar(); // 初始化标题
		initViewState();
	}

	public void initState() {
	}

	public void initViews() {
		codeLayout = (LinearLayout) findViewById(R.id.linearLayout_code);
		resendButton = (Button) findViewById(R.id.time_button);
		nextButton = (Button) findViewById(R.id.verify_button);
		codeInput = (EditText) findViewById(R.id.verify_code);
		passwordInput = (EditText) findViewById(R.id.register_userpwd);
		clearButton = (ImageView) findViewById(R.id.verifyPhone_clear);
		eyeCheckBox = (CheckBox) findViewById(R.id.pwd_eye);	
		eyeCheckBox.setOnCheckedChangeListener(eyeListener);
		passwordInput.addTextChangedListener(passwordWatcher);
		nextButton.setOnClickListener(clickListener);
	}

	public void initTitleBar() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);
		titleLeftButton.setOnClickListener(clickListener);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(R.string.reset_pwd);
	}

	/**
	 * The code views are hidden, so the password field is the only input left visible.
	 */
	public void initViewState() {
		resendButton.setVisibility(View.GONE);
		codeInput.setVisibility(View.GONE);
		clearButton.setVisibility(View.GONE);
		codeLayout.setVisibility(View.GONE);
		codeInput.setFocusable(true);
		codeInput.setFocusableInTouchMode(true);
		codeInput.requestFocus();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.verify_button:// 验证码验证
				onNextClick();
				break;
			case R.id.title_left:// 返回按钮
				hideSoftInput();
				showBackConfirmDialog();
				break;
			}
		}
	};

	public boolean hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean flag = inputMethodManager.isActive(codeInput);
		if (flag) {
			codeInput.requestFocus();
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return flag;
	}

	public void showBackConfirmDialog() {
		backDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.ysx_forgetpwd_backdailog_message)).setNegativeButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SessionManager.getInstance().clearSession();
						startActivity(new Intent(getBaseContext(), LoginActivity.class));
					}
				}).setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		backDialog.show();
	}

	/**
	 * resetPassword only runs once isPasswordValid passes; otherwise a tip has been shown.
	 */
	public void onNextClick() {
		if (!isPasswordValid()) {
			return;
		}
		resetPassword();
	}

	public void resetPassword() {
		progressDialog = LoadingDialogUtil.createMessageDialog(this, getString(R.string.ysx_verifying));
		progressDialog.show();
		String password = passwordInput.getText().toString();
		ResetPasswordApi resetPasswordApi = new ResetPasswordApi(this);
		// The listener is set after the request is started, and both outcomes dismiss the progress
		// dialog shown above.
		resetPasswordApi.resetPassword(username, verifyCode, password);
		resetPasswordApi.setListener(new CleanCallback() {
			@Override
			public void onSuccess() {
				progressDialog.dismiss();
				// Clears the session before returning to login, so the user must sign in with the
				// new password.
				SessionManager.getInstance().clearSession();
				Toast.makeText(getBaseContext(), R.string.ysx_password_reset_success, Toast.LENGTH_LONG).show();
				startActivity(new Intent(getBaseContext(), LoginActivity.class));
				// peekDecorView returns null if the window has no decor yet, so the keyboard is
				// hidden only when there is one.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}

			@Override
			public void onFailure(String reason) {
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), reason, Toast.LENGTH_LONG).show();

			}

		});
	}

	private boolean isPasswordValid() {
		int tipsId = -1;
		// Empty input asks for a password. Fewer than six characters, for example "abc12", gets
		// the length tip. Six or more passes, with no other rule applied.
		if ("".equals(passwordInput.getText().toString()) || passwordInput.getText().toString() == null) {
			tipsId = R.string.ysx_enter_password;
		} else if (passwordInput.getText().length() < 6) {
			tipsId = R.string.ysx_password_length;
		} else {
			return true;
		}
		if (tipsId != -1) {
			Toast.makeText(getBaseContext(), tipsId, Toast.LENGTH_LONG).show();
		}
		return false;
	}

	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			passwordText = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The eye toggle is shown only while the field has text and is hidden again once it is
			// emptied.
			if (passwordText.length() > 0) {
				eyeCheckBox.setVisibility(View.VISIBLE);
			} else {
				eyeCheckBox.setVisibility(View.GONE);
			}
		}

	};
	private CompoundButton.OnCheckedChangeListener eyeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.pwd_eye) {
				if (isChecked) {
					// Switches between a visible and a masked text variation without changing the
					// text itself.
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Puts the cursor back at the end of the text after the input type changes.
				passwordInput.setSelection(passwordText.length());
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideSoftInput();
			showBackConfirmDialog();
		}
		// Returns true for every key, so all key presses are consumed; back also shows the
		// leave-confirmation dialog.
		return true;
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
