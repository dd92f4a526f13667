/*
 * Asks the server whether an app update exists and reports through a VersionCallback. checkVersion
 * and checkVersionExtra send the same four parameters with ApiUrls.APP_KEY; the only difference is
 * that the second passes a waiting message through sendGetRequestSilentlyWithDialog. handleJson
 * records the outcome as the CheckVersion flag in userPrefs before calling the callback.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.VersionCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 *版本更新
 */
public class VersionCheckRequest extends BaseRequester {

	VersionCallback callback;

	public VersionCheckRequest(Activity context) {
		super(context);
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		if (result.equals("1")) {
			//已保存版本检测结果
			userPrefs.edit().putBoolean("CheckVersion", true).commit();
			String coercive = json.getString("coercive");
			String version_name = json.getString("version_name");
			String download_link = json.getString("download_link");
			String content = json.getString("update_content");
			callback.CheckVersionSuccess(version_name, coercive, download_link, content);
		} else {
			//已保存版本检测结果
			userPrefs.edit().putBoolean("CheckVersion", false).commit();
			callback.CheckVersionFail(json.getString("msg"));
		}
	}

	/**
	 * A transport error leaves the CheckVersion flag as it was.
	 */
	@Override
	public void handleText(String errorText) {
		callback.CheckVersionFail(errorText);
	}

	public void setCallback(VersionCallback callback) {
		this.callback = callback;
	}

	public void checkVersion(String platform, String channelName, String fileUpload, String packageName) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("platform", platform);
		// The fileUpload argument is what is sent as version_code.
		params.put("version_code", fileUpload);
		params.put("channel_name", channelName);
		params.put("package_name", packageName);
		sendGetRequestSilently(params, ApiUrls.APP_KEY, ApiUrls.checkVersionUrl);
	}

	public void checkVersionExtra(
			String platform, String channelName, String fileUpload, String packageName, String message) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("platform", platform);
		params.put("version_code", fileUpload);
		params.put("channel_name", channelName);
		params.put("package_name", packageName);
		sendGetRequestSilentlyWithDialog(params, ApiUrls.APP_KEY, ApiUrls.checkVersionUrl, message);
	}

}
