package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.LoginCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 * 邮箱找回密码：the server mails a reset link and answers the address it used, with type "bind"
 * (the bound email) or "user_name" (the account name is the email).
 */
public class ForgetPasswordRequest extends BaseRequester {

	private LoginCallback callback;

	public ForgetPasswordRequest(Activity context) {
		super(context);
	}

	public void setCallback(LoginCallback callback) {
		this.callback = callback;
	}

	public void requestPasswordReset(String username) {
		try {
			sendGetRequestSilently(buildParams(username), ApiUrls.APP_KEY, ApiUrls.forgetPasswordUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendResetEmail(String username, String dialogMessage) {
		try {
			sendGetRequestSilentlyWithDialog(buildParams(username), ApiUrls.APP_KEY, ApiUrls.forgetPasswordUrl, dialogMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Map<String, String> buildParams(String username) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("username", username);
		params.put("platform", "android");
		return params;
	}

	@Override
	public void handleJson(JSONObject json) {
		if ("1".equals(json.getString("result"))) {
			callback.onSuccess(json.getString("email"), json.getString("type"));
		} else {
			callback.onFailure(json.getString("msg"));
		}
	}

	@Override
	public void handleText(String message) {
		callback.onFailure(message);
	}
}
