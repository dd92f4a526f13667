/*
 * Sends a username with one extra caller-chosen parameter to a caller-given url and app key, and
 * reports through a RenameCallback. On a "1" result, onSuccess gets the reply's code, or an empty
 * string when the code key is absent.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.RenameCallback;

import java.util.Map;
import java.util.TreeMap;

public class UsernameExtraRequest extends BaseRequester {

	public RenameCallback callback;

	public UsernameExtraRequest(Activity context) {
		super(context);
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		String msg = json.getString("msg");
		// A "1" result is reported through onSuccess together with the optional code.
		if (result.equals("1")) {
			String code = json.containsKey("code") ? json.getString("code") : "";
			callback.onSuccess(code);
		} else {
			callback.onFailure(msg);
		}
	}

	@Override
	public void handleText(String errorText) {
		// The text is empty except on a timeout or a connection failure.
		callback.onFailure(errorText);
	}

	public void setCallback(RenameCallback callback) {
		this.callback = callback;
	}

	public void submitWithParam(String username, String paramKey, String paramValue, String appKey, String url,
			String message) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("username", username);
		params.put("platform", "android");
		// Put last, so a paramKey of "username" or "platform" replaces the value set above.
		params.put(paramKey, paramValue);
		sendGetRequestWithDialog(params, appKey, url, message);
	}

}
