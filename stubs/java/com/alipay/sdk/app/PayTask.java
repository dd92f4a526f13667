// Stand-in for the Alipay SDK's PayTask: not the vendor's code. Alipay is not reachable here, so
// every payment answers unpaid: resultStatus "4000" (payment failed) and nothing is charged.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", "Alipay is not available");
		return result;
	}
}
