/*
 * Performs the platform logout: sends the username together with platform=Android to logoutUrl and
 * reports back through a LogoutCallback. The query is signed and AES-encrypted with the stored
 * app_key, sent as a POST while a progress dialog shows, and the reply is decrypted with that key
 * and parsed as JSON. A result of "1" wipes the stored session values before LogoutSuccess;
 * decryption, parse and network failures all reach LogoutFail through handleText.
 */
package com.jalnedex.api;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnedex.R;
import com.jalnedex.callback.LogoutCallback;
import com.jalnedex.security.AesCipher;
import com.jalnedex.security.RequestSigner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 平台注销请求类
 */
public class PlatformLogoutTask extends BaseRequester {
	/**
	 * handleJson and handleText dereference this directly, so setListener has to run before the
	 * request is sent.
	 */
	private LogoutCallback listener;
	
	public PlatformLogoutTask(Activity activity) {
		super(activity);
	}

	/**
	 * Clears the session keys from userPrefs and islogin from preferences once logout succeeds.
	 * Unlike LogoutTask.initRequestQueue, this leaves isopenpwd in place.
	 */
	public void initRequestQueue(){
		SharedPreferences.Editor editor = userPrefs.edit();
		editor.remove("app_key");
		editor.remove("user_password");
		editor.remove("token");
		editor.remove("binding_email");
		editor.remove("binding_phone");
		editor.remove("emailstate");
		editor.remove("phonestate");
		editor.remove("user_guid");
		editor.remove("quotaspace");
		editor.remove("usedspace");
		editor.remove("vip_time");
		editor.remove("rootkey");
		editor.remove("timestamp");
		editor.remove("cloud_token");
		editor.remove("cloud_domain");
		editor.remove("cloud_token");
		editor.remove("uid");
		editor.remove("chat_password");
		editor.remove("chivalrous_num");
		editor.apply();
		
		preferences.edit().remove("islogin").apply();
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		String msg = json.getString("msg");
		
		if(result.equals("1")){
			// The stored values are removed first so that LogoutSuccess observes the logged-out
			// state. If result is absent, equals throws and the catch in onResponse reports a
			// connection failure.
			initRequestQueue();
			listener.LogoutSuccess();
		}else{
			listener.LogoutFail(msg);
		}
	}
	
	public void setListener(LogoutCallback listener) {
		this.listener = listener;
	}

	@Override
	public void handleText(String responseText) {
		listener.LogoutFail(responseText);
	}
	
	public void requestLogout(String username, String tip) {
		try {
			Map<String, String> postParams = new TreeMap<String, String>();
			postParams.put("username", username);
			// TreeMap sorts the keys, so the query always begins "platform=Android&username=…". A
			// fixed order matters because the signature is computed over this exact text.
			postParams.put("platform", "Android");
			
			String appKey = userPrefs.getString("app_key", "");
			// The app_key read here is captured by the listeners, so the reply is decrypted with
			// it even though a success then removes it from userPrefs.
			sendGetRequestWithDialog(postParams, appKey, ApiUrls.logoutUrl, tip);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendGetRequestWithDialog(final Map<String, String> postParams, final String appKey, String url, String tip) {
		String timestamp = RequestSigner.currentTimestamp();
		String query = RequestSigner.buildEncryptedQuery(postParams, timestamp, appKey);
		String fullUrl = url + query;
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, fullUrl, 
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dismissProgress();
					try {
						//解密->JSON对象
						String jsonStr = AesCipher.decrypt(RequestSigner.urlDecode(response), appKey);
						JSONObject json = JSON.parseObject(jsonStr);
						handleJson(json);
					} catch (Exception e) {
						e.printStackTrace();
						handleText(context.getString(R.string.ysx_connection_fail));
					}
				}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				String errMsg = "";
				if(error instanceof TimeoutError) {
					errMsg = context.getString(R.string.ysx_connection_timeout);
				}else if(isServerError(error)) {
					errMsg = getErrorMessage(error);
				}else if(isNetworkError(error)) {
					errMsg = context.getString(R.string.ysx_connection_fail);
				}
				// If the error is not a timeout, server or network error, errMsg is still empty
				// when passed on.
				handleText(errMsg);
			}
		}){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				String userGuid = userPrefs.getString("user_guid", "");
				headers.put("HTTPYSXINSTANCE", userGuid);
				return headers;
			}
		};
		
		// One attempt only, with a 50-second timeout; the backoff multiplier has no effect without
		// retries.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 1000, 0, 1.0f));
		
		requestQueue.add(stringRequest);
		showProgress(context, tip, stringRequest);
	}

}
