/*
 * Second registration step: shows the phone number passed in the "name" extra, starts a 60-second
 * countdown on the resend button, and collects the SMS code and a password entered twice. Pressing
 * the verify button validates the fields and submits them through LoginRequest; success is posted
 * to the handler, which updates the session and preferences and opens HomeActivity. Two text
 * watchers cache the latest code and confirm-password text in fields that other listeners read.
 * The back key and the title's left button only offer the exit dialog while the soft keyboard is
 * active on one of the inputs.
 */
package com.jalnedex.activity.LoginAndRegister;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasalio.android.activity.HomeActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.api.FunctionClickRequest;
import com.jalnedex.api.LoginRequest;
import com.jalnedex.api.SmsSendRequest;
import com.jalnedex.callback.CopyCallback;
import com.jalnedex.callback.DeleteCallback;
import com.jalnedex.util.DeviceIdUtil;
import com.jalnedex.util.SessionManager;

/**
 * 注册第二步,显示从手机获取验证码并填写,输入密码等
 */
public class RegisterVerifyPhoneActivity extends BaseNoReceiverActivity {

	@Override
	protected int getContentView() {
		return R.layout.activity_phoneverifycode;
	}

	@Override
	protected void onCreateView(View view) {
		// The phone number must be loaded before showVerifyPage formats it into the prompt. The
		// timer started in initState touches timeButton only from its callbacks, which
		// CountDownTimer delivers through the message queue after this method returns, by which
		// time initViews has bound the button.
		loadPhoneNumber(getIntent());
		initState();
		initViews();
		initTitleBar();
		showVerifyPage();
	}

	public void loadPhoneNumber(Intent data) {
		phoneNumber = data.getStringExtra("name");
	}

	public void initState() {
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// Runs 60000 ms with a tick every 1000 ms; each tick shows the whole seconds left, e.g.
		// 45500 ms remaining is shown as 45 because of integer division.
		resendTimer = new ResendTimer(60 * 1000, 1000);
		resendTimer.start();
	}

	/**
	 * Binds all form views and attaches their listeners.
	 */
	public void initViews() {
		confirmPasswordLayout = (LinearLayout) findViewById(R.id.register_confirm_password_linearlayout);
		verifyPhoneText = (TextView) findViewById(R.id.verifyphone_text);
		passwordLayout = (LinearLayout) findViewById(R.id.register_password_linearlayout);
		timeButton = (Button) findViewById(R.id.time_button);
		verifyButton = (Button) findViewById(R.id.verify_button);
		verifyCodeInput = (EditText) findViewById(R.id.verify_code);
		passwordInput = (EditText) findViewById(R.id.register_userpwd);
		confirmPasswordInput = (EditText) findViewById(R.id.register_userpwd1);
		clearButton = (ImageView) findViewById(R.id.verifyPhone_clear);
		passwordToggle = (CheckBox) findViewById(R.id.pwd_eye);
		confirmPasswordToggle = (CheckBox) findViewById(R.id.pwd_eye1);
		passwordToggle.setOnCheckedChangeListener(eyeToggleListener);
		confirmPasswordToggle.setOnCheckedChangeListener(eyeToggleListener);
		verifyCodeInput.addTextChangedListener(verifyCodeWatcher);
		confirmPasswordInput.addTextChangedListener(passwordWatcher);
		clearButton.setOnClickListener(clickListener);
		timeButton.setOnClickListener(clickListener);
		verifyButton.setOnClickListener(clickListener);
	}



	public void initTitleBar() {
		titleLeft = (ImageButton) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleRight = (ImageButton) findViewById(R.id.title_right);
		titleLeft.setOnClickListener(clickListener);
		titleLeft.setVisibility(View.VISIBLE);
		titleRight.setVisibility(View.GONE);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(R.string.str_top_code_title);
	}

	public void showVerifyPage() {
		confirmPasswordLayout.setVisibility(View.VISIBLE);
		passwordLayout.setVisibility(View.VISIBLE);
		verifyPhoneText.setVisibility(View.VISIBLE);
		verifyPhoneText
				.setText(String.format(
						getResources().getString(R.string.verify_text),
						phoneNumber));
		verifyCodeInput.setFocusable(true);
		verifyCodeInput.setFocusableInTouchMode(true);
		verifyCodeInput.requestFocus();
		// The button stays disabled until verifyCodeWatcher sees a non-empty code.
		verifyButton.setEnabled(false);
		verifyButton.setClickable(false);
		verifyButton.setText(getString(R.string.ysx_ui_next));
		InputMethodManager inputManager = (InputMethodManager) verifyCodeInput
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(verifyCodeInput, 0);
	}

