package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.SecurityCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 * 获取密保问题：the account's three security questions, for answering in VerifyProtectPwdActivity.
 */
public class SecurityQuestionsRequest extends BaseRequester {

	private SecurityCallback callback;

	public SecurityQuestionsRequest(Activity context) {
		super(context);
	}

	public void setCallback(SecurityCallback callback) {
		this.callback = callback;
	}

	public void requestQuestionsOnly(String username) {
		try {
			sendGetRequestSilently(buildParams(username), ApiUrls.APP_KEY, ApiUrls.securityQuestionsUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestQuestions(String username, String dialogMessage) {
		try {
			sendGetRequestSilentlyWithDialog(buildParams(username), ApiUrls.APP_KEY, ApiUrls.securityQuestionsUrl, dialogMessage);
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
			callback.onSuccess(json.getString("q1"), json.getString("q2"), json.getString("q3"));
		} else {
			callback.onFailure(json.getString("msg"));
		}
	}

	@Override
	public void handleText(String message) {
		callback.onFailure(message);
	}
}
