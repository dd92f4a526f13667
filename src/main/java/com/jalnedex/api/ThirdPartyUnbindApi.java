/*
 * Unbinds a third-party account. unbindThirdParty sends bind_id under the key chivalrous, together
 * with type, to unbindThirdUrl, signed with the per-user app_key. Only result "0" counts as a
 * failure and hands msg to onFailure. Any other result calls onSuccess, and transport error text
 * goes to onFailure.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.UploadCallback;

import java.util.Map;
import java.util.TreeMap;

public class ThirdPartyUnbindApi extends BaseRequester{

    private UploadCallback listener;

    public ThirdPartyUnbindApi(Activity context) {
        super(context);
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        String result = jsonObject.getString("result");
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
     * 解绑第三方联盟
     * @param bind_id
     * @param type
     * @param dialogTxt
     */
    public void unbindThirdParty(String bind_id, String type, String dialogTxt) {
        try {
            Map<String, String> params = new TreeMap<String, String>();
            params.put("chivalrous", bind_id);
            params.put("type", type);
            sendGetRequestWithDialog(params, userPrefs.getString("app_key", ""), ApiUrls.unbindThirdUrl, dialogTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
