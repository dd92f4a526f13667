/*
 * Sends a nickname change for the stored user name to setNicknameUrl through the inherited
 * sendGetRequestWithDialog, signed with the per-user app_key. Replies are reported to a
 * ResetCallback: handleJson passes the server's msg to onSuccess or onFailure, and handleText
 * passes transport error text to onFailure. setListener must therefore be called before the
 * request is sent.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Changes the nickname; result "1" means it was changed.
 */
public class NicknameApi extends BaseRequester {

    com.jalnedex.callback.ResetCallback listener;

    public NicknameApi(Activity context) {
        super(context);
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        String result = jsonObject.getString("result");
        String message = jsonObject.getString("msg");
        if (result.equals("1")) {
            listener.onSuccess(message);
        } else {
            listener.onFailure(message);
        }
    }

    public void setListener(com.jalnedex.callback.ResetCallback listener) {
        this.listener = listener;
    }

    @Override
    public void handleText(String response) {
        listener.onFailure(response);
    }

    /**
     * 修改昵称
     * @param nickname
     * @param dialogTxt
     */
    public void updateNickname(String nickname, String dialogTxt) {
        try {
            // An absent user name is sent as an empty string.
            String username = userPrefs.getString("user_name", "");
            Map<String, String> params = new TreeMap<>();
            params.put("username", username);
            params.put("nickname", nickname);
            sendGetRequestWithDialog(params, userPrefs.getString("app_key", ""), ApiUrls.setNicknameUrl, dialogTxt);
        } catch (Exception e) {
            // Exceptions are only printed; the listener is not told.
            e.printStackTrace();
        }
    }
}
