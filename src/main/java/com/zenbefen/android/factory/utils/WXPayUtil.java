/*
 * Starts a WeChat payment through the SDK's IWXAPI. goWXPay(param) fetches the payment parameters
 * from the server while a progress dialog is shown. It passes valid responses to parse, which
 * fills a WXPayBean, saves the three callback URLs in shared preferences and calls sendPayReq. The
 * seven-argument goWXPay skips the request and builds the bean directly. The constructor registers
 * the app id before any request can be sent, and mDialog is shared between goWXPay and its
 * callbacks.
 */
package com.zenbefen.android.factory.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenbefen.android.main.wxapi.WXPayBean;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayUtil {
	private ProgressDialog mDialog;
	private IWXAPI api;
	private Context mContext;

	public WXPayUtil(Context mContext) {
		this.mContext = mContext;
		initWXPlat(mContext);
	}

	private void initWXPlat(Context mContext) {
		// Creating and registering here means api is ready before any goWXPay call reaches
		// sendReq.
		api = WXAPIFactory.createWXAPI(mContext, Constants.WEIXIN_APP_ID);
		api.registerApp(Constants.WEIXIN_APP_ID);
	}

	/**
	 * 从服务端获取支付参数后跳转到微信
	 * 
	 * @param param
	 */
	public void goWXPay(String param) {
		// The dialog stays up until one of the two callbacks dismisses it and clears the field.
		mDialog = MMAlert.showProgressDlg(mContext, null, "请稍后...", false, true, null);
		// param is joined with "&", so the base URL must already carry a query; for param "id=5"
		// the URL ends with "&id=5".
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "webview/orderDetailWXPay") + "&" + param;
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}

				// Only data that isValidData accepts is parsed; otherwise nothing more happens
				// after the dialog closes.
				if (Util.isValidData(mContext, t)) {
					parse(t);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				// Failure is shown only in debug builds; otherwise the dialog just closes.
				if (Variable.IS_DEBUG) {
					CustomToast.showToast(mContext, "获取参数失败->" + strMsg, 0, 101);
				}
			}
		});
	}

	/**
	 * 解析支付参数并保存回调地址
	 * 
	 * @param data
	 */
	private void parse(String data) {
		SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		try {
			JSONObject obj = new JSONObject(data);
			WXPayBean bean = new WXPayBean();
			bean.setAppid(BaseJsonUtil.parseJsonBykey(obj, "appid"));
			bean.setNoncestr(BaseJsonUtil.parseJsonBykey(obj, "noncestr"));
			bean.setPartnerid(BaseJsonUtil.parseJsonBykey(obj, "partnerid"));
			bean.setWxpackage(BaseJsonUtil.parseJsonBykey(obj, "package"));
			bean.setPrepayid(BaseJsonUtil.parseJsonBykey(obj, "prepayid"));
			bean.setTimestamp(BaseJsonUtil.parseJsonBykey(obj, "timestamp"));
			bean.setSign(BaseJsonUtil.parseJsonBykey(obj, "sign"));
			bean.setAppkey(BaseJsonUtil.parseJsonBykey(obj, "appkey"));
			// The three callback URLs are saved under these keys before the request is sent;
			// appkey is parsed into the bean, but sendPayReq does not copy it into the request.
			mSharedPreferenceService.put("errorUrl", BaseJsonUtil.parseJsonBykey(obj, "fail_callback"));
			mSharedPreferenceService.put("successUrl", BaseJsonUtil.parseJsonBykey(obj, "success_callback"));
			mSharedPreferenceService.put("cancelUrl", BaseJsonUtil.parseJsonBykey(obj, "cancel_callback"));
			sendPayReq(bean);
		} catch (JSONException e) {
			e.printStackTrace();
			CustomToast.showToast(mContext, "解析参数失败->" + e.getMessage(), 0, 101);
		}
	}

	/**
	 * @param appid
	 * @param partnerid
	 * @param prepayid
	 * @param noncestr
	 * @param timestamp
	 * @param sign
	 * @param wxpackage
	 */
	public void goWXPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign, String wxpackage) {
		// This overload writes no callback URLs, so any saved by an earlier parse stay as they
		// were.
		WXPayBean bean = new WXPayBean();
		bean.setAppid(appid);
		bean.setPartnerid(partnerid);
		bean.setPrepayid(prepayid);
		bean.setNoncestr(noncestr);
		bean.setTimestamp(timestamp);
		bean.setSign(sign);
		bean.setWxpackage(wxpackage);
		sendPayReq(bean);
	}

	/**
	 * 创建支付对象
	 * 
	 * @param bean
	 */
	private void sendPayReq(WXPayBean bean) {
		// The server's "package" key ends up in packageValue by way of the bean's wxpackage field.
		PayReq req = new PayReq();
		req.appId = bean.getAppid();
		req.partnerId = bean.getPartnerid();
		req.prepayId = bean.getPrepayid();
		req.nonceStr = bean.getNoncestr();
		req.timeStamp = bean.getTimestamp();
		req.packageValue = bean.getWxpackage();
		req.sign = bean.getSign();

		// The return value of sendReq is ignored.
		api.sendReq(req);
	}
}
