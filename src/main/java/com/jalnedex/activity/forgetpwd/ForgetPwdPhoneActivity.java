/*
 * Drives the phone branch of password recovery: it sends an SMS code for the username passed in
 * the intent, then checks what the user types against the code the server returned. Start-up order
 * matters because readIntentExtras must fill username and phone before initViewState shows the
 * progress dialog and calls sendVerifyCode. A successful send stores the code and starts a
 * 60-second countdown that keeps the resend button unclickable. A matching entry moves on to
 * ForgetPwdVerfyPasswordActivity with phone, username and code. The security-question and email
 * buttons switch to those recovery paths, and both back routes ask for confirmation before
 * clearing the session and returning to login.
 */
package com.jalnedex.activity.forgetpwd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.api.ForgetPasswordRequest;
import com.jalnedex.api.ForgetPwdPhoneRequest;
import com.jalnedex.api.SecurityQuestionsRequest;
import com.jalnedex.callback.LoginCallback;
import com.jalnedex.callback.RegisterCallback;
import com.jalnedex.callback.SecurityCallback;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.SessionManager;

public class ForgetPwdPhoneActivity extends BaseNoReceiverActivity {
	private EditText codeInput;// 验证码输入框
	private ImageButton titleLeftButton, titleRightButton;// 返回按钮
	private TextView titleCenter;// 标题中间文字布局
	private Button nextButton, securityQuestionButton, emailButton;// 下一步按钮、密保验证、邮件验证
	private LinearLayout passwordLayout, confirmPasswordLayout, otherLayout;// 密码布局，确认密码布局，密保问题和邮箱的布局
	private ImageView clearButton;// 清除按钮
	private TextView phoneHintText;// 提示文字
	private Button resendButton;// 重新发送
	private Dialog progressDialog;// 进度框
	private Dialog backDialog;// 返回确认对话框
	/**
	 * The code from the last successful send; it stays null until a send succeeds, so every entry
	 * fails the check before then.
	 */
	private String verifyCode;// 验证码
	/**
	 * Replaced by a new timer on each successful send.
	 */
	private ResendCountDownTimer countDownTimer;// 重发验证码的倒计时
	/**
	 * Latest input text, recorded in onTextChanged and read in afterTextChanged.
	 */
	private CharSequence inputText;
	public String username;
	private String phone;

	@Override
	protected int getContentView() {
		return R.layout.activity_phoneverifycode;
	}

	/**
	 * Either extra may be absent, leaving the field null; phone is only formatted into the hint
	 * text, and username is sent with every request.
	 */
	public void readIntentExtras(Intent data) {
		// 获取注册用户名
		username = data.getStringExtra("username");
		// 获取电话号码
		phone = data.getStringExtra("phone");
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
		confirmPasswordLayout = (LinearLayout) findViewById(R.id.register_confirm_password_linearlayout);
		passwordLayout = (LinearLayout) findViewById(R.id.register_password_linearlayout);
		phoneHintText = (TextView) findViewById(R.id.verifyphone_text);
		resendButton = (Button) findViewById(R.id.time_button);
		nextButton = (Button) findViewById(R.id.verify_button);
		codeInput = (EditText) findViewById(R.id.verify_code);
		clearButton = (ImageView) findViewById(R.id.verifyPhone_clear);
		securityQuestionButton = (Button) findViewById(R.id.forgetpwd_bysecurityquestion);
		emailButton = (Button) findViewById(R.id.forgetpwd_byemail);
		otherLayout = (LinearLayout) findViewById(R.id.linearlayout_other);
		securityQuestionButton.setOnClickListener(clickListener);
		emailButton.setOnClickListener(clickListener);
		codeInput.addTextChangedListener(codeTextWatcher);
		clearButton.setOnClickListener(clickListener);
		resendButton.setOnClickListener(clickListener);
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
		titleCenter.setText(R.string.str_top_code_title);
	}

