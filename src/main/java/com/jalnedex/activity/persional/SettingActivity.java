/*
 * Drives the account settings screen: it shows phone, email, QQ and WeChat binding state and
 * lock-screen password state from the per-user preferences, sends row taps to other screens or to
 * bind and unbind requests, and manages a fingerprint-unlock switch. Setup in onCreateView runs in
 * a fixed order, because the view setup reads the preferences and fingerprint helper that
 * initPreferences creates. Account cancellation is a chain of dialogs: a notice, a password check
 * through a login request, a final confirmation, then a logout task. That task reports success to
 * a Handler, which clears local data and opens the login screen. Every path that changes the
 * fingerprint checkbox in code shares the suppressCheckListener flag.
 */
package com.jalnedex.activity.persional;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.activity.LoginAndRegister.thirdparty.LoginResultListener;
import com.jalnedex.activity.LoginAndRegister.thirdparty.ThirdPartyLoginHelper;
import com.jalnedex.activity.forgetpwd.ProtectPwdActivity;
import com.jalnedex.api.LoginRequest2;
import com.jalnedex.api.PlatformLogoutTask;
import com.jalnedex.api.ThirdPartyBindApi;
import com.jalnedex.api.ThirdPartyUnbindApi;
import com.jalnedex.callback.FeedbackCallback;
import com.jalnedex.callback.LogoutCallback;
import com.jalnedex.callback.UploadCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.fingerprint.FingerprintDialog;
import com.jalnedex.fingerprint.FingerprintHelper;
import com.jalnedex.fingerprint.FingerprintLockDialog;
import com.jalnedex.util.DeviceIdUtil;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 设置中心
 */
public class SettingActivity extends BaseActivity {
	
