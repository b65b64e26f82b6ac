/*
 * Fetches payment parameters for an order from the server, turns the JSON reply into a PayReq and
 * hands it to the WeChat SDK to start payment. The constructor creates and registers the IWXAPI,
 * and getWXParameters must be called afterwards. The request runs with a progress dialog that
 * either callback dismisses. A valid reply goes through parse, which saves three callback URLs to
 * shared preferences and then calls sendPayReq.
 */
package com.zenbefen.android.main.wxapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayHandlerWeb {
	private IWXAPI api;
	private Context mContext;    
    /**
     * Shared by getWXParameters and both HTTP callbacks; each callback nulls it after dismissing
     * so a later callback cannot dismiss it twice.
     */
    private ProgressDialog mDialog;
    
	public WXPayHandlerWeb(Context context) {
		mContext = context;
	    initWXPlat(context);
	}

	private void initWXPlat(Context context) {
        // The api is built once per handler here and reused by sendPayReq, so every payment from
        // this instance goes through the same registered app id.
        api = WXAPIFactory.createWXAPI(context, Constants.WEIXIN_APP_ID);
        api.registerApp(Constants.WEIXIN_APP_ID);
	}
	
	public void getWXParameters(String param) {
		mDialog = MMAlert.showProgressDlg(mContext, null, "请稍后...", false, true, null);
		
		String url = Util.getUrl("orderDetailWXPay.php", null);
		// param is appended after "&", so it should hold one or more key=value pairs with no
		// leading separator.
		url += "&" + param;
		
		FinalHttp http = new FinalHttp();
		http.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				// parse runs only when Util.isValidData accepts the body; otherwise nothing is
				// parsed and no payment request is sent.
				if (!Util.isValidData(mContext, t)) {
					return;
				}
				parse(t);
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				Toast.makeText(mContext, "获取参数失败->" + strMsg, Toast.LENGTH_SHORT).show();
			}
			
		});
	}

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
			
			// The fail, success and cancel URLs are saved under fixed keys before sendPayReq, so
			// they are already stored when the request is handed to the SDK.
			mSharedPreferenceService.put("errorUrl", BaseJsonUtil.parseJsonBykey(obj, "fail_callback"));
			mSharedPreferenceService.put("successUrl", BaseJsonUtil.parseJsonBykey(obj, "success_callback"));
			mSharedPreferenceService.put("cancelUrl", BaseJsonUtil.parseJsonBykey(obj, "cancel_callback"));
			
			sendPayReq(bean);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "解析参数失败->" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void sendPayReq(WXPayBean bean) {
		PayReq req = new PayReq();
		req.appId = bean.getAppid();
		req.partnerId = bean.getPartnerid();
		req.prepayId = bean.getPrepayid();
		req.nonceStr = bean.getNoncestr();
		req.timeStamp = bean.getTimestamp();
		req.packageValue=bean.getWxpackage();
		req.sign = bean.getSign();
		api.sendReq(req);
	}
	
}
