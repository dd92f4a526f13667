/*
 * Tells the server that the phone scanned the QR code identified by qrguid, signed with the shared
 * ApiUrls.APP_KEY and sent to phoneScanNotifyUrl. Result "1" calls listenerSuccess with the
 * server's msg, and any other result calls listenerFail. handleText is empty, so transport errors
 * reach no callback.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.ListenerCallback;

import java.util.Map;
import java.util.TreeMap;

public class QrScanApi extends BaseRequester {

    public ListenerCallback listener;

    public QrScanApi(Activity context) {
        super(context);
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        String result = jsonObject.getString("result");
        String msg = jsonObject.getString("msg");
        if (result.equals("1")) {
            listener.listenerSuccess(msg);
        } else {
            listener.listenerFail(msg);
        }
    }

    @Override
    public void handleText(String response) {
    }

    /**
     * 扫码请求，二维码扫码
     * @param qrguid
     */
    public void submitQrScan(String qrguid) {
        // Defaults to null when no user name is stored; a TreeMap accepts null values.
        String username = userPrefs.getString("user_name", null);
        try {
            Map<String, String> params = new TreeMap<>();
            params.put("qrguid", qrguid);
            params.put("username", username);
            sendGetRequest(params, ApiUrls.APP_KEY, ApiUrls.phoneScanNotifyUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ListenerCallback listener) {
        this.listener = listener;
    }
}
