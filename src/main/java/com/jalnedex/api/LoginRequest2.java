package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.R;
import com.jalnedex.callback.FeedbackCallback;
import com.jalnedex.security.PasswordEncoder;
import com.jalnedex.util.AppVersionUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 账号密码登录。A "1" result saves the account the same way as registration (LoginRequest.saveUserInfo)
 * before the callback's onSuccess runs.
 */
public class LoginRequest2 extends LoginRequest {

    private FeedbackCallback feedbackCallback;

    public LoginRequest2(Activity context) {
        super(context);
    }

    public void setCallback(FeedbackCallback callback) {
        this.feedbackCallback = callback;
    }

    @Override
    public void handleJson(JSONObject json) {
        String result = json.getString("result");
        String msg = json.getString("msg");
        if ("1".equals(result)) {
            saveUserInfo(json);
            feedbackCallback.onSuccess();
        } else if ("ERROR_USER_NOT_FOUND".equals(msg) || "ERROR_PASSWORD".equals(msg)) {
            feedbackCallback.onFailure(context.getString(R.string.ysx_account_password_error));
        } else {
            feedbackCallback.onFailure(msg);
        }
    }

    @Override
    public void handleText(String errorText) {
        feedbackCallback.onFailure(errorText);
    }

    public void login(String deviceToken, String deviceId, String username, String password, String message) {
        try {
            Map<String, String> params = new TreeMap<String, String>();
            params.put("username", username);
            params.put("userpwd", PasswordEncoder.encode(password));
            params.put("DeviceID", deviceId);
            params.put("deviceToken", deviceToken);
            params.put("version_code", AppVersionUtil.getVersionCode(context));
            params.put("ClientVersion", "7");
            params.put("platform", "android");
            sendGetRequestSilentlyWithDialog(params, ApiUrls.APP_KEY, ApiUrls.loginUrl, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
