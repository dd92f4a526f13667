/*
 * Collects a phone number for sign-up, confirms it in a dialog and asks the server to send an SMS
 * code, or signs the user in through QQ or WeChat instead. Setup in onCreateView runs in a fixed
 * order: preferences first, then view binding, then the title bar and the channel and phone
 * prefill, which both need the bound views. The register button is enabled only while the phone
 * field is non-empty and the agreement box is checked, and both the text watcher and the checkbox
 * listener keep that rule. Network results arrive in callbacks that post to the handler, which
 * then opens the code-verification screen or the home screen.
 */
package com.jalnedex.activity.LoginAndRegister;

import com.jalnedex.util.DeviceIdUtil;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.drasalio.android.activity.HomeActivity;
import cn.drasalio.android.utils.ContextUtils;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.thirdparty.LoginResultListener;
import com.jalnedex.activity.LoginAndRegister.thirdparty.ThirdPartyLoginHelper;
import com.jalnedex.api.FunctionClickRequest;
import com.jalnedex.api.SmsSendRequest;
import com.jalnedex.api.ThirdPartyLoginApi;
import com.jalnedex.callback.CopyCallback;
import com.jalnedex.callback.FeedbackCallback;
import com.jalnedex.base.BaseNoReceiverActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.SessionManager;

import java.util.HashMap;

public class RegisterNewActivity extends BaseNoReceiverActivity {

	private Button registerButton;
	private CheckBox agreeCheckBox;
	private EditText phoneEdit;
	private TextView clauseLink, policyLink, errorText;
	private ImageView clearButton, qqLoginButton, wechatLoginButton;
	private SharedPreferences preferences;
	private Dialog loadingDialog;
	public Dialog confirmDialog;
	private CharSequence inputText = "";
	private String phoneNumber = "";
	private String channel = null;
	private ApplicationInfo appInfo = null;

