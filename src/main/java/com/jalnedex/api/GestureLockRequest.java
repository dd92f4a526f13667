package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 登录设备上报：after an unlock by gesture ("0") or fingerprint ("1") the device, app version and
 * push token or device model go to the server. Nothing waits for the answer.
 */
public class GestureLockRequest extends BaseRequester {

	public GestureLockRequest(Activity context) {
		super(context);
	}

	public void reportLogin(String deviceId, String versionCode, String deviceInfo, String loginType) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", userPrefs.getString("user_name", ""));
			params.put("DeviceID", deviceId);
			params.put("version_code", versionCode);
			params.put("device", deviceInfo);
			params.put("type", loginType);
			params.put("platform", "android");
			sendGetRequest(params, userPrefs.getString("app_key", ""), ApiUrls.gestureLockUrl);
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
