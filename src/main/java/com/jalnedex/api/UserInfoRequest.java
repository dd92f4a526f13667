/*
 * Fetches the signed-in user's account details and caches them in the per-user preferences.
 * initRequestQueue sends a GET with the username and platform. handleJson saves the reply only
 * when its result field is "1", and saveUserInfo writes the fields to preferences and then calls
 * the callback.
 */
package com.jalnedex.api;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.AccountCallback;
import com.jalnedex.bean.FileInfo2;

import java.util.Map;
import java.util.TreeMap;

public class UserInfoRequest extends BaseRequester{

	public AccountCallback callback;

	public UserInfoRequest(Activity setContext) {
		super(setContext);
	}

	/**
	 * Not an override, because the base method of this name is private; it only sends the request
	 * and must be called explicitly. The TreeMap orders the keys, so platform comes before
	 * username.
	 */
	public void initRequestQueue(){
		Map<String,String> requestParams;
		try {
			requestParams= new TreeMap<String,String>();
			requestParams.put("username", userPrefs.getString("user_name", null));
			requestParams.put("platform", "android");
			sendGetRequest(requestParams, userPrefs.getString("app_key", null), ApiUrls.userInfoUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleJson(JSONObject _result) {
		// Any other result, or a failed request handled by the empty handleText, leaves the
		// preferences untouched and never calls the callback.
		final  String responseResult = _result.getString("result");
		if (responseResult.equals("1")) {
			saveUserInfo(_result);
		}
	}

	@Override
	public void handleText(String ResultText) {
	}

	public void setCallback(AccountCallback callback) {
		this.callback = callback;
	}

	/**
	 * Uses FileInfo2 only as a holder; for example, email passes through created and mobile
	 * through type. setCallback must have been called first, since callback is used without a
	 * check. Only JSONException is caught here, and other exceptions reach the base onResponse,
	 * which prints them.
	 */
	public void saveUserInfo(JSONObject _result){
		try {
			FileInfo2 infoClass = new FileInfo2();
			infoClass.setCreated(_result.getString("email"));
			infoClass.setModified(_result.getString("email_ste"));
			infoClass.setType(_result.getString("mobile"));
			infoClass.setMime(_result.getString("mobile_ste"));
			infoClass.setThumb(_result.getString("bind_qqid"));
			infoClass.setParent(_result.getString("bind_wxid"));
			infoClass.setTag(_result.getString("bind_qqnickname"));
			infoClass.setPreview(_result.getString("bind_wxnickname"));
			infoClass.setRemark(_result.getString("vip_time"));
			infoClass.setStatus(_result.getString("quota_space"));
			infoClass.setVersion(_result.getString("used_space"));
			infoClass.setLabel2(_result.getString("timestamp"));
			infoClass.setChecksum(_result.getString("expiremsg"));
			infoClass.setCount(_result.getInteger("vip_state"));
			if(_result.containsKey("vip_start_time") && _result.containsKey("vip_end_time")){
				infoClass.setNote(_result.getString("vip_start_time"));
				infoClass.setComment(_result.getString("vip_end_time"));
			}
			
			SharedPreferences.Editor editor = userPrefs.edit();
			editor.putString("binding_email", infoClass.getCreated());
			editor.putString("binding_phone", infoClass.getType());
			editor.putString("emailstate", infoClass.getModified());
			editor.putString("phonestate", infoClass.getMime());
			editor.putString("qqstate", infoClass.getThumb());
			editor.putString("wechatstate", infoClass.getParent());
			editor.putString("bind_qqnickname", infoClass.getTag());
			editor.putString("bind_wxnickname", infoClass.getPreview());
			editor.putInt("vip_state", infoClass.getCount());
			// An empty quota_space is stored as "0".
			editor.putString("quotaspace", infoClass.getStatus().equals("")?"0":infoClass.getStatus());
			// Stores "0" only when used_space is present and empty. A value such as "2048" is
			// stored as is, and an absent key gives null, which putString treats as removing
			// usedspace.
			editor.putString("usedspace", _result.containsKey("used_space")&&infoClass.version.equals("")?"0":infoClass.getVersion());

			editor.putString("vip_time", infoClass.getRemark());
			editor.putString("timestamp", infoClass.getLabel2());
			editor.putString("expiremsg", infoClass.getChecksum());
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so the callback below already sees the new values.
			editor.apply();
			callback.AccountSuccess();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
