package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.ProfileCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 * 邀请链接：the user's invitation link with the title and text to share it with.
 */
public class InvitationRequest extends BaseRequester {

	private ProfileCallback callback;

	public InvitationRequest(Activity context) {
		super(context);
	}

	public void setCallback(ProfileCallback callback) {
		this.callback = callback;
	}

	public void initRequestQueue() {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", userPrefs.getString("user_name", ""));
			params.put("platform", "android");
			sendGetRequest(params, userPrefs.getString("app_key", ""), ApiUrls.invitationUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleJson(JSONObject json) {
		if ("1".equals(json.getString("result"))) {
			callback.onSuccess(json.getString("link"), json.getString("title"), json.getString("content"));
		} else {
			callback.onFailure(json.getString("msg"));
		}
	}

	@Override
	public void handleText(String message) {
		callback.onFailure(message);
	}
}
