/*
 * Logs a user in by phone, code and password, then stores the returned profile. login builds the
 * parameters, encodes the password with PasswordEncoder and sends them with the fixed
 * ApiUrls.APP_KEY. On a "1" result, handleJson calls saveUserInfo and then the DeleteCallback's
 * onSuccess. saveUserInfo clears the inherited preferences, writes the profile into a preferences
 * file named after chivalrous_num, and finally records that number in the cleared preferences.
 */
package com.jalnedex.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.DeleteCallback;
import com.jalnedex.security.PasswordEncoder;
import com.jalnedex.bean.FileInfo2;
import com.jalnedex.util.AppVersionUtil;

import java.util.Map;
import java.util.TreeMap;

public class LoginRequest extends BaseRequester {

    /**
     * Must be set before a response arrives, because the handlers call it without a null check.
     */
    public DeleteCallback callback;
    private String account;

    public LoginRequest(Activity context) {
        super(context);
    }

    @Override
    public void handleJson(JSONObject json) {
        String result = json.getString("result");
        String msg = json.getString("msg");
        // saveUserInfo runs before onSuccess, so the stored profile is in place when the callback
        // fires.
        if (result.equals("1")) {
            saveUserInfo(json);
            callback.onSuccess();
        } else {
            callback.onFailure(msg);
        }
    }

    @Override
    public void handleText(String errorText) {
        callback.onFailure(errorText);
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    public void login(String phone, String code, String userpwd, String channelname, String deviceID, String message) {
        this.account = phone;
        try {
            Map<String, String> params = new TreeMap<String, String>();
            params.put("phone", phone);
            params.put("DeviceID", deviceID);
            params.put("code", code);
            // The phone number doubles as the username parameter.
            params.put("username", phone);
            params.put("version_code", AppVersionUtil.getVersionCode(context));//版本号
            params.put("apiversion", "2");
            params.put("ClientVersion", "7");//版本编号
            params.put("channel_name", channelname);//渠道名
            // Only the encoded form of the password is sent.
            String encodedPassword = PasswordEncoder.encode(userpwd);
            params.put("userpwd", encodedPassword);
            params.put("platform", "android");
            sendGetRequestSilentlyWithDialog(params, ApiUrls.APP_KEY, ApiUrls.regUrl, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * user_state must be present, because its Integer is unboxed into an int before anything is
     * cleared or written.
     */
    public void saveUserInfo(JSONObject json) {
        FileInfo2 result = new FileInfo2();
        result.setCreated(json.getString("email"));
        result.setModified(json.getString("email_ste"));
        result.setType(json.getString("mobile"));
        result.setMime(json.getString("mobile_ste"));
        result.setRemark(json.getString("vip_time"));
        result.setStatus(json.getString("quota_space"));
        result.setVersion(json.getString("used_space"));
        result.setLabel2(json.getString("timestamp"));
        result.setAlias(json.getString("appkey"));
        result.setGroup(json.getString("user_guid"));
        result.setName(json.getString("uid"));
        result.setOwner(json.getString("chat_password"));
        result.setCategory(json.getString("root_key"));
        result.setHash(json.getString("chivalrous_num"));
        result.setPath(json.getString("username"));
        int user_state = json.getInteger("user_state");
        result.setSize(user_state);
        //清除之前保存的用户信息
        preferences.edit().clear().apply();
        // Each account gets its own preferences file named by its chivalrous_num; for example, a
        // number of 12345 writes to the file "12345".
        SharedPreferences userInfo = context.getSharedPreferences(result.getHash(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfo.edit();
        edit.putString("app_key", result.getAlias());
        edit.putString("token", result.getPath());
        edit.putString("user_name", result.getPath());
        edit.putString("binding_email", result.getCreated());
        edit.putString("binding_phone", result.getType());
        edit.putString("emailstate", result.getModified());
        edit.putString("phonestate", result.getMime());
        edit.putString("user_guid", result.getGroup());
        // An empty quota_space is stored as "0".
        edit.putString("quotaspace", result.getStatus().equals("") ? "0" : result.getStatus());
        edit.putString("usedspace", json.containsKey("used_space") && result.getVersion().equals("") ? "0" : result.getVersion());
        edit.putString("vip_time", result.getRemark());
        edit.putString("timestamp", result.getLabel2());
        edit.putString("rootkey", result.getCategory());
        edit.putString("uid", result.getName());
        edit.putString("chat_password", result.getOwner());
        edit.putString("chivalrous_num", result.getHash());
        edit.putString("user_name", result.getPath());
        // islogin and the int user_state are the only values in this file that are not strings.
        edit.putBoolean("islogin", true);
        edit.putInt("user_state", result.getSize());
        edit.apply();
        //存入最后一个保险箱号码
        SharedPreferences.Editor preferencesEdit = preferences.edit();
        // The number written here names the account file above, so it links the shared preferences
        // to that file.
        preferencesEdit.putString("chivalrous_num", result.getHash());
        preferencesEdit.apply();
    }
}
