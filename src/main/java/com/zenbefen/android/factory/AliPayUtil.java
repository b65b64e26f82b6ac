/*
 * Starts an Alipay payment for an order. getAlipayOrderFromNet fetches order details and merchant
 * keys from a configured URL, stores them in fields and in the static Keys, then calls goAlipay.
 * goAlipay builds the quoted key=value order string, signs it with the private key, URL-encodes
 * the signature and runs PayTask.pay on a new thread. handlerPayResult moves back to the UI thread
 * to parse the result and report success, cancellation or failure through an AlipayCallBack.
 * getInstance shares one instance bound to the Activity from its first call.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zenbefen.android.main.alipay.Result;
import com.zenbefen.android.main.alipay.AlipyUtil;
import com.zenbefen.android.main.alipay.Keys;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AliPayUtil {

	private Activity activity;
	private SharedPreferenceService mSharedPreferenceService;
	/**
	 * Created on the first getInstance call; later calls with another Activity get this same
	 * object and its first Activity.
	 */
	private static AliPayUtil mInstance;

	/**
	 * handlerPayResult calls one of these on the UI thread, chosen from the result status.
	 */
	public interface AlipayCallBack {
		void paySuccessListener();

		void payFailListener();

		void payCancleListener();
	}

	public AliPayUtil(Activity acivity) {
		this.activity = acivity;
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public synchronized static AliPayUtil getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new AliPayUtil(activity);
		}
		return mInstance;
	}

	/*
	 *********************** 支付宝参数获取 ***********************
	 */
	public void goAlipay(String title, String brief, String price, String trade_no, String callback, final AlipayCallBack mAlipayCallBack) {
		// 订单
		brief = TextUtils.isEmpty(brief) ? title : brief;
		// The signature covers exactly this string; the sign and sign_type parts appended later
		// lie outside it.
		String orderInfo = getOrderInfo(title, brief, price, trade_no, callback);

		// 对订单做RSA 签名
		String sign = sign(orderInfo);

		// Java always supports UTF-8, so this catch is not reached in practice.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = new StringBuilder(orderInfo).append("&sign=\"").append(sign).append("\"&").append(getSignType()).toString();

		LogUtil.e(payInfo);

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				// Runs on the payment thread; handlerPayResult switches to the UI thread before
				// showing toasts or calling the callback.
				handlerPayResult(result, mAlipayCallBack);
			}
		};

		// 在新线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * id becomes the order_id query parameter; sign is only passed to Go2Util.join when opening
	 * the success page for a zero-price order.
	 */
	public void getAlipayOrderFromNet(String id, String sign, DataRequestUtil mDataRequestUtil, final AlipayCallBack mAlipayCallBack) {

		final ProgressDialog mDialog = MMAlert.showProgressDlg(activity, "", "正在唤起支付...", true, true, null);

		String url = ConfigureUtils.baseset_map.get("baseset/orderDetailAlipay") + "&order_id=" + id;
		LogUtil.d(url);
		// Must be set before the response arrives, because parseJsonDate writes the three callback
		// URLs into it.
		mSharedPreferenceService = SharedPreferenceService.getInstance(activity);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String Result) {
				// The progress dialog is closed on both success and error.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				boolean isValidData = Util.isValidData(activity, Result);
				try {
					if (isValidData) {
						// Fills the order fields read below; a malformed body throws and the catch
						// below ends the attempt with no callback.
						parseJsonDate(Result);

						// A price of 0 or below opens success_callback through Go2Util when one
						// was returned and stops without starting Alipay; a non-numeric price
						// throws and is caught below.
						if (!TextUtils.isEmpty(price) && Double.parseDouble(price) <= 0) {
							// 订单价格为零，直接打开支付成功页面
							if (!Util.isEmpty(alipay_success_callback)) {
								Bundle bundle = new Bundle();
								bundle.putString("url", alipay_success_callback);
								Go2Util.goTo(activity, Go2Util.join(sign, "Web", null), null, null, bundle);
							}
							return;
						}

						// Payment starts only when all four keys and all five order fields are
						// non-empty; otherwise nothing happens and no callback is called.
						if (!Util.isEmpty(Keys.DEFAULT_PARTNER) && !Util.isEmpty(Keys.DEFAULT_SELLER) && !Util.isEmpty(Keys.PRIVATE)
								&& !Util.isEmpty(Keys.PUBLIC) && !Util.isEmpty(callback) && !Util.isEmpty(title) && !Util.isEmpty(brief)
								&& !Util.isEmpty(order_id) && !Util.isEmpty(price)) {
							goAlipay(title, brief, price, order_id, callback, mAlipayCallBack);
						}

					}

				} catch (Exception e) {
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}

				// The connection toast appears only when Util.isConnected returns true.
				if (Util.isConnected()) {
					CustomToast.showToast(activity, R.string.error_connection, 100);
				}
			}
		});

	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String total_price, String trade_no, String callback) {
		// Builds the unsigned order as key="value" pairs joined by &, e.g. trade_no 123 and price
		// 0.01 give out_trade_no="123" and total_fee="0.01"; only notify_url and return_url are
		// URL-encoded.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(Keys.DEFAULT_PARTNER).append("\"&out_trade_no=\"").append(trade_no).append("\"&subject=\"").append(subject)
				.append("\"&body=\"").append(body).append("\"&total_fee=\"").append(total_price).append("\"&notify_url=\"")
				.append(URLEncoder.encode(callback)).append("\"&service=\"mobile.securitypay.pay")
				.append("\"&_input_charset=\"UTF-8").append("\"&return_url=\"").append(URLEncoder.encode("http://m.alipay.com"))
				.append("\"&payment_type=\"1").append("\"&seller_id=\"").append(Keys.DEFAULT_SELLER).append("\"&it_b_pay=\"30m").append("\"");
		return new String(sb);
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// Needs Keys.PRIVATE filled beforehand, as parseJsonDate does when the response carries a
		// private_key.
		return AlipyUtil.sign(content, Keys.PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the signature, outside the signed content.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Filled by parseJsonDate from the latest order response and read when starting payment.
	 */
	private String order_id, price, title, brief, callback;// 订单号,支付价格,支付名称,支付描述

	/**
	 * success_callback is opened for zero-price orders; parseJsonDate also stores all three in
	 * shared preferences.
	 */
	private String alipay_success_callback;
	private String alipay_cancel_callback;
	private String alipay_failed_callback;

	private void parseJsonDate(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		// The static Keys change only when the response has a private_key, so a response without
		// one keeps earlier keys; partner and seller both take the pid value.
		if (!Util.isEmpty(JsonUtil.parseJsonBykey(jsonObject, "private_key"))) {
			Keys.DEFAULT_PARTNER = JsonUtil.parseJsonBykey(jsonObject, "pid");
			Keys.DEFAULT_SELLER = JsonUtil.parseJsonBykey(jsonObject, "pid");
			Keys.PRIVATE = JsonUtil.parseJsonBykey(jsonObject, "private_key");
			Keys.PUBLIC = JsonUtil.parseJsonBykey(jsonObject, "public_key");
		}
		callback = JsonUtil.parseJsonBykey(jsonObject, "callback");
		title = JsonUtil.parseJsonBykey(jsonObject, "title");
		brief = JsonUtil.parseJsonBykey(jsonObject, "brief");
		order_id = JsonUtil.parseJsonBykey(jsonObject, "order_id");
		price = JsonUtil.parseJsonBykey(jsonObject, "price");
		alipay_success_callback = JsonUtil.parseJsonBykey(jsonObject, "success_callback");
		alipay_cancel_callback = JsonUtil.parseJsonBykey(jsonObject, "cancel_callback");
		alipay_failed_callback = JsonUtil.parseJsonBykey(jsonObject, "fail_callback");

		// Persists the three callback URLs under successUrl, cancelUrl and errorUrl.
		mSharedPreferenceService.put("successUrl", BaseJsonUtil.parseJsonBykey(jsonObject, "success_callback"));
		mSharedPreferenceService.put("cancelUrl", BaseJsonUtil.parseJsonBykey(jsonObject, "cancel_callback"));
		mSharedPreferenceService.put("errorUrl", BaseJsonUtil.parseJsonBykey(jsonObject, "fail_callback"));

	}

	/**
	 * 在主线程中解析支付结果并通知回调
	 * 
	 * @param resultStr
	 *            支付接口返回的结果
	 */
	private void handlerPayResult(final String resultStr, final AlipayCallBack mAlipayCallBack) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String success = "", status;
				// The raw result is parsed with ; as the separator.
				JSONObject re = Result.string2JSON(resultStr, ";");
				status = JsonUtil.parseJsonBykey(re, "resultStatus");

				String result = JsonUtil.parseJsonBykey(re, "result");
				// The result field is split on & and the first piece containing success is kept,
				// e.g. success="true".
				String parm[] = result.split("&");
				for (String str : parm) {
					if (str.contains("success")) {
						success = str;
						break;
					}
				}
				// Success needs a status containing 9000 and that piece containing true; a status
				// containing 6001 counts as cancel, anything else as failure.
				if (status.contains("9000") && success.contains("true")) {
					showToast("支付成功", 102);

					if (mAlipayCallBack != null) {
						mAlipayCallBack.paySuccessListener();
					}
				} else if (status.contains("6001")) {
					showToast("取消操作", 100);

					if (mAlipayCallBack != null) {
						mAlipayCallBack.payCancleListener();
					}
				} else {
					showToast("支付失败", 101);
					if (mAlipayCallBack != null) {
						mAlipayCallBack.payFailListener();
					}
				}
			}
		});

	}

	/**
	 * type picks the toast style; 102, 100 and 101 are passed for success, cancel and failure.
	 */
	public void showToast(String text, int type) {
		CustomToast.showToast(activity, text, 0, type);
	}
}
