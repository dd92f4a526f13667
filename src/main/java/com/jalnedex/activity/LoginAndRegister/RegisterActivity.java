/*
 * Runs a sign-up form where the user enters a phone number or email and a password twice, then
 * submits it through RegisterServer. Submission goes from registerverify through validateInput to
 * RegisterAndLogin, and both server callbacks and the account check reply only by posting integer
 * codes to handler, which then updates errorText, shows a toast, or opens MainNewActivity. Fields
 * such as name, pwd, errorMessage and nameError carry values between listeners, callbacks and
 * handler, so each must be written before the code that posts or reads it. onCreateView sets up
 * state in the order initDefalut, initUiView, initTopUiView, refreshUIView.
 */
package com.jalnedex.activity.LoginAndRegister;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.MainNewActivity;
import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.model.UserInfo;
import com.jalnedex.server.AccountCheckServer;
import com.jalnedex.server.RegisterServer;
import com.jalnedex.server.listener.AccountCheckListener;
import com.jalnedex.server.listener.RegisterListener;
import com.jalnedex.util.DeviceIdUtil;
import com.jalnedex.validate.AccountValidator;

import java.util.ArrayList;

/**
 * 注册用户
 */
public class RegisterActivity extends BaseActivity {

	//全局变量
	private ScrollView scrollView;

	/**
	 * Set to this activity in onCreateView and used as the source context for every Intent started
	 * here.
	 */
	private Context context;
	private ImageButton titleLeft;
	private ImageButton titleRight;
	private TextView titleCenter;

	// 注册表单的控件
	private EditText nameEdit;
	private EditText pwdEdit;
	private EditText repwdEdit;

	private CheckBox agreeBox;
	private Button registerButton;

	private Button verifyButton;
	private EditText dialogCodeInput;
	private TextView clauseView;
	private TextView policyView;
	private TextView errorText;
	/**
	 * Trimmed snapshots of the three inputs taken in registerverify; RegisterAndLogin sends name
	 * and pwd from here, not from the live fields.
	 */
	private String name;
	private String pwd;
	private String repwd;
	/**
	 * Error text from the account check's onError, read by handler case -3.
	 */
	private String nameError;

	private ImageView nameClearButton; // 删除用户名的叉号
	private VerifyCountDownTimer timer; // 倒计时时间

	/**
	 * Latest text from each watcher's onTextChanged; these stay null until the matching field
	 * first changes.
	 */
	private CharSequence pwdText;
	private CharSequence repwdText;
	private CharSequence nameText;

	private CheckBox pwdEyeBox;
	private CheckBox repwdEyeBox;
	/**
	 * Cleared only in initDefalut; registerverify sets one of them, and either being true lets it
	 * call RegisterAndLogin.
	 */
	private boolean hasEmail;
	private boolean hasPhone;

	/**
	 * The private file named "preferences"; on success its "chivalrous_num" value is used as the
	 * name of another preferences file.
	 */
	private SharedPreferences preferences;

	/**
	 * Filled by the register onFailure callback just before it posts -2, so handler can toast it.
	 */
	private String errorMessage;;

