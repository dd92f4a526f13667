package com.jalnedex.api;

import android.content.Context;
import android.text.TextUtils;

import cn.drasalio.android.utils.Preferences;

import com.jalnedex.common.AppConstants;

/**
 * Addresses of the account server. They are built from the app's server setting (common
 * preferences server_https/server_ip/server_port, filled from config.properties and the set-IP
 * screen), so load() runs again before each request. The signed, encrypted query is appended
 * directly, so every address ends where the value of its "data" parameter begins.
 */
public class ApiUrls {

	/** Key of the requests made before login; from the "appkey" setting (16 bytes for AES-128). */
	public static String APP_KEY;

	/** Signing address handed out by the system config (sys_conf.sign_url). */
	public static String cloudToken = "";

	public static String readConfigUrl;
	public static String indexConfigUrl;
	public static String advertListUrl;
	public static String checkVersionUrl;
	public static String functionClickUrl;
	public static String gestureLockUrl;

	public static String loginUrl;
	public static String regUrl;
	public static String thirdLoginUrl;
	public static String accountInfoUrl;
	public static String checkPhoneUrl;
	public static String quitUrl;
	public static String logoutUrl;

	public static String userInfoUrl;
	public static String bindUserInfoUrl;
	public static String cloudTokenUrl;
	public static String setNicknameUrl;
	public static String setAvatarUrl;
	public static String modifyPwdUrl;

	public static String checkBindPhoneUrl;
	public static String forgetPwdPhoneUrl;
	public static String forgetPasswordUrl;
	public static String securityQuestionsUrl;
	public static String checkAnswerUrl;
	public static String resetPasswordUrl;
	public static String setQuestionUrl;

	public static String bindEmailUrl;
	public static String unbindEmailUrl;
	public static String bindPhoneUrl;
	public static String actBindPhoneUrl;
	public static String UNBIND_SEND_CODE;
	public static String UNBIND_VERIFY;
	public static String bindThirdUrl;
	public static String unbindThirdUrl;

	public static String phoneScanNotifyUrl;
	public static String phoneScanVerifyUrl;

	public static String buySpaceUrl;
	public static String buyVipUrl;
	public static String buySpaceNewUrl;
	public static String createOrderUrl;
	public static String couponUrl;
	public static String feedbackUrl;
	public static String invitationUrl;
	public static String privateKeyUrl;

	/**
	 * Rebuilds every address from the current server setting and reads the request key.
	 */
	public static void load(Context context) {
		Preferences pref = Preferences.getCommon(context);
		String scheme = pref.getString("server_https", "http");
		if (TextUtils.isEmpty(scheme)) {
			scheme = "http";
		}
		String host = scheme + "://" + pref.getString("server_ip", "") + ":" + pref.getString("server_port", "");
		if (APP_KEY == null) {
			APP_KEY = AppConstants.loadSettings(context).getProperty("appkey");
		}
		// server_ip is also the cloud drive's address: the cloud screens and services
		// (ScService.setPrefContent) copy into it that of the last cloud token, empty before the
		// first one; the account server does not move with it. Its address is the server setting's
		// before any cloud token, kept as account_server until the set-IP screen changes the setting.
		if (TextUtils.isEmpty(pref.getString("account_server", ""))) {
			if (TextUtils.isEmpty(pref.getString("server_ip", ""))) {
				if (readConfigUrl != null) {
					return;
				}
			} else {
				pref.edit().putString("account_server", host).commit();
			}
		}
		setBase(pref.getString("account_server", host));
	}

	private static String api(String base, String name) {
		return base + "/api/" + name + "?data=";
	}

	private static void setBase(String base) {
		readConfigUrl = api(base, "readConfig");
		// 广告配置：不加密，无参数
		indexConfigUrl = base + "/api/indexConfig";
		advertListUrl = api(base, "advertList");
		checkVersionUrl = api(base, "checkVersion");
		functionClickUrl = api(base, "functionClick");
		gestureLockUrl = api(base, "deviceLogin");

		loginUrl = api(base, "login");
		regUrl = api(base, "register");
		thirdLoginUrl = api(base, "thirdLogin");
		accountInfoUrl = api(base, "accountInfo");
		checkPhoneUrl = api(base, "checkPhone");
		quitUrl = api(base, "quit");
		logoutUrl = api(base, "logout");

		userInfoUrl = api(base, "userInfo");
		bindUserInfoUrl = api(base, "bindUserInfo");
		cloudTokenUrl = api(base, "cloudToken");
		setNicknameUrl = api(base, "setNickname");
		setAvatarUrl = api(base, "setAvatar");
		modifyPwdUrl = api(base, "modifyPwd");

		checkBindPhoneUrl = api(base, "checkBindPhone");
		forgetPwdPhoneUrl = api(base, "forgetPwdPhone");
		forgetPasswordUrl = api(base, "forgetPassword");
		securityQuestionsUrl = api(base, "securityQuestions");
		checkAnswerUrl = api(base, "checkAnswer");
		resetPasswordUrl = api(base, "resetPassword");
		setQuestionUrl = api(base, "setQuestion");

		bindEmailUrl = api(base, "bindEmail");
		unbindEmailUrl = api(base, "unbindEmail");
		bindPhoneUrl = api(base, "bindPhone");
		actBindPhoneUrl = api(base, "actBindPhone");
		UNBIND_SEND_CODE = api(base, "unbindSendCode");
		UNBIND_VERIFY = api(base, "unbindVerify");
		bindThirdUrl = api(base, "bindThird");
		unbindThirdUrl = api(base, "unbindThird");

		phoneScanNotifyUrl = api(base, "phoneScanNotify");
		phoneScanVerifyUrl = api(base, "phoneScanVerify");

		buySpaceUrl = api(base, "buySpace");
		buyVipUrl = api(base, "buyVip");
		buySpaceNewUrl = api(base, "buySpaceNew");
		createOrderUrl = api(base, "createOrder");
		couponUrl = api(base, "coupon");
		feedbackUrl = api(base, "feedback");
		invitationUrl = api(base, "invitation");
		privateKeyUrl = base + "/api/PriGetPrivateKey/";
	}
}
