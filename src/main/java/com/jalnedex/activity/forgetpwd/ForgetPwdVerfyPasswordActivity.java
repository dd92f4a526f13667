/*
 * Lets a user who has passed verification set a new password, or switch to security-question or
 * email recovery. Phone, user name and code arrive as intent extras in onCreateView and are kept
 * in fields that the reset and recovery requests read later. The eye checkbox shapes the form:
 * checked shows the password as plain text and hides the confirmation row, unchecked masks it and
 * requires a matching confirmation. The text watcher enables the verify button, verifyAndSubmit
 * checks length and matching, and resetPassword sends the request; on success the session is
 * cleared and the login screen opens.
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
import android.view.LayoutInflater;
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

import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.api.ForgetPasswordRequest;
import com.jalnedex.api.ResetPasswordApi;
import com.jalnedex.api.SecurityQuestionsRequest;
import com.jalnedex.callback.CleanCallback;
import com.jalnedex.callback.LoginCallback;
import com.jalnedex.callback.SecurityCallback;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.util.SessionManager;

/**
 * 忘记密码 -- 设置新密码
 */
public class ForgetPwdVerfyPasswordActivity extends BaseNoReceiverActivity {
	private ImageButton titleLeftButton, titleRightButton;
	private TextView titleView, phoneText;
	private Button verifyButton, securityQuestionButton, emailButton;
	private EditText passwordInput, confirmPasswordInput;
	private LinearLayout passwordLayout, confirmPasswordLayout,
			otherLayout, codeLayout;
	private CheckBox passwordEyeBox, confirmEyeBox;
	private Dialog dialog;

	private String userName, phoneNumber, verifyCode;
	private CharSequence passwordText;