	/**
	 * Hides the password fields shared by the layout and keeps "next" disabled until the watcher
	 * sees input. It then sends the first code immediately, so the user never has to press resend.
	 */
	public void initViewState() {
		confirmPasswordLayout.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.GONE);
		otherLayout.setVisibility(View.VISIBLE);
		phoneHintText.setVisibility(View.VISIBLE);
		nextButton.setEnabled(false);
		nextButton.setClickable(false);
		codeInput.setFocusable(true);
		codeInput.setFocusableInTouchMode(true);
		codeInput.requestFocus();
		nextButton.setText(getString(R.string.ysx_ui_next));
		resendButton.setText(R.string.ysx_ui_verifycode);
		resendButton.setBackgroundColor(Color.rgb(120, 210, 75));
		phoneHintText.setText(String.format(getResources().getString(R.string.verify_text), phone));
		progressDialog = LoadingDialogUtil.createMessageDialog(this, getString(R.string.ysx_finding_phone));
		progressDialog.show();
		sendVerifyCode();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.verify_button:// 验证码验证
				onNextClick();
				break;
			case R.id.time_button:// 重新发送验证码
				// Each resend creates a new progress dialog that the send callback later
				// dismisses.
				progressDialog = LoadingDialogUtil.createMessageDialog(ForgetPwdPhoneActivity.this, getString(R.string.ysx_finding_phone));
				progressDialog.show();
				sendVerifyCode();
				break;
			case R.id.verifyPhone_clear:// 清除输入框的内容
				codeInput.setText("");
				break;
			case R.id.title_left:// 返回按钮
				// The confirmation only appears when the keyboard was active on the code field.
				// The hardware back key shows it unconditionally.
				if (hideSoftInput()) {
					showBackConfirmDialog();
				}
				break;
			case R.id.forgetpwd_byemail:// 邮件找回password
				showEmailVerify();
				break;
			case R.id.forgetpwd_bysecurityquestion:// 密保找回password
				showSecurityQuestionVerify();
				break;
			}
		}
	};

	public boolean hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The result tells the title-bar handler whether to go on to the back confirmation.
		boolean flag = inputMethodManager.isActive(codeInput);
		if (flag) {
			codeInput.requestFocus();
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return flag;
	}

	public void showBackConfirmDialog() {
		// The negative button carries the "yes" label and does the leaving: it clears the session
		// and opens LoginActivity. The positive "no" button only closes the dialog.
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

	private TextWatcher codeTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			inputText = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty text enables "next"; clearing the field disables it again. For
			// example, typing "1" enables the button, and pressing the clear button then disables
			// it.
			if (inputText.length() > 0) {
				nextButton.setEnabled(true);
				nextButton.setClickable(true);
			} else {
				nextButton.setEnabled(false);
				nextButton.setClickable(false);
			}

		}
	};

	public void sendVerifyCode() {
		ForgetPwdPhoneRequest forgetPwdPhoneRequest = new ForgetPwdPhoneRequest(this);
		// The callback is attached after the request is started, and both outcomes dismiss the
		// progress dialog opened by the caller.
		forgetPwdPhoneRequest.requestForgetPwdPhoneCode(username);
		forgetPwdPhoneRequest.setCallback(new RegisterCallback() {
			@Override
			public void onFailure(String reason) {
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), reason, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(final String desc, String code) {
				// The server-supplied code becomes the reference value for checkVerifyCode.
				verifyCode = code;
				progressDialog.dismiss();
				// Runs 60000 ms and ticks every 1000 ms. The button shows the remaining seconds
				// and becomes clickable again in onFinish.
				countDownTimer = new ResendCountDownTimer(60000, 1000);
				countDownTimer.start();
			}
		});

	}

	/**
	 * Moves on only when the typed code matches; otherwise checkVerifyCode has already shown the
	 * reason.
	 */
	public void onNextClick() {
		if (!checkVerifyCode()) {
			return;
		}
		goToResetPassword();
	}

	public void goToResetPassword() {
		String code = codeInput.getText().toString().trim();
		Intent intent = new Intent(getBaseContext(), ForgetPwdVerfyPasswordActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("username", username);
		// The trimmed input is forwarded; after a passing check it equals the trimmed stored code.
		intent.putExtra("code", code);
		startActivity(intent);
	}

	private boolean checkVerifyCode() {
		int tipsId = -1;
		// Empty input asks for a code. A code that differs from verifyCode after trimming both
		// sides, for example " 1234 " against "1234" passes but "1235" fails, gets the error tip.
		if ("".equals(codeInput.getText().toString()) || codeInput.getText().toString() == null) {
			tipsId = R.string.ysx_enter_verification_code;
		} else if (verifyCode == null || !verifyCode.trim().equals(codeInput.getText().toString().trim())) {
			tipsId = R.string.ysx_verify_code_error;
		} else {
			return true;
		}
		if (tipsId != -1) {
			Toast.makeText(getBaseContext(), tipsId, Toast.LENGTH_LONG).show();
		}
		return false;
	}

	// 密保验证
	public void showSecurityQuestionVerify() {
		// Fetches the three security questions for the username and opens VerifyProtectPwdActivity
		// with them. A failure only shows the reason as a toast.
		SecurityQuestionsRequest securityQuestionsRequest = new SecurityQuestionsRequest(this);
		securityQuestionsRequest.requestQuestions(username, getString(R.string.ysx_finding_password_question));
		securityQuestionsRequest.setCallback(new SecurityCallback() {
			@Override
			public void onSuccess(String question1, String question2, String question3) {
				Intent intent = new Intent(getBaseContext(), VerifyProtectPwdActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("question1", question1);
				intent.putExtra("question2", question2);
				intent.putExtra("question3", question3);
				startActivity(intent);
			}

			@Override
			public void onFailure(String reason) {
				Toast.makeText(getBaseContext(), reason, Toast.LENGTH_LONG).show();
			}
		});

	}

	// 邮件验证
	public void showEmailVerify() {
		// 邮箱验证
		ForgetPasswordRequest forgetPasswordRequest = new ForgetPasswordRequest(this);
		// Asks the server to send a reset email. The callback reports the address and how it is
		// linked to the account.
		forgetPasswordRequest.sendResetEmail(username, getString(R.string.ysx_finding_mailbox));
		forgetPasswordRequest.setCallback(new LoginCallback() {
			@Override
			public void onSuccess(String email, String type) {
				LayoutInflater inflaters = LayoutInflater.from(ForgetPwdPhoneActivity.this);
				View viewDg = inflaters.inflate(R.layout.forgetdialog, null);
				TextView text = (TextView) viewDg.findViewById(R.id.forgetdialog_text);
				// "bind" and "user_name" choose different message templates. Any other type leaves
				// the dialog text as the layout defines it.
				if (type.equals("bind")) {
					text.setText(String.format(getResources().getString(R.string.forgetpwd_bind_email), email));
				} else if (type.equals("user_name")) {
					text.setText(String.format(getResources().getString(R.string.forgetpwd_register_email), email));
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPwdPhoneActivity.this);
				builder.setView(viewDg);
				// Both buttons have null listeners, so either one just closes the notice.
				builder.setPositiveButton(getResources().getString(R.string.confirm), null).setNegativeButton(getResources().getString(R.string.cancel), null).create().show();
			}

			@Override
			public void onFailure(String reason) {
				Toast.makeText(getBaseContext(), reason, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and always asks for confirmation, whatever hideSoftInput returns.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideSoftInput();
			showBackConfirmDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class ResendCountDownTimer extends CountDownTimer {

		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resendButton.setText(R.string.ysx_verify_again);
			resendButton.setBackgroundColor(Color.rgb(120, 210, 75));
			resendButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Kept unclickable on every tick so resends can't overlap while the timer runs.
			resendButton.setClickable(false);
			resendButton.setBackgroundColor(Color.rgb(216, 213, 210));
			// Shows whole seconds left by integer division. For example, 59400 ms left shows 59,
			// and 400 ms left shows 0.
			resendButton.setText(getString(R.string.ysx_resend_after, (millisUntilFinished / 1000)));
		}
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
