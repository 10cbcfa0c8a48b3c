/*
 * Stand-in for the Alipay payment SDK (a billing service; not rebuilt). There is no Alipay app
 * or server here: every payment is answered unpaid, resultStatus 6001, in the SDK's result
 * format.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Takes the order string; answers "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={not paid};result={}";
	}
}
