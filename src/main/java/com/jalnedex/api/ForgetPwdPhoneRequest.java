package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.RegisterCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 * 找回密码短信验证码：the server texts a code to the bound phone and answers it, so the screen can
 * compare what the user types.
 */
public class ForgetPwdPhoneRequest extends BaseRequester {

	private RegisterCallback callback;

	public ForgetPwdPhoneRequest(Activity context) {
		super(context);
	}

	public void setCallback(RegisterCallback callback) {
		this.callback = callback;
	}

	public void requestForgetPwdPhoneCode(String username) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", username);
			params.put("platform", "android");
			sendGetRequestSilently(params, ApiUrls.APP_KEY, ApiUrls.forgetPwdPhoneUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleJson(JSONObject json) {
		if ("1".equals(json.getString("result"))) {
			callback.onSuccess(json.getString("msg"), json.getString("code"));
		} else {
			callback.onFailure(json.getString("msg"));
		}
	}

	@Override
	public void handleText(String message) {
		callback.onFailure(message);
	}
}
