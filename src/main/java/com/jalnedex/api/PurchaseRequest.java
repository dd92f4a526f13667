/*
 * Sends a purchase request for space or VIP, choosing the endpoint by buyType, and reports the
 * result through a ShareCallback. purchase stores buyType so that, on a "1" result, handleJson can
 * pass it back together with the full reply JSON.
 */
package com.jalnedex.api;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.ShareCallback;

import java.util.Map;
import java.util.TreeMap;

public class PurchaseRequest extends BaseRequester {

	ShareCallback callback;
	/**
	 * Set by each purchase call and read when its reply arrives, so overlapping purchases on one
	 * instance share the last value.
	 */
	String buyType;

	public PurchaseRequest(Activity context) {
		super(context);
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		String msg = json.getString("msg");
		if (result.equals("1")) {
			callback.onSuccess(json.toString(), buyType);
		} else {
			callback.onFailure(msg);
		}
	}

	@Override
	public void handleText(String errorText) {
		callback.onFailure(errorText);
	}

	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}

	public void purchase(String hash, String buyType) {
		this.buyType = buyType;
		try {
			String username = userPrefs.getString("user_name", "");
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", username);
			params.put("platform", "android");
			params.put("ClientVersion", "7");//版本名称
			// Each known buyType uses the stored app_key with its own url; any other buyType sends
			// nothing, and no callback runs.
			if ("userbuyspace".equals(buyType)) {
				String app_key = userPrefs.getString("app_key", "");
				sendGetRequestWithDialog(params, app_key, ApiUrls.buySpaceUrl, hash);
			} else if ("userbuyvip".equals(buyType)) { //购买vip
				String app_key = userPrefs.getString("app_key", "");
				sendGetRequestWithDialog(params, app_key, ApiUrls.buyVipUrl, hash);
			} else if ("userbuyspace6".equals(buyType)) {
				String app_key = userPrefs.getString("app_key", "");
				sendGetRequestWithDialog(params, app_key, ApiUrls.buySpaceNewUrl, hash);
			}
			Log.e(hash, params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
