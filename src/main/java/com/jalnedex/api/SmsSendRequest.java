/*
 * Requests an SMS to a phone number and reports through a CopyCallback whether the server accepted
 * it. sendSms sends the phone with fixed ClientVersion and platform values, using ApiUrls.APP_KEY
 * and a waiting message. A "1" result calls onSuccess, while any other result or a transport error
 * calls onFailure with the message text.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.CopyCallback;

import java.util.Map;
import java.util.TreeMap;

public class SmsSendRequest extends BaseRequester {

	CopyCallback callback;

	public SmsSendRequest(Activity context) {
		super(context);
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		String msg = json.getString("msg");
		if (result.equals("1")) {
			callback.onSuccess();
		} else {
			callback.onFailure(msg);
		}
	}

	@Override
	public void handleText(String errorText) {
		callback.onFailure(errorText);
	}

	public void setCallback(CopyCallback callback) {
		this.callback = callback;
	}

	public void sendSms(String phone, String message) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("phone", phone);
			params.put("ClientVersion", "7");
			params.put("platform", "android");
			sendGetRequestSilentlyWithDialog(params, ApiUrls.APP_KEY, ApiUrls.checkPhoneUrl, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
