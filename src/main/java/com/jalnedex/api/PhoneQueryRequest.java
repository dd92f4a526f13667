/*
 * Asks the server for the phone number bound to a username and reports the outcome through a
 * MoveCallback. queryPhone sends the request with a waiting message through
 * sendGetRequestSilentlyWithDialog, while queryPhoneDefault sends it through
 * sendGetRequestSilently with no message. Both use the fixed ApiUrls.APP_KEY and share handleJson
 * and handleText.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.MoveCallback;

import java.util.Map;
import java.util.TreeMap;

public class PhoneQueryRequest extends BaseRequester {

	/**
	 * Must be set through setCallback before a response arrives, because it is called without a
	 * null check.
	 */
	private MoveCallback callback;

	public PhoneQueryRequest(Activity context) {
		super(context);
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		String msg = json.getString("msg");
		if (result.equals("1")) {
			String phone = json.getString("phone");
			callback.onFailure(phone);
		} else {
			callback.onSuccess(msg);
		}
	}

	@Override
	public void handleText(String errorText) {
		callback.onSuccess(errorText);
	}

	public void setCallback(MoveCallback callback) {
		this.callback = callback;
	}

	public void queryPhone(String username, String message) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", username);
			sendGetRequestSilentlyWithDialog(params, ApiUrls.APP_KEY, ApiUrls.checkBindPhoneUrl,
					message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void queryPhoneDefault(String username) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", username);
			sendGetRequestSilently(params, ApiUrls.APP_KEY, ApiUrls.checkBindPhoneUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