	/**
	 * Switches either password field between visible and masked text, picked by the id of the
	 * checkbox that changed.
	 */
	private CompoundButton.OnCheckedChangeListener eyeToggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = buttonView.getId();
			switch (id) {
			case R.id.pwd_eye:
				if (isChecked) {
					passwordInput
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordInput
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Puts the cursor back at the end of the text after the input type change.
				passwordInput.setSelection(passwordInput.getText().length());
				break;
			case R.id.pwd_eye1:
				if (isChecked) {
					confirmPasswordInput
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					confirmPasswordInput
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				confirmPasswordInput.setSelection(confirmPasswordText.length());
				break;
			}
		}
	};

	/**
	 * Returns true only when the soft keyboard is attached to one of the three inputs, checked in
	 * that order, after hiding it from the window of the newly focused view. Callers use a true
	 * result as the signal to show the exit dialog, so with no keyboard active nothing is shown.
	 */
	public boolean hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive(verifyCodeInput)) {
			verifyCodeInput.requestFocus();
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		} else if (imm.isActive(passwordInput)) {
			passwordInput.requestFocus();
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		} else if (imm.isActive(confirmPasswordInput)) {
			confirmPasswordInput.requestFocus();
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		}
		return false;

	}
	/**
	 * The negative button, labelled with the "yes" string, closes the screen; the positive button,
	 * labelled "no", only closes the dialog.
	 */
	public void showExitDialog() {
		backDialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.ysx_register_backdailog_message))
				.setNegativeButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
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
	 * While counting down, each tick makes the resend button unclickable and grey with the seconds
	 * left; onFinish makes it clickable again, so a resend can only start after the countdown
	 * ends.
	 */
	class ResendTimer extends CountDownTimer {
		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timeButton.setText(R.string.ysx_send_again);
			timeButton.setBackgroundColor(Color.rgb(120, 210, 75));
			timeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timeButton.setClickable(false);
			timeButton.setBackgroundColor(Color.rgb(216, 213, 210));
			timeButton.setText(getString(R.string.ysx_resend_after,
					millisUntilFinished / 1000));
		}
	}

	/**
	 * One shared listener for the verify, clear, resend and title-left buttons, told apart by view
	 * id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.verify_button:
				validateInput();
				break;
			case R.id.verifyPhone_clear:
				verifyCodeInput.setText("");
				break;
			case R.id.time_button:
				resendCode();
				break;
			case R.id.title_left:
				if (hideKeyboard()) {
					showExitDialog();
				}
				break;
			}
		}
	};

	/**
	 * Sends the code again with the "registering" progress text; only on success is the click
	 * reported and a fresh 60-second countdown started, replacing the previous timer, while a
	 * failure just shows the server's message.
	 */
	public void resendCode() {
		SmsSendRequest sms = new SmsSendRequest(this);
		sms.sendSms(phoneNumber, getString(R.string.ysx_registering));
		sms.setCallback(new CopyCallback() {
			@Override
			public void onSuccess() {
				new FunctionClickRequest(RegisterVerifyPhoneActivity.this)
						.reportFunctionClick("11001");
				resendTimer = new ResendTimer(60 * 1000, 1000);
				resendTimer.start();
			}

			@Override
			public void onFailure(String desc) {
				Toast.makeText(getBaseContext(), desc, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * onTextChanged caches the current text in verifyCodeText, which afterTextChanged then uses to
	 * enable the verify button only while at least one character is present.
	 */
	private TextWatcher verifyCodeWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (verifyCodeText.length() > 0) {
				verifyButton.setEnabled(true);
				verifyButton.setClickable(true);
			} else {
				verifyButton.setEnabled(false);
				verifyButton.setClickable(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			verifyCodeText = s;
		}
	};
	/**
	 * Caches the confirm-password text and shows its visibility toggle only while that field holds
	 * text.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			if (confirmPasswordText.length() > 0) {
				confirmPasswordToggle.setVisibility(View.VISIBLE);
			} else {
				confirmPasswordToggle.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			confirmPasswordText = s;
		}
	};

	/**
	 * Checks run in a fixed order and stop at the first failure: code present, password length
	 * between 6 and 16 inclusive (5 characters fails, 16 passes), then both password entries
	 * identical. Only when all pass is the registration submitted.
	 */
	public void validateInput() {
		Toast toast;

		// isVerifyCodeEntered returns true when the code is present, so the
		// negation means "code missing".
		if (!isVerifyCodeEntered()) {
			toast = Toast.makeText(getBaseContext(),
					getString(R.string.ysx_verify_code_not_empty),
					Toast.LENGTH_LONG);
			toast.show();
		} else if (passwordInput.getText().toString().length() < 6
				|| passwordInput.getText().toString().length() > 16) {
			toast = Toast.makeText(getBaseContext(),
					getString(R.string.ysx_enter_characters), Toast.LENGTH_LONG);
			toast.show();
		} else if (!passwordInput
				.getText()
				.toString()
				.equals(confirmPasswordInput.getText().toString())) {
			toast = Toast.makeText(getBaseContext(),
					getString(R.string.ysx_not_identical), Toast.LENGTH_LONG);
			toast.show();
		} else {
			submitRegistration();
		}

	}

	/**
	 * Sends phone number, SMS code, password, device id and device info through LoginRequest. On
	 * success the work is handed to the handler with message 1; on failure the click is reported
	 * with "11003" and the server's description is shown.
	 */
	public void submitRegistration() {
		String code = verifyCodeInput.getText().toString();
		String pwd = passwordInput.getText().toString();
		String device = DeviceIdUtil.getDeviceId(getBaseContext());
		LoginRequest login = new LoginRequest(this);
		String devinfo = DeviceIdUtil.getDeviceInfo();
		login.login(phoneNumber, code, pwd, device, devinfo,
				getString(R.string.ysx_verifying));
		login.setCallback(new DeleteCallback() {
			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(String desc) {
				new FunctionClickRequest(RegisterVerifyPhoneActivity.this)
						.reportFunctionClick("11003");
				Toast.makeText(getBaseContext(), desc, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Overrides dispatchMessage rather than handleMessage; the super call still runs the default
	 * handling before the switch. Message 1 is the only case handled.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				SessionManager.getInstance().clearSession();
				MobclickAgent.onEvent(getBaseContext(), "register");
				new FunctionClickRequest(RegisterVerifyPhoneActivity.this)
						.reportFunctionClick("11002");
				// The "chivalrous_num" value from the "preferences" file names a second
				// preferences file, where "dailognum" is set to 1.
				String chivalrousnum = preferences
						.getString("chivalrous_num", "");
				getSharedPreferences(chivalrousnum, Context.MODE_PRIVATE)
						.edit().putInt("dailognum", 1).commit();
				Intent i = new Intent(getBaseContext(), HomeActivity.class);
				// The new screen is started before finish() so the user lands on HomeActivity
				// instead of returning to the registration flow.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(i);
				finish();
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.register_success),
						Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

	/**
	 * True when the code field holds at least one character.
	 */
	private boolean isVerifyCodeEntered() {
		return (!"".equals(verifyCodeInput.getText().toString()) && verifyCodeInput
				.getText().toString() != null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Latest text reported by verifyCodeWatcher and passwordWatcher; both stay null until their
	 * field is first edited.
	 */
	private CharSequence verifyCodeText;
	private CharSequence confirmPasswordText;
	private String phoneNumber;
	private SharedPreferences preferences;
	private EditText verifyCodeInput;
	private ImageButton titleLeft;
	private EditText confirmPasswordInput;
	private EditText passwordInput;
	private CheckBox confirmPasswordToggle;
	private CheckBox passwordToggle;
	private ImageView clearButton;
	private LinearLayout confirmPasswordLayout;
	private LinearLayout passwordLayout;
	private Button timeButton;
	private Button verifyButton;
	/**
	 * Replaced with a new instance on each successful resend.
	 */
	private ResendTimer resendTimer;
	private TextView verifyPhoneText;
	private Dialog backDialog;
	private TextView titleCenter;
	private ImageButton titleRight;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hideKeyboard()) {
				showExitDialog();
				return true;
			}
		}
		// Back is reported as handled only when the exit dialog is shown; other keys fall through
		// to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng page statistics need onPause and onResume paired in every activity lifecycle, so
		// both are forwarded here.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
