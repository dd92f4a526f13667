/*
 * Requests push messages for the stored user and turns them into AdvertsBean objects for a
 * PushCallback. requestPushInfo signs username, platform and type with the shared ApiUrls.APP_KEY
 * rather than a per-user key and sends them to advertListUrl. handleJson reads result as an
 * integer: 1 leads to PushInfoSuccess, while any other value leads to PushInfoFail, as a transport
 * error does.
 */
package com.jalnedex.api;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.PushCallback;
import com.jalnedex.bean.AdvertsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PushInfoApi extends BaseRequester {

    public PushCallback listener;

    public PushInfoApi(Context context) {
        super(context);
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        // Read as a number here, unlike the string comparisons in the sibling requesters.
        int result = jsonObject.getInteger("result");
        String message = jsonObject.getString("msg");

        if (result == 1) {
            JSONArray jsonArray = jsonObject.getJSONArray("adverts");
            // A result of 1 with a missing or empty "adverts" array fires neither callback.
            if (jsonArray != null && jsonArray.size() > 0) {
                List<AdvertsBean> advertsList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    // Null entries are skipped, so for [null, {...}] the list holds one bean.
                    if (jsonObj != null) {
                        AdvertsBean adverts = new AdvertsBean();
                        adverts.setVersion(jsonObj.getInteger("version") );
                        adverts.setContenturl(jsonObj.getString("contenturl") );
                        adverts.setTitle(jsonObj.getString("title"));
                        adverts.setLogourl(jsonObj.getString("logourl"));
                        adverts.setTime(jsonObj.getInteger("time"));
                        advertsList.add(adverts);
                    }
                }
                // If every entry was null, PushInfoSuccess still runs, with an empty list.
                listener.PushInfoSuccess(advertsList);
            }
        } else {
            listener.PushInfoFail();
        }
    }

    @Override
    public void handleText(String response) {
        listener.PushInfoFail();
    }

    public void setListener(PushCallback listener) {
        this.listener = listener;
    }

    /**
     * 获取推送消息
     * @param type
     */
    public void requestPushInfo(String type) {
        try {
            // An absent user name is sent as an empty string.
            String username = userPrefs.getString("user_name", "");
            Map<String, String> params = new TreeMap<String, String>();
            params.put("username", username);
            params.put("platform", "android");
            params.put("type", type);
            sendGetRequest(params, ApiUrls.APP_KEY, ApiUrls.advertListUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
