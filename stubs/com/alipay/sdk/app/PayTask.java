// Stand-in for the Alipay SDK payment: never pays, always answers unpaid (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Never pays: answers at once with the cancelled status (6001) and no result. */
	public String pay(String payInfo) {
		return "resultStatus={6001};memo={payment is not available};result={}";
	}
}
