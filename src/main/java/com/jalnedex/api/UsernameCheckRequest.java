package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.DownloadCallback;

import java.util.Map;
import java.util.TreeMap;

public class UsernameCheckRequest extends BaseRequester {

	public DownloadCallback callback;

	public UsernameCheckRequest(Activity context) {
		super(context);
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		String msg = json.getString("msg");
		// A "1" result goes to onSuccess with the server's code, and any other result goes to
		// onFailure with msg.
		if (result.equals("1")) {
			String code = json.containsKey("code") ? json.getString("code") : "";
			callback.onSuccess(code);
		} else {
			callback.onFailure(msg);
		}
	}

	@Override
	public void handleText(String errorText) {
		// The text is empty unless it was a timeout or a network failure.
		callback.onFailure(errorText);
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	public void requestCheck(String username, String appKey, String url,
			String message) {
		// The map is a TreeMap, so parameters reach the request sorted by key.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("username", username);
		params.put("platform", "android");
		sendGetRequestWithDialog(params, appKey, url, message);
	}

}