	/**
	 * Turns network callbacks into screen changes. Message 1 follows a sent SMS code and message 2
	 * follows a successful third-party login. Message -1 and any other value are ignored.
	 */
	final Handler handler = new Handler() {// 处理返回结果
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:// 验证码
				new FunctionClickRequest(RegisterNewActivity.this)
						.reportFunctionClick("11001");
				// The trimmed number stored by validatePhoneAndConfirm goes to the verification
				// screen in the "name" extra. This screen is not finished, so it stays underneath.
				Intent verifyIntent = new Intent(getBaseContext(),
						RegisterVerifyPhoneActivity.class);
				verifyIntent.putExtra("name", phoneNumber);
				startActivity(verifyIntent);
				break;
			case 2:// 注册
				SessionManager.getInstance().clearSession();
				MobclickAgent.onEvent(getBaseContext(), "register");// 注册成功
				new FunctionClickRequest(RegisterNewActivity.this)
						.reportFunctionClick("11002");
				// The file written here is named by the "chivalrous_num" value in the
				// "preferences" file opened by initState, so initState must have run. commit
				// writes synchronously, before the home screen starts.
				SharedPreferences settings = getSharedPreferences(
						preferences.getString("chivalrous_num", ""),
						MODE_PRIVATE);
				settings.edit().putInt("dailognum", 1).commit();
				// Home opens and this screen finishes, so Back from home does not come back to
				// sign-up.
				Intent homeIntent = new Intent(getBaseContext(), HomeActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(homeIntent);
				finish();
				Toast.makeText(
						getBaseContext(),
						getResources().getString(R.string.register_success),
						Toast.LENGTH_LONG).show();
				break;
			case -1:
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One listener serves the screen buttons and the title-bar back button bound in setupTitleBar.
	 * It also serves the cancel and confirm buttons of the dialog built in showConfirmDialog, and
	 * those two cases rely on confirmDialog having been created there.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			Platform platform = null;
			switch (v.getId()) {
			case R.id.iv_cancel:
				confirmDialog.dismiss();
				break;
			case R.id.iv_confirm:
				sendVerifyCode();
				break;
			case R.id.register_button:
				validatePhoneAndConfirm();
				break;
			case R.id.register_clear:
				phoneEdit.setText("");
				errorText.setText("");
				break;
			case R.id.btn_qq_login:
				// QQ login goes straight to authorization, with no client check.
				platform = ShareSDK.getPlatform(QQ.NAME);
				thirdPartyLogin(platform.getName());
				break;
			case R.id.btn_wechat_login:
				platform = ShareSDK.getPlatform(Wechat.NAME);
				// WeChat login goes ahead only when ShareSDK returns a platform named "Wechat"
				// whose client check passes. Otherwise a toast is shown and the click ends here.
				if (!"Wechat".equals(platform.getName())
						|| !platform.isClientValid()) {
					Toast.makeText(
							RegisterNewActivity.this,
							getString(R.string.ssdk_wechat_client_inavailable),
							Toast.LENGTH_LONG).show();
					return;
				}
				thirdPartyLogin(platform.getName());
				break;
			case R.id.title_left:
				RegisterNewActivity.this.finish();
				break;
			case R.id.register_clause:
				// Both branches start RegisterHuaWeiClauseActivity. channel holds the
				// UMENG_CHANNEL manifest value read in loadChannelAndPhone.
				if (channel.isEmpty() || !channel.equals("huawei")) {
					intent = new Intent(getBaseContext(),
							RegisterHuaWeiClauseActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getBaseContext(),
							RegisterHuaWeiClauseActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.register_policy:
				// Both branches start RegisterHuaWeiPolicyActivity.
				if (channel.isEmpty() || !channel.equals("huawei")) {
					intent = new Intent(getBaseContext(),
							RegisterHuaWeiPolicyActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getBaseContext(),
							RegisterHuaWeiPolicyActivity.class);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Re-evaluates the register button whenever the agreement box changes. For example, unchecking
	 * with "123" typed disables the button, and checking again enables it because inputText is
	 * still non-empty.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.register_checkbox:
				if (isChecked && inputText.length() > 0) {
					registerButton.setClickable(true);
					registerButton.setEnabled(true);
				} else {
					registerButton.setClickable(false);
					registerButton.setEnabled(false);
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected int getContentView() {
		return R.layout.activity_register_new;
	}

	@Override
	protected void onCreateView(View contentView) {
		// initViews must run before setupTitleBar and loadChannelAndPhone, because both use the
		// fields it binds.
		initState();
		initViews();// 动态加载控件
		setupTitleBar();
		loadChannelAndPhone();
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
		// Closing the loading dialog here means one left open by thirdPartyLogin is dismissed
		// whenever this screen resumes.
		super.onResume();
		dismissLoadingDialog();
	}

	public void showLoadingDialog(String message) {
		// The dialog is kept in loadingDialog so that dismissLoadingDialog can close it later.
		// Each call replaces the stored reference.
		loadingDialog = LoadingDialogUtil
				.createMessageDialog(RegisterNewActivity.this, message);
		loadingDialog.show();
	}

	public void initState() {
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
	}

	/**
	 * Binds the screen's views and attaches the listeners.
	 */
	public void initViews() {
		registerButton = (Button) findViewById(R.id.register_button);
		agreeCheckBox = (CheckBox) findViewById(R.id.register_checkbox);
		phoneEdit = (EditText) findViewById(R.id.register_name);
		clauseLink = (TextView) findViewById(R.id.register_clause);
		policyLink = (TextView) findViewById(R.id.register_policy);
		clearButton = (ImageView) findViewById(R.id.register_clear);
		errorText = (TextView) findViewById(R.id.register_errot_str);
		qqLoginButton = (ImageView) findViewById(R.id.btn_qq_login);
		wechatLoginButton = (ImageView) findViewById(R.id.btn_wechat_login);

		registerButton.setOnClickListener(clickListener);
		policyLink.setOnClickListener(clickListener);
		clauseLink.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		qqLoginButton.setOnClickListener(clickListener);
		wechatLoginButton.setOnClickListener(clickListener);
		phoneEdit.addTextChangedListener(textWatcher);
		agreeCheckBox.setOnCheckedChangeListener(checkedListener);
	}

	/**
	 * Reads the channel from manifest metadata, underlines the two links, sets the button and
	 * checkbox to their starting state, and prefills the phone field from the SIM when permitted.
	 * If the package lookup throws, channel stays null.
	 */
	public void loadChannelAndPhone() {
		try {
			appInfo = ContextUtils.getContext().getPackageManager()
					.getApplicationInfo(ContextUtils.getContext().getPackageName(),
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		clauseLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		policyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The button starts disabled. Checking the box on the next lines fires checkedListener,
		// which keeps the button disabled because inputText is still empty.
		registerButton.setClickable(false);
		registerButton.setEnabled(false);
		agreeCheckBox.setChecked(true);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// The method stops here only when none of the three permissions is granted. If any one of
		// them is granted, it goes on to read the line number.
		if (ActivityCompat.checkSelfPermission(RegisterNewActivity.this,
				Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(
				RegisterNewActivity.this,
				Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(
				RegisterNewActivity.this,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		String phone = telephonyManager.getLine1Number();

		// A null number leaves the field unchanged.
		if (phone != null) {
			if (phone.contains("+86")) {
				// The first three characters are dropped, so "+8612345678901" becomes
				// "12345678901". setText then fires textWatcher, which enables the button because
				// the box is already checked.
				phone = phone.substring(3, phone.length());
			}
			phoneEdit.setText(phone);
			phoneEdit.setSelection(phone.length());
		}
	}

	private TextView titleCenter;
	private ImageButton titleLeftButton;
	private ImageButton titleRightButton;

	public void setupTitleBar() {
		titleLeftButton = (ImageButton) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleRightButton = (ImageButton) findViewById(R.id.title_right);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(R.string.str_top_register_title);
		titleLeftButton.setOnClickListener(clickListener);
	}

	public void dismissLoadingDialog() {
		// Does nothing if no loading dialog has been shown yet.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Runs on the register button. It hides the keyboard, stores the trimmed number in
	 * phoneNumber, and opens the confirmation dialog only if the field passes
	 * AppConstants.isValidPhone. isPhoneValid reads the field again without trimming, while
	 * phoneNumber keeps the trimmed copy used by the dialog and the SMS request.
	 */
	public void validatePhoneAndConfirm() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
		phoneNumber = phoneEdit.getText().toString().trim();
		if (!isPhoneValid()) {
			Toast.makeText(getBaseContext(),
					R.string.ysx_enter_correct_phone, Toast.LENGTH_LONG)
					.show();
			return;
		}
		showConfirmDialog();
	}

	/**
	 * Runs on the dialog's confirm button. It closes the dialog and requests an SMS code for
	 * phoneNumber; on success it posts message 1, so the handler opens the verification screen.
	 */
	public void sendVerifyCode() {
		confirmDialog.dismiss();
		// 发送短信验证码
		SmsSendRequest smsSendRequest = new SmsSendRequest(
				RegisterNewActivity.this);
		smsSendRequest.sendSms(phoneNumber,
				getString(R.string.ysx_registering));
		smsSendRequest.setCallback(new CopyCallback() {
			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(String message) {
				// Only the server message saying the phone is already bound is replaced with the
				// localized register error, which is also shown under the field. Other messages
				// are toasted as received.
				if ("手机已被绑定".equals(message)) {
					message = getResources().getString(
							R.string.str_register_error);
					errorText.setText(message);
				}
				Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Builds a new confirmation dialog on each call, showing phoneNumber, and stores it in
	 * confirmDialog for the cancel and confirm cases in clickListener.
	 */
	public void showConfirmDialog() {
		confirmDialog = new Dialog(this);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(getBaseContext(),
				R.layout.dialog_default_styles, null);
		TextView titleText = (TextView) view.findViewById(R.id.DialogTitle);
		TextView contentText = (TextView) view.findViewById(R.id.content_text);
		Button cancelButton = (Button) view.findViewById(R.id.iv_cancel);
		Button confirmButton = (Button) view.findViewById(R.id.iv_confirm);
		titleText.setText(getResources().getString(
				R.string.dialog_register_content));
		contentText.setText(phoneNumber);

		confirmDialog.setContentView(view);
		confirmDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = confirmDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.CustomDialog);
		// This call overrides the one above, so a touch outside the dialog does not close it.
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();

		cancelButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);

	}

	/**
	 * onTextChanged stores the current text in inputText and clears any error message.
	 * afterTextChanged then reads inputText to set the clear button and the register button.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			inputText = s;
			errorText.setText("");
		}

		private boolean enableButton;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text hides the clear button and disables registering. Non-empty text shows the
			// clear button and enables registering only when the agreement box is checked.
			if (inputText.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
				if (agreeCheckBox.isChecked()) {
					enableButton = true;
				} else {
					enableButton = false;
				}
			} else {
				clearButton.setVisibility(View.GONE);
				enableButton = false;
			}
			registerButton.setClickable(enableButton);
			registerButton.setEnabled(enableButton);
		}
	};

	private boolean isPhoneValid() {
		return AppConstants.isValidPhone(phoneEdit.getText().toString());
	}

	/**
	 * Shows a loading dialog and starts ShareSDK authorization for the given platform, with the
	 * listener attached before authorize is called. On a result, the listener sends the platform
	 * user id, device info, login type and optional nickname to the server. Success posts message
	 * 2 to the handler.
	 */
	private void thirdPartyLogin(String platformName) {
		showLoadingDialog(getString(R.string.ysx_logging_in));
		ThirdPartyLoginHelper helper = new ThirdPartyLoginHelper(this);
		helper.setPlatformName(platformName);
		helper.setListener(new LoginResultListener() {
			@Override
			public boolean onLoginResult(String platformName,
					HashMap<String, Object> userInfo) {
				Platform platform = ShareSDK.getPlatform(platformName);
				String loginType = "0";
				// The login type is "3" for Wechat, "4" for QQ and "0" for any other platform
				// name.
				switch (platformName) {
				case "Wechat":
					loginType = "3";
					break;
				case "QQ":
					loginType = "4";
					break;
				default:
					break;
				}

				String nickName = null;
				// nickName stays null when the user info has no "nickname" key.
				if (userInfo.containsKey("nickname")) {
					nickName = (String) userInfo.get("nickname");
				}
				String deviceInfo = DeviceIdUtil.getDeviceInfo();
				ThirdPartyLoginApi thirdPartyLoginApi = new ThirdPartyLoginApi(
						RegisterNewActivity.this);
				thirdPartyLoginApi.thirdPartyLogin(platform.getDb().getUserId(),
						deviceInfo, loginType, nickName,
						getString(R.string.ysx_logging_in));
				thirdPartyLoginApi.setListener(new FeedbackCallback() {
					@Override
					public void onSuccess() {
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onFailure(String result) {
						Toast.makeText(getBaseContext(), result,
								Toast.LENGTH_LONG).show();
					}
				});
				return true;
			}
		});
		helper.authorize(this);
	}

}
