/*
 * Confirms a QR login from the phone. verifyQrLogin sends qrguid, the device id, user name,
 * platform and verify to phoneScanVerifyUrl, signed with the per-user app_key rather than the
 * shared key QrScanApi uses. Result "1" calls listenerSuccess and any other result listenerFail,
 * both with msg. handleText is empty, so transport errors produce no callback.
 */
package com.jalnedex.api;

import com.jalnedex.util.DeviceIdUtil;
import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.ListenerCallback;

import java.util.Map;
import java.util.TreeMap;

public class QrVerifyApi extends BaseRequester {

    public ListenerCallback listener;

    public QrVerifyApi(Activity context) {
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
     * 移动端验证登录请求
     * @param qrguid
     * @param verify
     */
    public void verifyQrLogin(String qrguid, String verify) {
        String username = userPrefs.getString("user_name", null);
        // The device id comes from DeviceIdUtil, using the inherited context.
        String deviceid = DeviceIdUtil.getDeviceId(context);
        try {
            Map<String, String> params = new TreeMap<>();
            params.put("qrguid", qrguid);
            params.put("deviceid", deviceid);
            params.put("username", username);
            params.put("platform", "android");
            params.put("verify", verify);
            // With no stored app_key, null is passed as the signing key.
            sendGetRequest(params, userPrefs.getString("app_key", null), ApiUrls.phoneScanVerifyUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ListenerCallback listener) {
        this.listener = listener;
    }
}
