/*
 * Resets a forgotten password with an SMS code. Both entry points build the same parameters: the
 * new password encoded by PasswordEncoder, the code sent as input_code, and the platform. Both
 * sign them with the shared ApiUrls.APP_KEY. They differ only in the inherited send method:
 * resetPassword uses sendGetRequestSilently, while resetPasswordWithExtra uses
 * sendGetRequestSilentlyWithDialog with dialogTxt. Result "1" calls onSuccess without a message;
 * other results and transport errors call onFailure.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.CleanCallback;
import com.jalnedex.security.PasswordEncoder;

import java.util.Map;
import java.util.TreeMap;

public class ResetPasswordApi extends BaseRequester {

    private CleanCallback listener;

    public ResetPasswordApi(Activity context) {
        super(context);
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        String result = jsonObject.getString("result");
        String msg = jsonObject.getString("msg");
        if (result.equals("1")) {
            listener.onSuccess();
        } else {
            listener.onFailure(msg);
        }
    }

    public void setListener(CleanCallback listener) {
        this.listener = listener;
    }

    @Override
    public void handleText(String response) {
        listener.onFailure(response);
    }

    /**
     * 忘记密码时重设密码
     * @param username
     * @param sms_code
     * @param passWord
     */
    public void resetPassword(String username, String sms_code, String passWord) {
        try {
            Map<String, String> params = new TreeMap<>();
            params.put("username", username);
            params.put("newpwd", PasswordEncoder.encode(passWord));
            // sms_code goes out under the key input_code.
            params.put("input_code", sms_code);
            params.put("platform", "android");
            // ApiUrls.APP_KEY signs the request, so no per-user preference is read here.
            sendGetRequestSilently(params, ApiUrls.APP_KEY, ApiUrls.resetPasswordUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 忘记密码时重设密码
     * @param username
     * @param sms_code
     * @param passWord
     * @param dialogTxt
     */
    public void resetPasswordWithExtra(String username, String sms_code, String passWord, String dialogTxt) {
        try {
            Map<String, String> params = new TreeMap<>();
            params.put("username", username);
            params.put("newpwd", PasswordEncoder.encode(passWord));
            params.put("input_code", sms_code);
            params.put("platform", "android");
            // Same parameters and key as resetPassword; only the send method and the extra
            // dialogTxt differ.
            sendGetRequestSilentlyWithDialog(params, ApiUrls.APP_KEY, ApiUrls.resetPasswordUrl, dialogTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
