/*
 * Downloads the app's shared configuration, stores it in the "sysconfig" preferences file and sets
 * ApiUrls.cloudToken from sys_conf. initRequestQueue sends fixed platform, channel and version
 * values. handleJson calls applyConfig only on a "1" result, and there is no callback, so failures
 * leave the stored values untouched.
 */
package com.jalnedex.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 *app公共配置
 */
public class SystemConfigRequest extends BaseRequester {

	public SystemConfigRequest(Context context) {
		super(context);
	}

	public void initRequestQueue() {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("platform", "android");
			params.put("channel_id", "1");
			params.put("version_code", "1");
			sendGetRequestSilently(params, ApiUrls.APP_KEY, ApiUrls.readConfigUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		String msg = json.getString("msg");
		if (result.equals("1")) {
			applyConfig(json);
		}
	}

	@Override
	public void handleText(String errorText) {
	}

	public void applyConfig(JSONObject json) {
		try {
			JSONObject msgCfg = json.getJSONObject("message_conf");
			JSONObject sysCfg = json.getJSONObject("sys_conf");
			// The sign url is taken only when sys_conf is present.
			if (sysCfg != null) {
				ApiUrls.cloudToken = sysCfg.getString("sign_url");
			}
			SharedPreferences preferences = context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			// message_conf and sys_conf are handled independently, so a reply carrying only one of
			// them updates only that one's keys.
			if (msgCfg != null) {
				edit.putString("message_loop", msgCfg.getString("message_loop"));
				edit.putString("loading_url", msgCfg.getString("loading_url"));
			}
			if (sysCfg != null) {
				edit.putString("screen_lock", sysCfg.getString("screen_lock"));
				edit.putString("cloud_expire_alert", sysCfg.getString("cloud_expire_alert"));
				edit.putString("cloudcleardatatime", sysCfg.getString("cloud_clear_data_time"));
				// A missing or non-numeric freespace makes parseLong throw NumberFormatException,
				// which the JSONException handler does not catch, and commit is then skipped.
				edit.putLong("freespace", Long.parseLong(sysCfg.getString("freespace")));
			}
			edit.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
