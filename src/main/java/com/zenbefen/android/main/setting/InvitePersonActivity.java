/*
 * Lets the user see their own invite code, or enter someone else's code when they have none.
 * onCreate starts getInvitePersionAction, which asks the server for the current code under a
 * progress dialog: if one comes back it is shown in the disabled input, otherwise the OK button is
 * made visible. Pressing OK checks connectivity and, for non-empty input, disables the button and
 * runs sendInvitePersonAction. That request closes the screen when it succeeds or fails over the
 * network, and re-enables the button when the response is rejected or cannot be parsed. Both
 * requests build their URLs the same way, from configured app credentials plus user and device
 * tokens.
 */
package com.zenbefen.android.main.setting;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitePersonActivity extends BaseSimpleActivity {

	private EditText userTel;
	private Button okBtn;
	/**
	 * Holds the text read on the last OK click; sendInvitePersonAction reads it from here rather
	 * than from the view.
	 */
	private String content = "";
	private ProgressDialog mDialog;
	/**
	 * Never assigned anywhere but its declaration, so the input's hint is set to an empty string.
	 */
	String hintTel = "";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		MobclickAgent.onEvent(this, "invite");
		actionBar.setTitle(getResources().getString(R.string.setting_yaoqingpeople));
		setContentView(R.layout.setting_invite_person);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		userTel = (EditText) findViewById(R.id.user_tel);
		okBtn = (Button) findViewById(R.id.edit_ok_recom_btn);
		okBtn.setBackgroundDrawable(ConfigureUtils.getButtonBgColor(new ColorDrawable(Color.parseColor("#dddddd")),new ColorDrawable(ConfigureUtils.colorScheme_main)));
		userTel.setHint(hintTel);
		getInvitePersionAction();
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isConnected()) {
					// Returns before the input is read, so nothing is sent and the button stays
					// clickable while offline.
					showToast(R.string.no_connection); return;
				}
				content = userTel.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					// The button stays unclickable until the send request reports a rejected or
					// unparsable response.
					okBtn.setClickable(false);
					sendInvitePersonAction();
				}
			}
		});
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // The analytics library pairs this onResume with the onPause below to measure time
	        // spent on the screen.
	        MobclickAgent.onResume(this);
	    }
	 @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }

	/**
	 * 获取邀请码
	 */
	private void getInvitePersionAction() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		map.put("device_token", Util.getDeviceToken(mContext));
		map.put("_member_id", Variable.SETTING_USER_ID);
		String url = ConfigureUtils.inviterUserUrl;
		// The dialog can't be cancelled by the user; it is dismissed only in the request
		// callbacks.
		mDialog = MMAlert.showProgressDlg(mContext, "", "正在获取邀请码...", false,
				false, null);
		// Picks the separator for the credentials: "a/b" becomes "a/b?appid=…", "a/b?" becomes
		// "a/b?appid=…", and "a/b?x=1" becomes "a/b?x=1&appid=…".
		if (url.contains("?")) {
			if (url.substring(url.length() - 1).equals("?")) {
				url = url + "appid=" + ConfigureUtils.appid
						+ "&appkey=" + ConfigureUtils.appkey;
			}else {
				url = url + "&appid=" + ConfigureUtils.appid
						+ "&appkey=" + ConfigureUtils.appkey;
			}
		} else {
			url = url + "?appid=" + ConfigureUtils.appid
					+ "&appkey=" + ConfigureUtils.appkey;
		}
		StringBuilder urlsb = new StringBuilder(url);
		Set<Map.Entry<String, String>> set = map.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		// Each map entry is added as "&key=value" in HashMap iteration order, with the values
		// appended as they are.
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			urlsb.append("&").append(entry.getKey()).append("=")
					.append(entry.getValue());
		}
		fh.get(urlsb.toString(),new AjaxCallBack<String>() {
					public void onSuccess(String t, String url) {
						if (mDialog != null) {
							mDialog.cancel();
							mDialog = null;
						}
						
						String tel = "";
						try {
							JSONArray  jsonArray= new JSONArray(t);
						    // Expects an array whose first object holds a "data" object with
						    // "spreadcode"; any missing level leaves tel empty.
						    tel = JsonUtil.parseJsonBykey(jsonArray.getJSONObject(0).getJSONObject("data"),"spreadcode");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A user who already has a code sees it read-only; without one, the OK
						// button becomes the way to enter a code.
						if (!TextUtils.isEmpty(tel)) {
							userTel.setText("您的推广码是："+tel);
							userTel.setEnabled(false);
						}else {
							okBtn.setVisibility(View.VISIBLE);
						}
						
					};
					public void onFailure(Throwable t,
							String strMsg, String url) {
						if (mDialog != null) {
							mDialog.cancel();
							mDialog = null;
						}
						showToast("获取失败");
						
					};
				});
	}

	/**
	 * 设置邀请码
	 * 
	 */
	private void sendInvitePersonAction() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		// user input goes into the query string, so it is encoded
		map.put("spreadcode", Uri.encode(content));
		map.put("device_token",Util.getDeviceToken(mContext));
		map.put("_member_id", Variable.SETTING_USER_ID);
		String url = ConfigureUtils.inviterUserUpdateUrl;
		// Same separator choice as in getInvitePersionAction, applied to the update URL.
		if (url.contains("?")) {
			if (url.substring(url.length() - 1).equals("?")) {
				url = url + "appid=" + ConfigureUtils.appid
						+ "&appkey=" + ConfigureUtils.appkey;
			}else {
				url = url + "&appid=" + ConfigureUtils.appid
						+ "&appkey=" + ConfigureUtils.appkey;
			}
		} else {
			url = url + "?appid=" + ConfigureUtils.appid
					+ "&appkey=" + ConfigureUtils.appkey;
		}
		StringBuilder urlsb = new StringBuilder(url);
		Set<Map.Entry<String, String>> set = map.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			urlsb.append("&").append(entry.getKey()).append("=")
					.append(entry.getValue());
		}
		fh.get(urlsb.toString(),new AjaxCallBack<String>() {
					public void onSuccess(String t, String url) {
						super.onSuccess(t, url);
						// When the helper rejects the response, the button is re-enabled and the
						// screen stays open so the user can retry.
						boolean isVaild = ValidateHelper.isHogeValidData(mContext, t);
						try {
							JSONObject obj;
							if (isVaild) {
								obj = new JSONObject(t);
							} else {
								okBtn.setClickable(true);
								return;
							}
							 // A server-provided "copywriting" text replaces the default success
							 // message when present.
							 String msg = JsonUtil.parseJsonBykey(obj, "copywriting");
							if (!TextUtils.isEmpty(msg)) {
								showToast(msg);
							}else {
								showToast("设置成功");
							}
							// The screen closes only once the response has parsed, using the
							// slide-out animation.
							finish();
							overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left,
									com.dingdone.lib.R.anim.slide_out_right);
							
						} catch (JSONException e) {
							// A parse failure keeps the screen open and lets the user press OK
							// again.
							okBtn.setClickable(true);
							e.printStackTrace();
						}
						
						};
					public void onFailure(Throwable t,
							String strMsg, String url) {
						super.onFailure(t, strMsg, url);
						// A network failure closes the screen instead of re-enabling the button.
						showToast("设置失败");
						finish();
						overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left,
								com.dingdone.lib.R.anim.slide_out_right);
						
					};
				});
	}

}