	/**
	 * 反馈信息提示
	 */
	final Handler handler = new Handler() {

		// Codes: 2 register success, -2 register failure, 3 account check passed, -3 account check
		// error; super runs first so normal handling still happens.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {

			case -3:
				// Shows nameError only while the field still holds a valid email or phone,
				// otherwise clears the error line.
				if (!AccountValidator.isEmail(nameEdit.getText().toString()) && !AccountValidator.isPhone(nameEdit.getText().toString())) {
					errorText.setText("");
				} else {
					errorText.setText(nameError);
				}
				break;
			case 3:
				errorText.setText("");
				break;
			case -2:

				showToast(errorMessage);
				break;

			case 2:
				MobclickAgent.onEvent(getBaseContext(),"register");
				// 处理注册成功后的界面跳转和提示信息
				RegisterActivity.this.getSharedPreferences(preferences.getString("chivalrous_num", ""), MODE_PRIVATE).edit().putInt("dailognum", 1).commit();

				Intent intent = new Intent(context, MainNewActivity.class);
				// 直接跳入主页
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				startActivity(intent);
				finish();
				showToast(getString(R.string.ysx_register_success));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 监听事件
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Gives focus to the touched field, then after 100 ms scrolls the form to its bottom
			// so the layout has time to change first.
			switch (v.getId()) {

			case R.id.register_name:
				nameEdit.requestFocus();
				break;

			case R.id.register_userpwd:
				pwdEdit.requestFocus();
				break;

			case R.id.register_repwd:
				repwdEdit.requestFocus();
				break;
			default:
				break;

			}
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, scrollView.getHeight());
				}
			}, 100);
			// Returning false leaves the touch unconsumed, so the EditText still handles it
			// itself.
			return false;
		}

	};

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// 是否是手机号还是邮箱
			if (!hasFocus) {
				// Runs only on focus loss; the email test uses the text with full-width ＠ turned
				// into @, the phone test the raw text, and a valid value starts the server account
				// check.
				if (nameEdit.getText().toString().length() >= 0) {
					String registerName = nameEdit.getText().toString().replace("＠", "@");
					if (AccountValidator.isEmail(registerName) || AccountValidator.isPhone(nameEdit.getText().toString())) {
                        checkAccountAvailability();
                    } else {
                        errorText.setText(R.string.ysx_enter_phone_email);
                    }
				}
			}
		}
	};

	/**
	 * 文本监听事件
	 */
	private TextWatcher pwdWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {

			// TextWatcher calls onTextChanged before afterTextChanged, so pwdText already holds
			// the new text; the eye box shows only while the field is non-empty.
			if (pwdText.length()>0) {
				pwdEyeBox.setVisibility(View.VISIBLE);
			}else{

				pwdEyeBox.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			pwdText = s;

		}

	};
	private TextWatcher repwdWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			// Same rule as the password watcher: repwdText is set in onTextChanged and the eye box
			// hides when the field is empty.
			if (repwdText.length()>0) {
				repwdEyeBox.setVisibility(View.VISIBLE);
			}else{
				repwdEyeBox.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

			repwdText = s;

		}

	};
	private TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// The clear cross is visible only while the name field has text.
			if(nameText.length()>0){
				nameClearButton.setVisibility(View.VISIBLE);

			}else{
				nameClearButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			nameText = s;

		}
	};
	
	/**
	 * 监听选择框
	 */
	
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// One listener serves the agreement box and both eye boxes, told apart by view id.
			switch (buttonView.getId()) {
			// 如果选中协议，则背景颜色变深，按钮可点击
				case R.id.register_checkbox:
					if (isChecked) {
						// The register button is clickable exactly while the agreement box is
						// checked.
						registerButton.setClickable(isChecked);
						registerButton.setBackgroundResource(R.drawable.button_bg_login_pressed);
					} else {
					// 如果不选中协议，则背景颜色变浅，按钮不可点击
						registerButton.setClickable(isChecked);
						registerButton.setBackgroundResource(R.drawable.ic_comboenabled);
					}
					break;

				case R.id.register_newpwd_eye:

					if (isChecked) {
						pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 设置为可见
					} else {
						pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 设置为密文
					}
					// Changing the input type can move the cursor, so it is put back at the end,
					// e.g. "abc123" puts it at 6.
					pwdEdit.setSelection(pwdText.length());

					break;

				case R.id.register_renewpwd_eye:

					if (isChecked) {
						repwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 设置为可见
					} else {
						repwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 设置为密文
					}
					repwdEdit.setSelection(repwdText.length());

					break;
			}
		}
	};
	/**
	 * 事件监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One click listener serves the title back button, the register button, both clause
			// links, the timer button and both clear buttons, told apart by view id.
			switch (v.getId()) {

			case R.id.register_button:
				registerverify();
				break;

			case R.id.register_clause:
				// 无网络情况下的情况处理
				if (isNetworkAvailable(getBaseContext())) {

					Intent clauseIntent = new Intent(context, RegisterClauseActivity.class);
					startActivity(clauseIntent);
				} else {
					showToast(getString(R.string.ysx_no_network_connection));
				}

				break;

			case R.id.register_policy:
				// 无网络的处理
				if (isNetworkAvailable(getBaseContext())) {

					Intent policyIntent = new Intent(context, RegisterPolicyActivity.class);
					startActivity(policyIntent);
				} else {
					showToast(getString(R.string.ysx_no_network_connection));
				}

				break;

			case R.id.title_left:
				finish();
				break;
			case R.id.register_dialog_time_button:

				// Counts down 60,000 ms in 1,000 ms ticks, then registers again with the current
				// name and pwd values.
				timer = new VerifyCountDownTimer(1000 * 60, 1000);
				timer.start();
				RegisterAndLogin();
				break;
			case R.id.register_clear:
				nameEdit.setText("");

				break;
			case R.id.register_dialog_clear:
				dialogCodeInput.setText("");

				break;
			}
		}
	};
	/**
	 * 验证注册信息的有效性
	 */
	private boolean validateInput() {
		// The first test reads the live field; password rules apply only when the trimmed name
		// passes. Length must be 6 to 16 inclusive: "abc12" (5) fails, "abc123" passes, then pwd
		// must equal repwd.
		if (!AccountValidator.isEmail(nameEdit.getText().toString().replace("＠", "@")) && !AccountValidator.isPhone(nameEdit.getText().toString())) {
			errorText.setText(R.string.ysx_enter_phone_email);
			return false;
		} else if (AccountValidator.isEmail(name.replace("＠", "@")) || AccountValidator.isPhone(name)) {
			if (pwd.length() < 6 || pwd.length() > 16) {
				showToast(getString(R.string.ysx_enter_characters));
				return false;
			} else if (!pwd.equals(repwd)) {
				showToast(getString(R.string.ysx_not_identical));
				return false;
			}
		}
		return true;
	}

	/**
	 * 验证注册信息的合法性，可以注册登录
	 */
	public void registerverify() {

		// Toggles the soft keyboard with HIDE_NOT_ALWAYS before the fields are read.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// Trimming means "  abc123 " is checked and sent as "abc123".
		name = nameEdit.getText().toString().trim();
		pwd = pwdEdit.getText().toString().trim();
		repwd = repwdEdit.getText().toString().trim();

		if (validateInput()) {

			// An email name sets hasPhone and a phone name sets hasEmail; either flag lets
			// registration run.
			if (AccountValidator.isEmail(name.replace("＠", "@"))) {
				hasPhone = true;
			}
			if (AccountValidator.isPhone(name)) {
				hasEmail = true;
			}
			if (hasPhone || hasEmail) {
				RegisterAndLogin();
			}
		}
	}

	/**
	 * 执行注册并登录请求
	 */
	public void RegisterAndLogin() {
		// Each call builds a new RegisterServer and sends the name with ＠ normalized, pwd, the
		// device id and a progress string; the listener is attached after register is called.
		RegisterServer apiServer = new RegisterServer(this);
		String deviceId = DeviceIdUtil.getDeviceId(this);
		apiServer.register(name.replace("＠", "@"), pwd, deviceId, getString(R.string.ysx_registering));
		apiServer.setListener(new RegisterListener() {

			@Override
			public void onSuccess() {
				// Callbacks only post to handler; view work and navigation happen in
				// dispatchMessage.
				handler.sendEmptyMessage(2);

			}

			@Override
			public void onFailure(String error) {
				
				// Stored before posting -2 so handler case -2 can read it.
				errorMessage = error;
				
				handler.sendEmptyMessage(-2);
			}

		});

	}

	/**
	 * Sends the field text with ＠ normalized; success posts 3 to clear the error, failure stores
	 * nameError then posts -3.
	 */
	private void checkAccountAvailability() {
		AccountCheckServer loginServer = new AccountCheckServer(this);
		loginServer.checkAccount(nameEdit.getText().toString().replace("＠", "@"));
		loginServer.setListener(new AccountCheckListener() {
			@Override
			public void onSuccess(String msg, ArrayList<UserInfo> userInfos) {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onError(String error) {
				nameError = error;
				handler.sendEmptyMessage(-3);
			}
		});
	}


	/**
	 * Links are underlined and the button starts unclickable; setChecked(true) then runs
	 * checkedListener only if the box was unchecked, which makes the button clickable again.
	 */
	public void refreshUIView() {

		clauseView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
		policyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线

		registerButton.setClickable(false);
		agreeBox.setChecked(true);
	}

	/**
	 * Each tick disables verifyButton, greys it and shows whole seconds left by integer division,
	 * e.g. 59,400 ms shows 59; onFinish makes it green and clickable again.
	 */
	class VerifyCountDownTimer extends CountDownTimer {
		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verifyButton.setText(R.string.ysx_verify_again);
			verifyButton.setBackgroundColor(Color.rgb(120, 210, 75));
			verifyButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verifyButton.setClickable(false);
			verifyButton.setBackgroundColor(Color.rgb(216, 213, 210));

			verifyButton.setText(getString(R.string.ysx_resend_after,(millisUntilFinished / 1000)));
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_register;
	}



	public void initDefalut() {

		// Must run before any success message, since handler case 2 reads preferences.
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);

		hasPhone = false;
		hasEmail = false;
	}

	/**
	 * Only the back button gets a listener; the right title button is hidden.
	 */
	public void initTopUiView(View view) {
		titleLeft = (ImageButton) view.findViewById(R.id.title_left);
		titleCenter = (TextView) view.findViewById(R.id.title_center);
		titleRight = (ImageButton) view.findViewById(R.id.title_right);

		titleLeft.setVisibility(View.VISIBLE);
		titleRight.setVisibility(View.GONE);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(R.string.str_top_register_title);
		titleLeft.setOnClickListener(clickListener);
	}

	/**
	 * Listeners attached here are in place before refreshUIView sets the agreement box; scrollView
	 * is found through the activity rather than the passed view.
	 */
	public void initUiView(View view) {

		registerButton = (Button) view.findViewById(R.id.register_button);
		agreeBox = (CheckBox) view.findViewById(R.id.register_checkbox);
		nameEdit = (EditText) view.findViewById(R.id.register_name);

		pwdEdit = (EditText) view.findViewById(R.id.register_userpwd);
		repwdEdit = (EditText) view.findViewById(R.id.register_repwd);
		clauseView = (TextView)view.findViewById(R.id.register_clause);
		policyView = (TextView) view.findViewById(R.id.register_policy);

		nameClearButton = (ImageView) view.findViewById(R.id.register_clear);
		pwdEyeBox = (CheckBox) view.findViewById(R.id.register_newpwd_eye);
		repwdEyeBox = (CheckBox) view.findViewById(R.id.register_renewpwd_eye);
		errorText = (TextView) view.findViewById(R.id.error_text);

		scrollView = (ScrollView) findViewById(R.id.scroll);

		nameEdit.setOnTouchListener(touchListener);
		pwdEdit.setOnTouchListener(touchListener);
		repwdEdit.setOnTouchListener(touchListener);

		registerButton.setOnClickListener(clickListener);
		policyView.setOnClickListener(clickListener);
		clauseView.setOnClickListener(clickListener);
		nameClearButton.setOnClickListener(clickListener);

		pwdEdit.addTextChangedListener(pwdWatcher);
		repwdEdit.addTextChangedListener(repwdWatcher);
		nameEdit.addTextChangedListener(nameWatcher);

		nameEdit.setOnFocusChangeListener(focusListener);

		agreeBox.setOnCheckedChangeListener(checkedListener);

		pwdEyeBox.setOnCheckedChangeListener(checkedListener);
		repwdEyeBox.setOnCheckedChangeListener(checkedListener);
	}
	@Override
	protected void onCreateView(View view) {
		// Context is set first so Intents built later have a source.
		context = this;
		initDefalut();
		initUiView(view);
		initTopUiView(view);
		refreshUIView();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent.onPause and onResume are called as a pair from the matching lifecycle
		// methods.
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

}
