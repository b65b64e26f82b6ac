package com.zenbefen.android.main.unionpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

/**
 * Stand-in for the UnionPay payment plugin, which cannot be had in this build: a payment is never
 * made. goUnionpay answers the activity at once through onActivityResult with the plugin's
 * "pay_result" extra set to "cancel".
 */
public class UnionpayUtil {

	private static final int REQUEST_CODE = 10;

	private final Activity mActivity;

	public UnionpayUtil(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Starts the payment of the transaction number tn; the answer is always "cancel" (unpaid).
	 */
	public void goUnionpay(String tn) {
		int flags = PendingIntent.FLAG_ONE_SHOT;
		if (Build.VERSION.SDK_INT >= 31) {
			flags |= PendingIntent.FLAG_MUTABLE;
		}
		PendingIntent result = mActivity.createPendingResult(REQUEST_CODE, new Intent(), flags);
		Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		try {
			result.send(mActivity, Activity.RESULT_CANCELED, data);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
