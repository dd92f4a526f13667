package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.BackupCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 * 意见反馈：sends the user's text with a contact email and phone and the app version.
 */
public class FeedbackRequest extends BaseRequester {

	private BackupCallback callback;

	public FeedbackRequest(Activity context) {
		super(context);
	}

	public void setCallback(BackupCallback callback) {
		this.callback = callback;
	}

	public void submitFeedback(String username, String email, String phone, String platform,
			String versionName, String qq, String content) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", username);
			params.put("email", email);
			params.put("phone", phone);
			params.put("platform", platform);
			params.put("version_name", versionName);
			params.put("qq", qq);
			params.put("content", content);
			sendGetRequest(params, userPrefs.getString("app_key", ""), ApiUrls.feedbackUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleJson(JSONObject json) {
		if ("1".equals(json.getString("result"))) {
			callback.onSuccess();
		} else {
			callback.onFailure(json.getString("msg"));
		}
	}

	@Override
	public void handleText(String message) {
		callback.onFailure(message);
	}
}