	private RelativeLayout mailLayout,phoneLayout,qqLayout,wechatLayout,lockScreenManageLayout,protectPwdLayout,fingerprintLayout;
	private TextView phoneNumberText,mailAddressText,qqNumberText,wechatNumberText,titleText,changePwdText,
	                 bindPhoneText, bindMailText,bindQqText,bindWechatText,lockScreenText;
	private ImageButton titleLeftButton,titleRightButton;
	private ImageView emailRedDot,phoneRedDot,qqRedDot,wechatRedDot,pwdRedDot;
	private CheckBox fingerprintCheckBox;
	private SharedPreferences preferences,userPreferences;
	private Dialog passwordDialog,logoutDialog;
	private FingerprintHelper fingerprintHelper;
	private FingerprintDialog fingerprintDialog;
	private Dialog fingerprintTipDialog;
	/**
	 * True only around setChecked calls made by the code itself, so fingerprintSwitchListener
	 * returns early and does not treat them as user taps. Each use sets the flag, changes the box,
	 * then clears it.
	 */
	private boolean suppressCheckListener;
	/**
	 * Set from the "fingerprint" boolean extra of the launching intent. When it is true, a
	 * successful fingerprint enrollment closes this screen.
	 */
	private boolean fromFingerprintIntent = false;
	private RelativeLayout cancellationLayout;
	public void initPreferences(){
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// The per-user preferences file is named after the "chivalrous_num" string held in the
		// shared "preferences" file. Every binding and fingerprint flag read below therefore
		// belongs to whichever user that value names.
		userPreferences = getSharedPreferences(preferences.getString("chivalrous_num", null), Context.MODE_PRIVATE);

		// The fingerprint dialog is created once, and its cancel callback stops the helper from
		// listening. onPause and onDestroy dismiss this same instance.
		fingerprintHelper = FingerprintHelper.getInstance(getBaseContext());
		fingerprintDialog = new FingerprintDialog(this);
		fingerprintDialog.setCallback(fingerprintDialogListener);
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_setting;
	}
	@Override
	protected void onCreateView(View view) {
		// Order matters here. initPreferences must run before initUiView, because that method
		// reads userPreferences and fingerprintHelper. The views must exist before refreshBindings
		// writes to them.
		readFingerprintExtra(getIntent());

		initPreferences();
		initUiView(view);
		initTopUiView(view);
		refreshBindings();
	}
	private void readFingerprintExtra(Intent intent) {
		fromFingerprintIntent = intent.getBooleanExtra("fingerprint", false);
	}
	public void initUiView(View view){
		mailLayout = (RelativeLayout) view.findViewById(R.id.Relative_personal_mail);
		phoneLayout = (RelativeLayout) view.findViewById(R.id.Relative_personal_phone);
		qqLayout = (RelativeLayout) view.findViewById(R.id.Relative_personal_qq);
		wechatLayout = (RelativeLayout) view.findViewById(R.id.Relative_personal_wechat);
		phoneNumberText = (TextView) view.findViewById(R.id.phone_number);
		mailAddressText = (TextView) view.findViewById(R.id.mail_address);
		qqNumberText = (TextView) view.findViewById(R.id.qq_number);
		wechatNumberText = (TextView) view.findViewById(R.id.wechat_number);
		bindPhoneText = (TextView) view.findViewById(R.id.bind_phone_text);
		bindMailText = (TextView) view.findViewById(R.id.bind_mail_text);
		bindQqText = (TextView) view.findViewById(R.id.bind_qq_text);
		bindWechatText = (TextView) view.findViewById(R.id.bind_wechat_text);
		emailRedDot = (ImageView) view.findViewById(R.id.email_redround);
		phoneRedDot = (ImageView) view.findViewById(R.id.phone_redround);
		qqRedDot = (ImageView) view.findViewById(R.id.qq_redround);
		wechatRedDot = (ImageView) view.findViewById(R.id.wechat_redround);
		lockScreenText = (TextView) view.findViewById(R.id.lock_screen_text);
		changePwdText = (TextView) view.findViewById(R.id.btn_personal_change_pwd);
		lockScreenManageLayout = (RelativeLayout) view.findViewById(R.id.btn_personal_lock_screen_manage);
		protectPwdLayout = (RelativeLayout) view.findViewById(R.id.btn_personal_protect_pwd);
		pwdRedDot = (ImageView) view.findViewById(R.id.pwd_redround);
		fingerprintLayout = (RelativeLayout) view.findViewById(R.id.rl_fingerauth);
		fingerprintCheckBox = (CheckBox) view.findViewById(R.id.checkbox_fingerauth);
		cancellationLayout = (RelativeLayout) view.findViewById(R.id.btn_cancellation);
		// 将按钮的左边的小图片和字体的中间设置间隙
		bindMailText.setCompoundDrawablePadding(20);
		bindPhoneText.setCompoundDrawablePadding(20);
		bindQqText.setCompoundDrawablePadding(20);
		bindWechatText.setCompoundDrawablePadding(20);
		lockScreenText.setCompoundDrawablePadding(20);

		//设备硬件支持，但可能没启用指纹识别
		if(fingerprintHelper.checkAvailability() == 0 || fingerprintHelper.checkAvailability() == 4){
			// The fingerprint row is shown only for availability codes 0 and 4. Any other code
			// hides it, so the switch cannot be reached.
			fingerprintLayout.setVisibility(View.VISIBLE);
		}else{
			fingerprintLayout.setVisibility(View.GONE);
		}

		//恢复用户保存的指纹开关状态
		if(userPreferences.contains("fingerprint")) {
			// The saved value is applied with the listener suppressed, so restoring state does not
			// start a scan or open the close confirmation. When no value is saved, the box keeps
			// its layout default.
			suppressCheckListener = true;
			fingerprintCheckBox.setChecked(userPreferences.getBoolean("fingerprint", false));
			suppressCheckListener = false;
		}

		// All rows share clickListener, which dispatches on the view id. The checkbox alone has
		// its own change listener.
		mailLayout.setOnClickListener(clickListener);
		phoneLayout.setOnClickListener(clickListener);
		qqLayout.setOnClickListener(clickListener);
		wechatLayout.setOnClickListener(clickListener);
		changePwdText.setOnClickListener(clickListener);
		lockScreenManageLayout.setOnClickListener(clickListener);
		protectPwdLayout.setOnClickListener(clickListener);
		fingerprintCheckBox.setOnCheckedChangeListener(fingerprintSwitchListener);
		cancellationLayout.setOnClickListener(clickListener);

	}
	public void initTopUiView(View view){
		titleLeftButton = (ImageButton)view.findViewById(R.id.title_left);
		titleText = (TextView)view.findViewById(R.id.title_center);
		titleRightButton = (ImageButton)view.findViewById(R.id.title_right);
		titleLeftButton.setOnClickListener(clickListener);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.str_top_setting_title);
	}


	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Holds the ShareSDK platform only for the bind branches. The unbind branches pass a
			// numeric account code directly.
			Platform platform = null;
			switch(v.getId()){
			// Stops any running fingerprint scan before the screen closes.
			case R.id.title_left:
				fingerprintHelper.stopListening();
				SettingActivity.this.finish();
				break;
			case R.id.Relative_personal_mail:
				// Logs an analytics event named after the row, then opens the bind screen.
				// onResume refreshes the rows when the user returns.
				MobclickAgent.onEvent(getBaseContext(), "email");
				startActivity(new Intent(getBaseContext(), BindEmailActivity.class));
				break;
			case R.id.Relative_personal_phone:
				MobclickAgent.onEvent(getBaseContext(), "phone");
				startActivity(new Intent(getBaseContext(), BindPhoneActivity.class));
				break;
			case R.id.Relative_personal_qq:
				// A "qqstate" of "0", which is also the default when the key is missing, means not
				// bound, so a tap starts authorization. Any other value offers unbinding with code
				// "4", the same code bindThirdParty sends for QQ.
				if(userPreferences.getString("qqstate", "0").equals("0")){
					platform = ShareSDK.getPlatform(QQ.NAME);
					bindThirdParty(platform.getName());
				}else{
					unbindThirdParty("4");
				}
				break;
			case R.id.Relative_personal_wechat:
				if(userPreferences.getString("wechatstate", "0").equals("0")){
					platform = ShareSDK.getPlatform(Wechat.NAME);
					// Binding goes ahead only if ShareSDK returns the platform under the name
					// "Wechat" and reports a valid client. Otherwise the user only sees a toast.
					if ("Wechat".equals(platform.getName()) && platform.isClientValid()) {
						bindThirdParty(platform.getName());
					}else{
						showToast(getString(R.string.ssdk_wechat_client_inavailable));
					}
				}else{
					// WeChat unbinding uses code "3", matching the WeChat code in bindThirdParty.
					unbindThirdParty("3");
				}
				break;
			case R.id.btn_personal_change_pwd:
				startActivity(new Intent(getBaseContext(), ModifyPassWordActivity.class));
				break;
			case R.id.btn_personal_lock_screen_manage:
				startActivity(new Intent(getBaseContext(), LockScreenManageActivity.class));
				break;
			case R.id.btn_personal_protect_pwd:
				startActivity(new Intent(getBaseContext(), ProtectPwdActivity.class));
				break;
			case R.id.btn_cancellation:
			 // Starts the account-cancellation chain that continues through showPasswordDialog,
			 // verifyPassword, showLogoutDialog and logout.
			 showCancellationDialog();
			default:
					break;

			}
		}
	};

	/**
	 * Authorizes with the named ShareSDK platform through ThirdPartyLoginHelper. Its result
	 * callback then sends a bind request carrying the platform user id, the "chivalrous_num"
	 * value, a type code and the nickname if present. Success shows a toast and finishes the
	 * activity; failure only shows the returned reason.
	 */
	private void bindThirdParty(String platformName){
		ThirdPartyLoginHelper helper = new ThirdPartyLoginHelper(this);
		helper.setPlatformName(platformName);
		helper.setListener(new LoginResultListener() {

			@Override
			public boolean onLoginResult(String platformName, HashMap<String, Object> userInfo) {
				Platform platform = ShareSDK.getPlatform(platformName);
				String type = "0";
				// Maps the platform name to the bind type code: "Wechat" gives "3", "QQ" gives
				// "4", and any other name keeps "0".
				switch(platformName){
				case "Wechat":
					type = "3";
					break;
				case "QQ":
					type = "4";
					break;
				default:
					break;
				}

				// The nickname stays null when the user info map has no "nickname" key. The
				// variable is used for QQ as well as WeChat.
				String wechatName = null;
				if (userInfo.containsKey("nickname")) {
					wechatName = (String) userInfo.get("nickname");
				}
				ThirdPartyBindApi helper = new ThirdPartyBindApi(SettingActivity.this);
				helper.bindThirdParty(platform.getDb().getUserId(), userPreferences.getString("chivalrous_num", null),
						type,wechatName, getString(R.string.ysx_binding));
				helper.setListener(new UploadCallback() {

					@Override
					public void onSuccess() {
						Toast.makeText(getBaseContext(), getString(R.string.ysx_ui_bind_successfully), Toast.LENGTH_LONG).show();
						SettingActivity.this.finish();
					}

					@Override
					public void onFailure(String reason) {
						Toast.makeText(getBaseContext(), reason, Toast.LENGTH_LONG).show();
					}
				});
				return true;
			}
		});
		helper.authorize(this);
	}
	/**
	 * 解绑第三方账号
	 */
	public void unbindThirdParty(final String account){
		// Picks the confirmation text from the account code. An unknown code leaves the message
		// null, so the dialog shows only its buttons.
		String message = null;
		switch(account){
		case "3":
			message = getString(R.string.ysx_ui_whether_unbound_wechat);
			break;
		case "4":
			message = getString(R.string.ysx_ui_whether_unbound_qq);
			break;
		default:
			break;
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Button roles run opposite to their labels. The positive button carries the
				// cancel text and only dismisses. The negative button, labelled unbind, dismisses
				// and then sends the unbind request.
				switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					ThirdPartyUnbindApi helper = new ThirdPartyUnbindApi(SettingActivity.this);
					// The request carries the "chivalrous_num" value, the account code and the
					// ysx_unbinding progress text. Success finishes the screen; failure shows the
					// returned reason.
					helper.unbindThirdParty(userPreferences.getString("chivalrous_num", null),
							account, getString(R.string.ysx_unbinding));
					helper.setListener(new UploadCallback() {

						@Override
						public void onSuccess() {
							Toast.makeText(getBaseContext(), getString(R.string.ysx_unbind_success), Toast.LENGTH_LONG).show();
							SettingActivity.this.finish();
						}

						@Override
						public void onFailure(String reason) {
							Toast.makeText(getBaseContext(), reason, Toast.LENGTH_LONG).show();
						}
					});
					break;
				default:
					break;
				}
			}
		};

		Dialog dialog = new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(R.string.cancel,listener)
		.setNegativeButton(getString(R.string.ysx_ui_unbind),listener)
		.create();
		dialog.show();
	}
	public void refreshBindings() {
		updateBindingViews();
	}
	/**
	 * 注销提示对话框---跳转 密码验证对话框
	 */
	public void showCancellationDialog() {
		// The same dialog_util layout also backs showPasswordDialog and showLogoutDialog, and each
		// one makes a different subset of its views visible. Here only the button row and the
		// cancellation message are used.
		View view = getLayoutInflater().inflate(R.layout.dialog_util, null);
		TextView messageText = (TextView) view.findViewById(R.id.dialog_message);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_linear);
		Button cancellationButton = (Button) view.findViewById(R.id.iv_cancel);
		Button okButton = (Button) view.findViewById(R.id.iv_ok);

		layout.setVisibility(View.VISIBLE);
		messageText.setText(getString(R.string.ysx_ui_cancellation_message));
		// This dialog is a local variable, unlike passwordDialog and logoutDialog, because no
		// later step needs to dismiss it.
		final Dialog dialog = new Dialog(SettingActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
        //确认按钮,跳转到注销密码
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				showPasswordDialog();
			}
		});
		//取消按钮
		cancellationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});

	}
	/**
	 * 校验登录密码，成功后弹出注销确认对话框
	 */
	public void verifyPassword(String pwd) {
		// The password is checked by sending a full login request with the device IMEI, the
		// Android id, the saved "user_name" (empty when missing) and an empty last argument. A
		// successful login counts as a correct password.
		String imei = DeviceIdUtil.getImei(SettingActivity.this);
		String androidId = DeviceIdUtil.getAndroidId(SettingActivity.this);
		String userName = userPreferences.getString("user_name", "");

		LoginRequest2 request = new LoginRequest2(SettingActivity.this);
		request.login(imei, androidId, userName, pwd, "");
		request.setCallback(new FeedbackCallback() {

			@Override
			public void onSuccess() {
				// Success closes the password dialog and opens the final confirmation. Failure
				// only closes it, so a retry starts again from the cancellation row.
				if (passwordDialog != null) {
					passwordDialog.dismiss();
				}
			showLogoutDialog();

			}

			@Override
			public void onFailure(String msg) {
				if (passwordDialog != null) {
					passwordDialog.dismiss();
				}
			}


		});
	}
	/**
	 * 校验登录密码对话框
	 */
	public void showPasswordDialog() {
		// Reconfigures dialog_util for input: the message is hidden, the edit field is shown with
		// a login-password hint, and a subtitle is set. The dialog is kept in passwordDialog so
		// that verifyPassword's callbacks can dismiss it.
		View view = getLayoutInflater().inflate(R.layout.dialog_util, null);
		TextView messageText = (TextView) view.findViewById(R.id.dialog_message);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.dialog_edit);
		RelativeLayout editLayout = (RelativeLayout) view.findViewById(R.id.relative_edittext);
		TextView subTitle=(TextView) view.findViewById(R.id.dialog_sub_title);
		subTitle.setText(getString(R.string.ysx_ui_verify_title));

		messageText.setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
		passwordEdit.setHint(getString(R.string.ysx_ui_login_pwd));
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_linear);
		Button cancellationButton = (Button) view.findViewById(R.id.iv_cancel);
		Button okButton = (Button) view.findViewById(R.id.iv_ok);

		layout.setVisibility(View.VISIBLE);
		passwordDialog = new Dialog(SettingActivity.this);
		passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		passwordDialog.setContentView(view);
		passwordDialog.show();

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input gets a toast and sends no request, so only a non-empty string
				// reaches verifyPassword. A string of spaces counts as non-empty.
				if (passwordEdit.getText().toString() == null){
					showToast(getString(R.string.ysx_empty_input));
				}else if ("".equals(passwordEdit.getText().toString())) {
					showToast(getString(R.string.ysx_empty_input));
				} else {
					verifyPassword(passwordEdit.getText().toString());
				}
			}
		});

		cancellationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (passwordDialog != null) {
					passwordDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Receives the logout success signal as message 1 and does the UI work on the thread that
	 * created the handler, which for this field is the thread that built the activity. Any other
	 * message code is ignored.
	 */
	final Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				if (logoutDialog != null) {
					logoutDialog.dismiss();
				}
				showToast("注销成功");
				// Deletes the local safebox path derived from AppConstants.userGuid. It then opens
				// LoginActivity with the "login" extra set to 1 and finishes this screen.
				File file = new File(UserSafeboxUtil.getSafeboxPath(AppConstants.userGuid));
				FileUtil2.deleteFile(file, false);
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, LoginActivity.class);
				intent.putExtra("login", 1);
				startActivity(intent);
				finish();
			}
		}
	};
	/**
	 * Sends the logout request for the saved "user_name" with a progress text. Success is passed
	 * on as handler message 1 rather than handled here. Failure only closes logoutDialog and shows
	 * no message.
	 */
	public void logout() {
		PlatformLogoutTask task = new PlatformLogoutTask(SettingActivity.this);
		task.requestLogout(userPreferences.getString("user_name", ""), "注销...");
		task.setListener(new LogoutCallback() {

			@Override
			public void LogoutSuccess() {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void LogoutFail(String msg) {
				if (logoutDialog != null) {

					logoutDialog.dismiss();
				}
			}
		});
	}
/**
 * 注销确认对话框
 */
	public void showLogoutDialog() {
		// Last step of the chain. The OK button calls logout(), and logoutDialog stays open until
		// the task reports back; then either the handler or the failure callback dismisses it.
		View view = getLayoutInflater().inflate(R.layout.dialog_util, null);
		TextView messageText = (TextView) view.findViewById(R.id.dialog_message);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_linear);
		Button cancellationButton = (Button) view.findViewById(R.id.iv_cancel);
		Button okButton = (Button) view.findViewById(R.id.iv_ok);

		layout.setVisibility(View.VISIBLE);
		messageText.setText(getString(R.string.ysx_ui_cancellation_message));
		logoutDialog = new Dialog(SettingActivity.this);
		logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		logoutDialog.setContentView(view);
		logoutDialog.show();

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		cancellationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (logoutDialog != null) {
					logoutDialog.dismiss();
				}
			}
		});
	}
	/**
	 * 更新绑定 界面
	 */
	public void updateBindingViews(){
		//phone
		if(userPreferences.getString("phonestate", "0").equals("0")){
			// Each block follows one rule: a state key of "0", or a missing key, means not bound
			// and shows the unbound text and a red dot. Any other value shows the bound value and
			// hides the dot.
			bindPhoneText.setText(R.string.ysx_not_bound);
			phoneNumberText.setText(R.string.ysx_ui_forget_password);
			phoneRedDot.setVisibility(View.VISIBLE);
		}else{
			// A bound phone is shown only if it has exactly 11 characters, with characters four to
			// seven masked: "12345678901" becomes "123****8901". A null or other-length number
			// falls back to the not-bound display even though phonestate says bound.
			String phoneNum = userPreferences.getString("binding_phone", null);
			if(phoneNum!=null && phoneNum.length() == 11){
				phoneNum = phoneNum.substring(0, 3)+"****"+phoneNum.substring(7);
				bindPhoneText.setText(R.string.ysx_verified);
				phoneNumberText.setText(phoneNum);
				phoneRedDot.setVisibility(View.GONE);
			}else{
				bindPhoneText.setText(R.string.ysx_not_bound);
				phoneNumberText.setText(R.string.ysx_ui_forget_password);
				phoneRedDot.setVisibility(View.VISIBLE);
			}
		}
		//mail
		if(userPreferences.getString("emailstate", "0").equals("0")){
			emailRedDot.setVisibility(View.VISIBLE);
			mailAddressText.setText(R.string.ysx_ui_forget_password1);
			bindMailText.setText(R.string.ysx_not_bound);
		}else{
			String email = userPreferences.getString("binding_email", "");
			if(email!=null && email.length() >= 3 && email.indexOf("@") >= 0){
				String maskedEmail = email.substring(0, 3)+"****"+email.substring(email.indexOf("@"), email.length());
				mailAddressText.setText(maskedEmail);
				emailRedDot.setVisibility(View.GONE);
				bindMailText.setText(R.string.ysx_activated);
			}else{
				emailRedDot.setVisibility(View.VISIBLE);
				mailAddressText.setText(R.string.ysx_ui_forget_password1);
				bindMailText.setText(R.string.ysx_not_bound);
			}
		}
		//qq
		if(userPreferences.getString("qqstate", "0").equals("0")){
			bindQqText.setText(R.string.ysx_not_bound);
			qqNumberText.setText(R.string.ysx_ui_bind_qq_number);
			qqNumberText.setVisibility(View.VISIBLE);
			qqRedDot.setVisibility(View.VISIBLE);
		}else{
			bindQqText.setText(R.string.ysx_ui_bound);
			// QQ and WeChat show the stored nickname. A missing nickname key yields null, which
			// leaves the text view empty.
			qqNumberText.setText(userPreferences.getString("bind_qqnickname",null));
			qqNumberText.setVisibility(View.VISIBLE);
			qqRedDot.setVisibility(View.GONE);
		}
		//wechat
		if(userPreferences.getString("wechatstate", "0").equals("0")){
			bindWechatText.setText(R.string.ysx_not_bound);
			wechatNumberText.setText(R.string.ysx_ui_bind_wechat_number);
			wechatRedDot.setVisibility(View.VISIBLE);
		}else{
			bindWechatText.setText(R.string.ysx_ui_bound);
			wechatNumberText.setText(userPreferences.getString("bind_wxnickname",null));
			wechatNumberText.setVisibility(View.VISIBLE);
			wechatRedDot.setVisibility(View.GONE);
		}

		//pwd
		if(userPreferences.getBoolean("isopenpwd", false)){
			// INVISIBLE rather than GONE keeps the dot's space in the layout, so the row does not
			// shift when a lock password is set.
			pwdRedDot.setVisibility(View.INVISIBLE);
			lockScreenText.setText(R.string.ysx_set);
		}else{
			pwdRedDot.setVisibility(View.VISIBLE);
			lockScreenText.setText(R.string.ysx_not_set);
		}
	}

	/**
	 * Only cancel has an effect here: closing the dialog stops the fingerprint helper. The left
	 * and right button callbacks do nothing.
	 */
	public FingerprintDialog.Callback fingerprintDialogListener = new FingerprintDialog.Callback() {
		@Override
		public void onCancel() {
			fingerprintHelper.stopListening();
		}

		@Override
		public void onLeftClick() {

		}

		@Override
		public void onRightClick() {

		}
	};

	/**
	 * Handles one enrollment attempt started by fingerprintSwitchListener. onStart shows the tip
	 * dialog, success saves the flag, and errors reset the switch.
	 */
	private FingerprintHelper.FingerprintCallback fingerprintCallback = new FingerprintHelper.FingerprintCallback() {
		@Override
		public void onStart() {
			fingerprintTipDialog = fingerprintDialog.createDialog(getString(R.string.ysx_ui_verify_fingerprint_message));
			fingerprintTipDialog.show();
		}

		@Override
		public void onHelp(int helpMsgId, CharSequence helpString) {
			showToast(helpString.toString());
		}

		@Override
		public void onSuccess(FingerprintManagerCompat.AuthenticationResult result) {
			showToast(getString(R.string.ysx_ui_open_fingerprint));

			fingerprintDialog.dismiss();
			// The box is set with the listener suppressed, so this change made in code is not
			// handled as a user toggle.
			suppressCheckListener = true;
			fingerprintCheckBox.setChecked(true);
			suppressCheckListener = false;

			//记录当前用户--已经打开了指纹识别功能
			userPreferences.edit().putBoolean("fingerprint", true).commit();

			// commit writes the flag synchronously, before the optional finish. A screen opened
			// with the fingerprint extra closes as soon as enrollment succeeds.
			if(fromFingerprintIntent) {
				SettingActivity.this.finish();
			}
		}

		@Override
		public void onFailure() {
			fingerprintDialog.showErrorAnimation();
		}

		@Override
		public void onError(int errMsgId, CharSequence errString) {
			// Cancel and lockout errors dismiss the dialog, and lockout and every other error show
			// the system text. In all cases the switch is turned off silently, and the saved flag
			// is left as it was.
			if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
				fingerprintDialog.dismiss();
			} else if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
				fingerprintDialog.dismiss();
				showToast(errString.toString());
			} else {
				showToast(errString.toString());
			}

			suppressCheckListener = true;
			fingerprintCheckBox.setChecked(false);
			suppressCheckListener = false;
		}

		@Override
		public void onStop() {
			fingerprintDialog.dismiss();
		}
	};
	/**
	 * Reacts only to user toggles. Checking starts a scan when the availability code is 0 and no
	 * flag is saved yet. With code 4 the box is unchecked and a lock dialog is shown; otherwise
	 * the box stays checked with no further action.
	 */
	private CompoundButton.OnCheckedChangeListener fingerprintSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			if (suppressCheckListener) {
				return ;
			}

			if(isChecked) {
				//设备支持指纹识别
				if(fingerprintHelper.checkAvailability() == 0 && !userPreferences.getBoolean("fingerprint", false)) {
					fingerprintHelper.setCallback(fingerprintCallback);
					fingerprintHelper.startListening();
				} else {
					if(fingerprintHelper.checkAvailability() == 4) {
						suppressCheckListener = true;
						fingerprintCheckBox.setChecked(false);
						suppressCheckListener = false;

						FingerprintLockDialog lockDialog = new FingerprintLockDialog(SettingActivity.this);
						Dialog dialog = lockDialog.createDialog(getString(R.string.ysx_ui_nosetting_fingerprint));
						dialog.show();
					}
				}
			} else {

				fingerprintSwitchListener = null;
				// Unchecking asks first. The positive button, labelled cancel, re-checks the box
				// silently; the negative button, labelled close, saves false and unchecks the box
				// silently. The saved flag changes only through the negative button.
				new AlertDialog.Builder(SettingActivity.this)
						.setMessage(getString(R.string.ysx_ui_whetherclose_fingerpring))
						.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								suppressCheckListener = true;
								fingerprintCheckBox.setChecked(true);
								suppressCheckListener = false;
							}
						}).setNegativeButton(getString(R.string.ysx_ui_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//关闭指纹解锁
						userPreferences.edit().putBoolean("fingerprint", false).commit();

						suppressCheckListener = true;
						fingerprintCheckBox.setChecked(false);
						suppressCheckListener = false;
						dialog.dismiss();
					}
				}).create().show();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the screen dismisses the fingerprint dialog and stops listening, repeating
		// what onPause already does.
		fingerprintDialog.dismiss();
		fingerprintHelper.stopListening();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any scan in progress is stopped whenever the screen is paused, so a scan never keeps
		// running behind another screen.
		fingerprintDialog.dismiss();
		fingerprintHelper.stopListening();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the binding rows each time the screen returns. Values stored in the per-user
		// preferences while another screen was open appear without reopening settings.
		updateBindingViews();
	}

}
