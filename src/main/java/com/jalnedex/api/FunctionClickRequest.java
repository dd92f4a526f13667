package com.jalnedex.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.util.AppVersionUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 功能点击统计：reports which function was used (ids such as 11001 register SMS, 11004 login).
 * Nothing waits for the answer.
 */
public class FunctionClickRequest extends BaseRequester {

	public FunctionClickRequest(Context context) {
		super(context);
	}

	public void reportFunctionClick(String functionId) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("function_id", functionId);
			params.put("username", userPrefs.getString("user_name", ""));
			params.put("version_code", AppVersionUtil.getVersionCode(context));
			params.put("platform", "android");
			sendGetRequestSilently(params, ApiUrls.APP_KEY, ApiUrls.functionClickUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleJson(JSONObject json) {
	}

	@Override
	public void handleText(String message) {
	}
}
