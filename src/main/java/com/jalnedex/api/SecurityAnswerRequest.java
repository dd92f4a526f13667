/*
 * Checks three security answers for a username and reports through a SearchCallback. verifyAnswers
 * sends them with the fixed ApiUrls.APP_KEY and a waiting message. On a "1" result, handleJson
 * passes the returned code to onSuccess; otherwise it passes msg to onFailure.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.R;
import com.jalnedex.callback.SearchCallback;

import java.util.Map;
import java.util.TreeMap;

public class SecurityAnswerRequest extends BaseRequester {

	SearchCallback callback;

	public SecurityAnswerRequest(Activity context) {
		super(context);
	}

	@Override
	public void handleJson(JSONObject json) {
		String result = json.getString("result");
		String msg = json.getString("msg");
		if (result.equals("1")) {
			// The JSON key is the text of the ysx_verification_code string resource, so it follows
			// whichever resource set the current configuration selects.
			String code = json.getString(context.getString(R.string.ysx_verification_code));
			callback.onSuccess(code);
		} else {
			callback.onFailure(msg);
		}
	}

	@Override
	public void handleText(String errorText) {
		callback.onFailure(errorText);
	}

	public void setCallback(SearchCallback callback) {
		this.callback = callback;
	}

	public void verifyAnswers(String username, String answer1, String answer2, String answer3, String message) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", username);
			params.put("input_answer1", answer1);
			params.put("input_answer2", answer2);
			params.put("input_answer3", answer3);
			sendGetRequestSilentlyWithDialog(params, ApiUrls.APP_KEY, ApiUrls.checkAnswerUrl,
					message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
