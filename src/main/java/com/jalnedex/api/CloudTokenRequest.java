/*
 * Requests a cloud service token for the stored user and saves it both in userPrefs and in the
 * common preferences from Preferences.getCommon. It overrides sendGetRequest so the reply is
 * URL-decoded and AES-decrypted with the app key before handleJson parses it, and every request
 * carries the user_guid header. initRequestQueue reads user_name into the username field, which
 * handleJson later uses as a preferences key, so it must run before the response is handled.
 * Results go to an optional TokenCallback.
 */
package com.jalnedex.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.drasalio.android.utils.Preferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnedex.R;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.security.AesCipher;
import com.jalnedex.security.RequestSigner;
import com.jalnedex.bean.ConfigHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 *获取云服务的服务器Token
 */
public class CloudTokenRequest extends BaseRequester {

	public CloudTokenRequest(Activity context) {
		super(context);
	}

	public CloudTokenRequest(Context context) {
		super(context);
	}

	/**
	 * Filled only on a "1" result and passed to getTokenSuccess: root_key goes in through setHost,
	 * yun_domain through setPort and yun_port through setPath.
	 */
	ConfigHolder tokenInfo;
	TokenCallback callback;
	public String username;

	public void initRequestQueue() {
		try {
			username = userPrefs.getString("user_name", null);
			Map<String, String> params = new TreeMap<>();
			params.put("username", username);
			params.put("platform", "android");
			// An app_key missing from userPrefs is sent as an empty string, and the same key later
			// decrypts the reply.
			sendGetRequest(params, userPrefs.getString("app_key", ""), ApiUrls.cloudTokenUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		if (result.equals("1")) {
			tokenInfo = new ConfigHolder();
			tokenInfo.setToken(json.getString("token"));
			tokenInfo.setHost(json.getString("root_key"));
			tokenInfo.setPort(json.getString("yun_domain"));
			tokenInfo.setPath(json.getString("yun_port"));
			tokenInfo.setLabel(json.getString("msg"));
			//保存token
			userPrefs.edit().putString("cloud_token", json.getString("token"))
					.putString("cloud_domain", json.getString("yun_domain"))
					.putString("cloud_port", json.getString("yun_port"))
					.putString("rootkey", json.getString("root_key"))
					.commit();
			// The values are also copied into the common preferences of the drasalio library. The
			// token is stored under a key equal to the username, so a null username gives a null
			// key.
			SharedPreferences preferences = Preferences.getCommon(context);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("server_ip", json.getString("yun_domain"));
			edit.putString("server_port", json.getString("yun_port"));
			edit.putString("account", username);
			edit.putString(username, json.getString("token"));
			edit.commit();
			// The callback is optional here; with none set, the token is still saved.
			if (callback != null) {
				callback.getTokenSuccess(tokenInfo);
			}
		} else {
			if (callback != null) {
				callback.getTokenFail(json.getString("msg"));
			}
		}
	}

	@Override
	public void handleText(String errorText) {
		if (callback != null) {
			callback.getTokenFail(errorText);
		}
	}

	public void setCallback(TokenCallback callback) {
		this.callback = callback;
	}

	@Override
	public void sendGetRequest(Map<String, String> params, final String app_key, String url) {
		// The timestamp and app key feed RequestSigner, whose output is appended directly after
		// the base url.
		String stamp = RequestSigner.currentTimestamp();
		StringBuilder subUrl = new StringBuilder();
		String query = RequestSigner.buildEncryptedQuery(params, stamp, app_key);
		subUrl.append(url).append(query);
		request = new StringRequest(Request.Method.GET, subUrl.toString(),
						new Response.Listener<String>() {
							public void handleResponse(String response) {
								try {
									// Any failure in decoding, decrypting or parsing is only
									// printed, so neither callback method runs for that reply.
									String decoded = RequestSigner.urlDecode(response);
									String jsonString = AesCipher.decrypt(decoded, app_key);
									JSONObject json = JSON.parseObject(jsonString);
									handleJson(json);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onResponse(String response) {
								handleResponse(response);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Only a timeout, or a network error that is not a server error,
								// gets a message; any other error reaches handleText as an empty
								// string.
								dismissProgress();
								String errorText = "";
								if (error instanceof TimeoutError) {
									errorText = context.getString(R.string.ysx_connection_timeout);
								} else if (!isServerError(error) && isNetworkError(error)) {
									errorText = context.getString(R.string.ysx_connection_fail);
								}
								handleText(errorText);
							}
						}) {
					@Override
					public Map<String, String> getHeaders() {
						Map<String, String> headers = new HashMap<String, String>();
						// A missing user_guid sends the header with an empty value.
						String user_guid = userPrefs.getString("user_guid", "");
						headers.put("HTTPYSXINSTANCE", user_guid);// 附加用户guid到http协议头部
						return headers;
					}
				};

		// Zero retries are set, so a timed-out request fails once after requestTimeoutMs.
		request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(request);
	}

}
