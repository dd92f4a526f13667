/*
 * Fetches the list of accounts for a username and hands them to a FileListCallback as StringPair
 * values. fetchAccounts sends the request through the inherited sendGetRequestSilently with the
 * fixed ApiUrls.APP_KEY. The inherited request code then calls handleJson or handleText, and both
 * report to the callback.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.FileListCallback;
import com.jalnedex.bean.StringPair;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class AccountListRequest extends BaseRequester {

	/**
	 * Must be set through setCallback before the response arrives, because each handler calls it
	 * without a null check.
	 */
	public FileListCallback callback;

	public AccountListRequest(Activity context) {
		super(context);
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		String msg = json.getString("msg");
		// Only a result of "1" counts as success. Each account object becomes a pair of its
		// account and chivalrous_num strings, kept in the server's order.
		if (result.equals("1")) {
			ArrayList<StringPair> accountInfoList = new ArrayList<StringPair>();
			// getJSONArray yields null if accounts is missing, and accounts.size() then throws.
			JSONArray accounts = json.getJSONArray("accounts");
			for (int i = 0; i < accounts.size(); i++) {
				StringPair pair = new StringPair();
				JSONObject account = accounts.getJSONObject(i);
				pair.first = account.getString("account");
				pair.second = account.getString("chivalrous_num");
				accountInfoList.add(pair);
			}
			callback.onSuccess(msg, accountInfoList);
		} else {
			callback.onFailure(msg);
		}
	}

	@Override
	public void handleText(String errorText) {
		callback.onFailure(errorText);
	}

	public void setCallback(FileListCallback callback) {
		this.callback = callback;
	}

	public void fetchAccounts(String username) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", username);
			sendGetRequestSilently(params, ApiUrls.APP_KEY, ApiUrls.accountInfoUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
