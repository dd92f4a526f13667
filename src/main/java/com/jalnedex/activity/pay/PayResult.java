package com.jalnedex.activity.pay;

import java.util.Map;

/**
 * 支付宝支付结果：the map returned by PayTask.payV2, with resultStatus ("9000" = paid), result
 * (the signed answer to check) and memo.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultInfo() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
