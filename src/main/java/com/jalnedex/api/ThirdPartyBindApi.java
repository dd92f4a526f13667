/*
 * Binds a third-party account to a user. bindThirdParty sends openid, chivalrous, type and
 * nickname to bindThirdUrl, signed with the per-user app_key. handleJson treats only result "0" as
 * a failure and passes msg to onFailure; transport errors also go to onFailure.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.UploadCallback;

import java.util.Map;
import java.util.TreeMap;

public class ThirdPartyBindApi extends BaseRequester{

    private UploadCallback listener;

    public ThirdPartyBindApi(Activity context) {
        super(context);
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        String result = jsonObject.getString("result");
        // Any other result counts as success, so "1" and "2" both call onSuccess.
        if (result.equals("0")) {
            String msg = jsonObject.getString("msg");
            listener.onFailure(msg);
        } else {
            listener.onSuccess();
        }
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    @Override
    public void handleText(String response) {
        listener.onFailure(response);
    }

    /**
     * 绑定第三方联盟
     * @param openid
     * @param chivalrousnum
     * @param type
     * @param name
     * @param dialogTxt
     */
    public void bindThirdParty(String openid, String chivalrousnum, String type, String name, String dialogTxt) {
        try {
            Map<String, String> params = new TreeMap<String, String>();
            params.put("openid", openid);
            // The caller's chivalrousnum goes out under the key chivalrous.
            params.put("chivalrous", chivalrousnum);
            params.put("type", type);
            params.put("nickname", name);
            sendGetRequestWithDialog(params, userPrefs.getString("app_key", ""), ApiUrls.bindThirdUrl, dialogTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