	/**
	 * Only the pwd_eye box changes anything; confirmEyeBox is registered with this listener too,
	 * but its events fall through the id check. Hiding the confirmation row while the password is
	 * visible matches verifyAndSubmit, which skips the match check when this box is checked.
	 */
	private CompoundButton.OnCheckedChangeListener eyeCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.pwd_eye) {
				if (isChecked) {
					confirmPasswordLayout.setVisibility(View.GONE);
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					confirmPasswordLayout.setVisibility(View.VISIBLE);
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type can move the cursor, so it is put back at the end of the
				// typed text.
				passwordInput.setSelection(passwordInput.getText().length());
			}
		}
	};

	/**
	 * Watches only the main password field, so the verify button's state never depends on the
	 * confirmation field.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the latest text so afterTextChanged can read its length.
			passwordText = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty password enables the button; length and matching are checked only when
			// it is pressed.
			if (passwordText.length() > 0) {
				verifyButton.setEnabled(true);
				verifyButton.setClickable(true);
			} else {
				verifyButton.setEnabled(false);
				verifyButton.setClickable(false);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The exit dialog appears only when hideKeyboard reports that one of the password
			// fields held the keyboard; otherwise this tap does nothing.
			case R.id.title_left:
				if (hideKeyboard())
					showExitDialog();
				break;
			case R.id.verify_button:
				verifyAndSubmit();
				break;
			case R.id.forgetpwd_bysecurityquestion:
				findBySecurityQuestion();
				break;
			case R.id.forgetpwd_byemail:
				findByEmail();
				break;
			}
		}
	};

	/**
	 * 点击验证按钮进行验证 1.两次输入的密码是否一致 2.输入的密码是否为6-16位数
	 */
	public void verifyAndSubmit() {
		// 密码不能为空
        if(!isInputValid()){
        	// Reached when the password is empty, or when the eye box is unchecked and the
        	// confirmation is empty.
        	Toast.makeText(getBaseContext(), getString(R.string.ysx_password_not_empty),
    				Toast.LENGTH_LONG).show();
        }
		else if( passwordInput.getText().toString().length() < 6
				|| passwordInput.getText().toString().length() > 16)
		{
			// Length is counted in characters: "abc12" (5) or any 17-character entry lands here
			// and nothing is sent.
			Toast.makeText(getBaseContext(), getString(R.string.ysx_enter_characters),
    		 		 Toast.LENGTH_LONG).show(); 
		}
		 else if(passwordEyeBox.isChecked()){
			 // With the password shown no confirmation is asked for, so a valid length alone
			 // submits.
			 this.resetPassword();
		 }else{
			// The confirmation gets the same 6 to 16 rule before the two strings are compared.
			if(  confirmPasswordInput.getText().toString().length() < 6
				|| confirmPasswordInput.getText().toString().length() > 16)
			{
				Toast.makeText(getBaseContext(), getString(R.string.ysx_enter_characters),
	    		 		 Toast.LENGTH_LONG).show(); 
			}else if(!passwordInput.getText().toString()
						.equals(confirmPasswordInput.getText().toString())){
				// For example "abcdef" and "abcdeg" both pass the length checks but differ, so
				// this toast appears and no request is made.
				Toast.makeText(getBaseContext(), getString(R.string.ysx_not_identical),
	    		 		 Toast.LENGTH_LONG).show(); 
						
			}else{
				this.resetPassword();
			}
		}
	} 
	/**
	 * 判断密码输入框是否合法
	 * 
	 * @return 密码不能为空
	 */
	private boolean isInputValid() {
		// True only for a non-empty password together with either a checked eye box or a non-empty
		// confirmation.
		if (!passwordInput.getText().toString().equals("") && passwordInput.getText().toString() != null) {
			if (passwordEyeBox.isChecked()
					|| (!confirmPasswordInput.getText().toString().equals("") && confirmPasswordInput.getText().toString() != null)) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_phoneverifycode;
	}

	/** 读取Intent传的参数 **/
	public void readIntentExtras(Intent intent) {
		phoneNumber = intent.getStringExtra("phone");
		userName = intent.getStringExtra("username");
		verifyCode = intent.getStringExtra("code");
	}

	@Override
	protected void onCreateView(View view) {
		// Extras are read first because setInitialState formats phoneNumber into the heading text
		// and the requests use userName and verifyCode.
		this.readIntentExtras(getIntent());
		initState();
		// initViews must run before setInitialState, which uses the views it looks up.
		initViews();
		initTitleBar();
		setInitialState();
	}
	public void initState() {
	}
	public void initViews(){
		confirmPasswordLayout = (LinearLayout) findViewById(R.id.register_confirm_password_linearlayout);
		passwordLayout = (LinearLayout) findViewById(R.id.register_password_linearlayout);
		codeLayout = (LinearLayout) findViewById(R.id.linearLayout_code);
		phoneText = (TextView) findViewById(R.id.verifyphone_text);
		verifyButton = (Button) findViewById(R.id.verify_button);
		passwordInput = (EditText) findViewById(R.id.register_userpwd);
		confirmPasswordInput = (EditText) findViewById(R.id.register_userpwd1);
		passwordEyeBox = (CheckBox) findViewById(R.id.pwd_eye);
		confirmEyeBox = (CheckBox) findViewById(R.id.pwd_eye1);
		securityQuestionButton = (Button) findViewById(R.id.forgetpwd_bysecurityquestion);
		emailButton = (Button) findViewById(R.id.forgetpwd_byemail);
		otherLayout = (LinearLayout) findViewById(R.id.linearlayout_other);

		passwordEyeBox.setOnCheckedChangeListener(eyeCheckListener);
		confirmEyeBox.setOnCheckedChangeListener(eyeCheckListener);

		passwordInput.addTextChangedListener(passwordWatcher);

		verifyButton.setOnClickListener(clickListener);
		securityQuestionButton.setOnClickListener(clickListener);
		emailButton.setOnClickListener(clickListener);
	}
	public void initTitleBar(){
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);

		titleLeftButton.setOnClickListener(clickListener);

		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.str_top_password_title);
	}
	public void setInitialState(){
		otherLayout.setVisibility(View.VISIBLE);
		confirmPasswordLayout.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.VISIBLE);
		confirmEyeBox.setVisibility(View.GONE);
		passwordEyeBox.setVisibility(View.VISIBLE);
		// If the box was unchecked, setChecked fires eyeCheckListener, which switches the field to
		// plain text; the confirmation row is hidden just above in either case.
		passwordEyeBox.setChecked(true);
		codeLayout.setVisibility(View.GONE);
		phoneText.setVisibility(View.VISIBLE);
		passwordInput.setFocusable(true);
		passwordInput.setFocusableInTouchMode(true);
		
		passwordInput.requestFocus();
		// Starts disabled because the field is empty; the watcher enables it once text is typed.
		verifyButton.setEnabled(false);
		verifyButton.setClickable(false);
		InputMethodManager inputManager = (InputMethodManager) passwordInput
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for the keyboard on the focused password field right away.
		inputManager.showSoftInput(passwordInput, 0);
		
		phoneText.setText(String.format(getResources().getString(R.string.verify_password_text), phoneNumber));
	}
	/**
	 * 隐藏软键盘
	 * 
	 * @return 是否隐藏了
	 */
	public boolean hideKeyboard() {
		// The password field is checked before the confirmation field; the first one active with
		// the keyboard takes focus so getCurrentFocus yields a view whose window token closes the
		// keyboard. Returns false when neither is active.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive(passwordInput)) {
			passwordInput.requestFocus();
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		}

		if (imm.isActive(confirmPasswordInput)) {
			confirmPasswordInput.requestFocus();
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		}
		return false;
	}

	public void showExitDialog() {
		// "yes" sits on the negative button and "no" on the positive one. Choosing yes clears the
		// session and opens the login screen; choosing no only closes the dialog.
		dialog = new AlertDialog.Builder(this)
				.setMessage(
						getString(R.string.ysx_forgetpwd_backdailog_message))
				.setNegativeButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								SessionManager.getInstance().clearSession();
								startActivity(new Intent(getBaseContext(),LoginActivity.class));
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
		dialog.show();
	}

	/**
	 * 重设密码
	 */
	public void resetPassword() {
		// The code from the intent is trimmed; the password is sent exactly as typed.
		String code = verifyCode.trim();
		String pwd = passwordInput.getText().toString();

		ResetPasswordApi immediately = new ResetPasswordApi(this);
		// Sends user name, code and new password together with the ysx_password_resetting string.
		immediately.resetPasswordWithExtra(userName, code, pwd,
				getString(R.string.ysx_password_resetting));
		immediately.setListener(new CleanCallback() {

			@Override
			public void onSuccess() {
				Toast.makeText(getBaseContext(),
						R.string.ysx_password_reset_success, Toast.LENGTH_SHORT)
						.show();

				// The session is cleared before LoginActivity starts, so the login screen opens
				// with no session.
				SessionManager.getInstance().clearSession();
				startActivity(new Intent(ForgetPwdVerfyPasswordActivity.this,
						LoginActivity.class));
			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * 以密保问题找回密码
	 */
	public void findBySecurityQuestion() {
		SecurityQuestionsRequest secury = new SecurityQuestionsRequest(this);
		// Questions are looked up by the user name from the intent; on success all three go to
		// VerifyProtectPwdActivity along with that user name.
		secury.requestQuestions(userName,
				getString(R.string.ysx_finding_password_question));
		secury.setCallback(new SecurityCallback() {

			@Override
			public void onSuccess(String question1, String question2,
					String question3) {
				Intent intent = new Intent(getBaseContext(),
						VerifyProtectPwdActivity.class);
				intent.putExtra("username", userName);
				intent.putExtra("question1", question1);
				intent.putExtra("question2", question2);
				intent.putExtra("question3", question3);
				startActivity(intent);
			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * 通过邮箱找回密码
	 */
	public void findByEmail() {
		ForgetPasswordRequest forgetPwdRequest = new ForgetPasswordRequest(
				this);
		// Requests the reset email for this user name; the result arrives in the callback set
		// below.
		forgetPwdRequest.sendResetEmail(userName,
				getString(R.string.ysx_finding_mailbox));
		forgetPwdRequest.setCallback(new LoginCallback() {

			@Override
			public void onSuccess(String params, String type) {

				LayoutInflater inflater = LayoutInflater
						.from(ForgetPwdVerfyPasswordActivity.this);
				View view = inflater.inflate(R.layout.forgetdialog, null);
				TextView content = (TextView) view
						.findViewById(R.id.forgetdialog_text);
				// type picks the message template and params fills it; for any other type the
				// dialog keeps the layout's own text.
				if (type.equals("bind")) {
					content.setText(String.format(getResources().getString(R.string.forgetpwd_bind_email),params));
				} else if (type.equals("user_name")) {
					content.setText(String.format(getResources().getString(R.string.forgetpwd_register_email),params));
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ForgetPwdVerfyPasswordActivity.this);
				alertDialog.setView(view);
				// Both buttons have null listeners, so either one just closes the dialog.
				alertDialog.setPositiveButton(getResources().getString(R.string.confirm),null)
                .setNegativeButton(getResources().getString(R.string.cancel),null).create().show();

			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT)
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
		// Back never reaches the default handling. It hides the keyboard if a password field
		// held it and then shows the exit dialog; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideKeyboard();
			showExitDialog();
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
