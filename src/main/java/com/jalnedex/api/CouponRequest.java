package com.jalnedex.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.PasswordCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 * 兑换优惠码：like the other account requests here, a "1" result (code redeemed) goes to
 * onFailure, which closes the screen; any other result goes to onSuccess. Both carry the server's
 * message.
 */
public class CouponRequest extends BaseRequester {

	private PasswordCallback callback;

	public CouponRequest(Context context) {
		super(context);
	}

	public void setCallback(PasswordCallback callback) {
		this.callback = callback;
	}

	public void requestCoupon(String code, String dialogMessage) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", userPrefs.getString("user_name", ""));
			params.put("code", code);
			params.put("platform", "android");
			sendGetRequestWithDialog(params, userPrefs.getString("app_key", ""), ApiUrls.couponUrl, dialogMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleJson(JSONObject json) {
		if ("1".equals(json.getString("result"))) {
			callback.onFailure(json.getString("msg"));
		} else {
			callback.onSuccess(json.getString("msg"));
		}
	}

	@Override
	public void handleText(String message) {
		callback.onSuccess(message);
	}
}
