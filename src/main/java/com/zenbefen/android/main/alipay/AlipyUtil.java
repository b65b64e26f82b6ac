package com.zenbefen.android.main.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zenbefen.android.main.util.Util;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Pays an order with Alipay: builds the order text from Keys and the order, signs it (RSA) and
 * hands it to the Alipay PayTask on a worker thread; the result text goes to the AlipayCallBack
 * on the main thread.
 */
public class AlipyUtil {

	public interface AlipayCallBack {
		void payResultListener(String result);
	}

	private AlipayCallBack mAlipayCallBack;

	public void setmAlipayCallBack(AlipayCallBack callBack) {
		this.mAlipayCallBack = callBack;
	}

	public void startPay(final Activity activity, String subject, String body, String price, String orderId, String notifyUrl) {
		body = TextUtils.isEmpty(body) ? subject : body;
		String orderInfo = getOrderInfo(subject, body, price, orderId, notifyUrl);
		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		new Thread() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(payInfo);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mAlipayCallBack != null) {
							mAlipayCallBack.payResultListener(result);
						}
					}
				});
			}
		}.start();
	}

	private String getOrderInfo(String subject, String body, String price, String orderId, String notifyUrl) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("partner=\"").append(Keys.DEFAULT_PARTNER).append("\"&seller_id=\"").append(Keys.DEFAULT_SELLER)
					.append("\"&out_trade_no=\"").append(orderId).append("\"&subject=\"").append(subject)
					.append("\"&body=\"").append(body).append("\"&total_fee=\"").append(price)
					.append("\"&notify_url=\"").append(URLEncoder.encode(notifyUrl, "UTF-8"))
					.append("\"&service=\"mobile.securitypay.pay\"&_input_charset=\"UTF-8\"&payment_type=\"1\"&it_b_pay=\"30m\"");
		} catch (Exception e) {
		}
		return sb.toString();
	}

	private String sign(String content) {
		return sign(content, Keys.PRIVATE);
	}

	/**
	 * The Base64 SHA1withRSA signature of content with a PKCS8 private key (Keys.PRIVATE); "" when
	 * the key cannot be used.
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(android.util.Base64.decode(privateKey, android.util.Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return android.util.Base64.encodeToString(signature.sign(), android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			Util.log("alipay sign error : " + e);
			return "";
		}
	}
}
