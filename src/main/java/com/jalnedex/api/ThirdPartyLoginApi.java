/*
 * Logs in with a third-party identity and stores the returned session locally. thirdPartyLogin
 * signs openid, device id, type, client version, nickname and platform with the shared
 * ApiUrls.APP_KEY and sends them to thirdLoginUrl. handleJson treats result "0" as a failure and
 * anything else as success. On success, saveUserInfo runs before onSuccess, so the listener can
 * read the stored keys. handleText is empty, so transport errors produce no callback.
 */
package com.jalnedex.api;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.R;
import com.jalnedex.callback.FeedbackCallback;
import com.jalnedex.bean.FileInfo2;

import java.util.Map;
import java.util.TreeMap;

public class ThirdPartyLoginApi extends BaseRequester{

    private FeedbackCallback listener;

    public ThirdPartyLoginApi(Activity context) {
        super(context);
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        String result = jsonObject.getString("result");
        if (result.equals("0")) {
            String msg = jsonObject.getString("msg");
            // ERROR_USER_NOT_FOUND and ERROR_PASSWORD both become the single localized
            // ysx_account_password_error text; other codes are passed through as sent.
            if ("ERROR_USER_NOT_FOUND".equals(msg) || "ERROR_PASSWORD".equals(msg)) {
                listener.onFailure(context.getString(R.string.ysx_account_password_error));
            } else {
                listener.onFailure(msg);
            }
        } else {
            saveUserInfo(jsonObject);
            listener.onSuccess();
        }
    }

    public void setListener(FeedbackCallback listener) {
        this.listener = listener;
    }

    @Override
    public void handleText(String response) {
    }

    /**
     * 第三方登录请求
     * @param openid
     * @param device_id
     * @param type
     * @param nickname
     * @param dialogTxt
     */
    public void thirdPartyLogin(String openid, String device_id, String type, String nickname, String dialogTxt) {
        try {
            Map<String, String> params = new TreeMap<String, String>();
            params.put("openid", openid);
            params.put("DeviceID", device_id);
            params.put("type", type);
            // ClientVersion is always sent as "7".
            params.put("ClientVersion", Integer.toString(7));
            params.put("nickname", nickname);
            params.put("platform", "android");
            sendGetRequestSilentlyWithDialog(params, ApiUrls.APP_KEY, ApiUrls.thirdLoginUrl, dialogTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUserInfo(JSONObject jsonObject) {
        // FileInfo2 serves only as a carrier: each response field goes in through one setter and
        // comes out through the matching getter below. For example, chivalrous_num goes through
        // setHash and getHash, and appkey through setAlias and getAlias.
        FileInfo2 userAuth = new FileInfo2();
        userAuth.setCreated(jsonObject.getString("email"));
        userAuth.setModified(jsonObject.getString("email_ste"));
        userAuth.setType(jsonObject.getString("mobile"));
        userAuth.setMime(jsonObject.getString("mobile_ste"));
        userAuth.setRemark(jsonObject.getString("vip_time"));
        userAuth.setAlias(jsonObject.getString("appkey"));
        userAuth.setGroup(jsonObject.getString("user_guid"));
        userAuth.setStatus(jsonObject.getString("quota_space"));
        userAuth.setVersion(jsonObject.getString("used_space"));
        userAuth.setCategory(jsonObject.getString("root_key"));
        userAuth.setLabel2(jsonObject.getString("timestamp"));
        userAuth.setName(jsonObject.getString("uid"));
        userAuth.setOwner(jsonObject.getString("chat_password"));
        userAuth.setHash(jsonObject.getString("chivalrous_num"));
        userAuth.setPath(jsonObject.getString("username"));

        // Every entry in preferences is erased first; chivalrous_num is written back at the end.
        preferences.edit().clear().apply();
        // This local userPrefs shadows the inherited field and opens the file named by the new
        // chivalrous_num, so a value of "123" writes to the file "123".
        SharedPreferences userPrefs = context.getSharedPreferences(userAuth.getHash(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor userPrefsEdit = userPrefs.edit();
        userPrefsEdit.putString("app_key", userAuth.getAlias());
        userPrefsEdit.putString("binding_email", userAuth.getCreated());
        userPrefsEdit.putString("binding_phone", userAuth.getType());
        userPrefsEdit.putString("emailstate", userAuth.getModified());
        userPrefsEdit.putString("phonestate", userAuth.getMime());
        userPrefsEdit.putString("user_guid", userAuth.getGroup());
        // An empty quota_space is stored as "0".
        userPrefsEdit.putString("quotaspace", userAuth.getStatus().equals("") ? "0" : userAuth.getStatus());
        // usedspace becomes "0" only when used_space is present and empty. Otherwise the received
        // value is stored as is, which is null when the key is missing.
        userPrefsEdit.putString("usedspace", jsonObject.containsKey("used_space") && userAuth.getVersion().equals("") ? "0" : userAuth.getVersion());
        userPrefsEdit.putString("vip_time", userAuth.getRemark());
        userPrefsEdit.putString("timestamp", userAuth.getLabel2());
        userPrefsEdit.putString("rootkey", userAuth.getCategory());
        userPrefsEdit.putString("uid", userAuth.getName());
        userPrefsEdit.putString("chat_password", userAuth.getOwner());
        userPrefsEdit.putString("chivalrous_num", userAuth.getHash());
        userPrefsEdit.putString("user_name", userAuth.getPath());
        // The login flag is written into the per-user file, not into preferences.
        userPrefsEdit.putBoolean("islogin", true);
        userPrefsEdit.putInt("user_state", userAuth.getSize());
        userPrefsEdit.apply();
        SharedPreferences.Editor preferencesEdit = preferences.edit();
        preferencesEdit.putString("chivalrous_num", userAuth.getHash());
        // Leaves chivalrous_num as the only entry this method puts in preferences.
        preferencesEdit.apply();
    }
}
