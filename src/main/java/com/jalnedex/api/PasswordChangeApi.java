/*
 * Changes the account password and, on success, logs the user out locally. changePassword encodes
 * the new and old passwords with PasswordEncoder and sends them with the user name and platform
 * through sendGetRequestWithDialog. handleJson calls clearUserData before onSuccess, so the
 * listener already sees the stored keys gone.
 */
package com.jalnedex.api;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.SyncCallback;
import com.jalnedex.security.PasswordEncoder;
import com.jalnedex.bean.Credentials;

import java.util.Map;
import java.util.TreeMap;

public class PasswordChangeApi extends BaseRequester {

    public SyncCallback listener;

    public PasswordChangeApi(Activity context) {
        super(context);
    }

    /**
     * Removes the signing key, stored password, tokens, bindings, quota and cloud entries and
     * chivalrous_num from userPrefs. From preferences it removes only islogin. apply() updates
     * memory at once and writes to disk in the background.
     */
    public void clearUserData() {
        SharedPreferences.Editor edit = userPrefs.edit();
        edit.remove("app_key");
        edit.remove("user_password");
        edit.remove("token");
        edit.remove("binding_email");
        edit.remove("binding_phone");
        edit.remove("emailstate");
        edit.remove("phonestate");
        edit.remove("user_guid");
        edit.remove("quotaspace");
        edit.remove("usedspace");
        edit.remove("vip_time");
        edit.remove("rootkey");
        edit.remove("timestamp");
        edit.remove("cloud_token");
        edit.remove("cloud_domain");
        edit.remove("cloud_token");
        edit.remove("uid");
        edit.remove("chat_password");
        edit.remove("chivalrous_num");
        edit.apply();
        SharedPreferences.Editor preferencesEdit = preferences.edit();
        preferencesEdit.remove("islogin").apply();
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        String result = jsonObject.getString("result");
        String msg = jsonObject.getString("msg");
        // A result of "1" means the password was changed: local user data is wiped before
        // onSuccess runs. Any other value is a failure.
        if (result.equals("1")) {
            clearUserData();
            listener.onSuccess(msg);
        } else  {
            listener.onFailure(msg);
        }
    }

    @Override
    public void handleText(String response) {
        // Transport error text becomes the failure message.
        listener.onFailure(response);
    }

    public void changePassword(Credentials registrationInfo, String secret, String hintTxt, String dialogTxt) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("newpwd", PasswordEncoder.encode(registrationInfo.password));
        // The old password is taken from the token field of Credentials.
        params.put("oldpwd", PasswordEncoder.encode(registrationInfo.token));
        params.put("username", registrationInfo.username);
        params.put("platform", "android");
        // secret is the signing key; hintTxt and dialogTxt are passed through unchanged.
        sendGetRequestWithDialog(params, secret, hintTxt, dialogTxt);
    }

    public void setListener(SyncCallback listener) {
        this.listener = listener;
    }
}
