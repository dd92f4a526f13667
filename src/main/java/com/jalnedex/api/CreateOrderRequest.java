package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.ScanCallback;

import java.util.Map;
import java.util.TreeMap;

/**
 * 创建订单：orders the chosen space at the shown price for WeChat Pay ("wxpay") or Alipay
 * ("alipay"). Like the other account requests here, a "1" result goes to onFailure, with the
 * whole reply ({"order":{"prepayid":...}}) for PayActivity to read; any other result gives the
 * server's message to onSuccess.
 */
public class CreateOrderRequest extends BaseRequester {

	private ScanCallback callback;

	public CreateOrderRequest(Activity context) {
		super(context);
	}

	public void setCallback(ScanCallback callback) {
		this.callback = callback;
	}

	public void createOrder(String space, String price, String coupon, String payType) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("username", userPrefs.getString("user_name", ""));
			params.put("space", space);
			params.put("price", price);
			params.put("coupon", coupon);
			params.put("paytype", payType);
			params.put("platform", "android");
			sendGetRequest(params, userPrefs.getString("app_key", ""), ApiUrls.createOrderUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleJson(JSONObject json) {
		if ("1".equals(json.getString("result"))) {
			callback.onFailure(json.toJSONString());
		} else {
			callback.onSuccess(json.getString("msg"));
		}
	}

	@Override
	public void handleText(String message) {
		callback.onSuccess(message);
	}
}
