package com.jalnedex.api;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.bean.FileInfo2;

import java.util.Map;
import java.util.TreeMap;

/**
 * 绑定用户信息
 */
public class BindingStatusRequest extends BaseRequester {
	
	public BindingStatusRequest(Activity context) {
		super(context);
	}
	
	/**
	 * The saved user_name and app_key are read here. If the user never logged in, both are null.
	 */
	public void initRequestQueue() {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", userPrefs.getString("user_name", null));
			sendGetRequest(params, userPrefs.getString("app_key", null), ApiUrls.bindUserInfoUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		// Only a "1" result writes anything, and other results and transport errors are silently
		// ignored.
		if (result.equals("1")) {
			FileInfo2 result1 = new FileInfo2();
			result1.setCreated(json.getString("email"));
			result1.setModified(json.getString("email_ste"));
			result1.setType(json.getString("mobile"));
			result1.setMime(json.getString("mobile_ste"));
			// The QQ and WeChat binding ids are stored below as qqstate and wechatstate.
			result1.setThumb(json.getString("bind_qqid"));
			result1.setParent(json.getString("bind_wxid"));
			result1.setTag(json.getString("bind_qqnickname"));
			result1.setPreview(json.getString("bind_wxnickname"));
			result1.setLabel2(json.getString("timestamp"));
			SharedPreferences.Editor edit = this.userPrefs.edit();
			edit.putString("binding_email", result1.getCreated());
			edit.putString("binding_phone", result1.getType());
			edit.putString("emailstate", result1.getModified());
			edit.putString("phonestate", result1.getMime());
			edit.putString("qqstate", result1.getThumb());
			edit.putString("wechatstate", result1.getParent());
			edit.putString("bind_qqnickname", result1.getTag());
			edit.putString("bind_wxnickname", result1.getPreview());
			edit.putString("timestamp", result1.getLabel2());
			//提交
			edit.commit();
		}
	}
	
	@Override
	public void handleText(String errorText) {
	}

}
