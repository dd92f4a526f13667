/*
 * Reads the user's email, mobile, QQ and WeChat binding status from the server and caches it in
 * userPrefs. initRequestQueue takes the username and app_key from userPrefs and sends the request.
 * handleJson copies the reply fields into a FileInfo2 and from there into preferences. There is no
 * callback, so callers see results only through the stored keys, and a failed request or a result
 * other than "1" leaves those keys unchanged.
 */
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
		if (result.equals("1")) {
			// FileInfo2 serves only as a carrier here: for example, email goes in through
			// setCreated and comes out through getCreated to binding_email.
			FileInfo2 bindingInfo = new FileInfo2();
			bindingInfo.setCreated(json.getString("email"));
			bindingInfo.setModified(json.getString("email_ste"));
			bindingInfo.setType(json.getString("mobile"));
			bindingInfo.setMime(json.getString("mobile_ste"));
			bindingInfo.setThumb(json.getString("bind_qqid"));
			bindingInfo.setParent(json.getString("bind_wxid"));
			bindingInfo.setTag(json.getString("bind_qqnickname"));
			bindingInfo.setPreview(json.getString("bind_wxnickname"));
			bindingInfo.setLabel2(json.getString("timestamp"));
			SharedPreferences.Editor edit = this.userPrefs.edit();
			edit.putString("binding_email", bindingInfo.getCreated());
			edit.putString("binding_phone", bindingInfo.getType());
			edit.putString("emailstate", bindingInfo.getModified());
			edit.putString("phonestate", bindingInfo.getMime());
			edit.putString("qqstate", bindingInfo.getThumb());
			edit.putString("wechatstate", bindingInfo.getParent());
			edit.putString("bind_qqnickname", bindingInfo.getTag());
			edit.putString("bind_wxnickname", bindingInfo.getPreview());
			edit.putString("timestamp", bindingInfo.getLabel2());
			//提交
			edit.commit();
		}
	}
	
	@Override
	public void handleText(String errorText) {
	}

}
