/*
 * One screen serves both sign-up and password reset by mobile number, chosen by the boolean
 * "isForget" intent extra. That flag sets the title, the hints and which handlers the two
 * clickable views call. Send-code handlers GET a verification-code request. Submit handlers check
 * the input, then POST the password to a module URL that carries the mobile and code as query
 * parameters. A successful registration stores the returned user in the global Variable fields,
 * the local database and preferences, while a successful reset clears them; every request opens
 * the shared mDialog, and every callback closes it through dismissDialog.
 */
package com.zenbefen.android.main.user.e;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.LoginActivity2;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.CheckUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class RegisterActivity extends BaseSimpleActivity{
	/**
	 * Shared progress dialog for all four requests; it stays null until the first request starts.
	 */
	private ProgressDialog mDialog;
	@InjectByName
	private EditText register_mobile_et;
	@InjectByName
	private EditText register_pwd_et;
	@InjectByName
	private EditText register_verify_et;
	@InjectByName
	private Button register_btn;
	@InjectByName
	private CheckBox register_dingyue;
	@InjectByName
	private TextView register_send_verify;
	/**
	 * Set once in onCreate, defaulting to false (registration); setListener and both click
	 * listeners branch on it.
	 */
	private boolean isForget;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e_register);
		LoginActivity.activities.add(this);
		LoginActivity2.activities.add(this);

		isForget = getIntent().getBooleanExtra("isForget", false);
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		if(isForget){
			actionBar.setTitle("忘记密码");
		}else{
			actionBar.setTitle("注册");
		}
		// Fills the @InjectByName view fields, so it must run after setContentView and before
		// setListener, which dereferences them.
		Injection.init(this);
		setListener();
	}
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		// Every menu click closes the screen whatever mid is; the only action view set here is the
		// back icon.
		finish();
	}

	private void setListener(){
		register_btn.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
		register_send_verify.setTextColor(ConfigureUtils.colorScheme_main);
		// Reset mode hides the subscription checkbox and relabels the fields; registration mode
		// keeps the layout's own texts.
		if(isForget){
			register_dingyue.setVisibility(View.GONE);
			register_btn.setText("重置密码");
			register_pwd_et.setHint("请输入新密码");
			register_mobile_et.setHint("请填写已绑定手机号");
		}
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isForget){
					onResetAction();
				}else{
					onRegisterAction();
				}
			}
		});

		register_send_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isForget){
					sendCodeResetAction();
				}else{
					sendCodeAction();
				}
			}
		});
	}

	/**
	 * The null check matters because a callback can only close a dialog that was actually opened;
	 * cancel and dismiss both run on it.
	 */
	private void dismissDialog(){
		if(mDialog != null){
			mDialog.cancel();
			mDialog.dismiss();
		}
	}

	private void onResetAction(){
		String mobile = register_mobile_et.getText().toString();
		String pwd = register_pwd_et.getText().toString();
		String verifyCode = register_verify_et.getText().toString();
		Util.hideSoftInput(register_mobile_et);
		// judgeInput already showed a toast when it returns false, so nothing else is done then.
		if(judgeInput(mobile,pwd)){
			if(TextUtils.isEmpty(verifyCode)){
				showToast("请输入验证码");
				return;
			}
			try {
				Util.enCodeUtf8("手机");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Drops any earlier dialog before opening a new one, so mDialog refers to the visible
			// one.
			if(mDialog != null){
				mDialog.dismiss();
				mDialog = null;
			}
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在重置密码...", false,true, null);
			String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_mobile_rebind_retrieve", "");
			// Mobile and code go URL-encoded in the query string, while the password travels in
			// the POST body through AjaxParams.
			url = url + "&member_name=" + encodeParam(mobile) + "&mobile_verifycode=" + encodeParam(verifyCode) ;
			AjaxParams params = new AjaxParams();
			params.put("password", pwd);
			fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String l) {
					dismissDialog();
					try {
						// When this check fails nothing further happens here; the dialog is
						// already closed.
						if (ValidateHelper.isHogeValidData(mActivity, t)) {
							showToast("重置密码成功");
							// After a reset the session globals are blanked and every stored
							// UserBean row is deleted, so the user is no longer signed in.
							Variable.SETTING_USER_ID = "";
							Variable.SETTING_USER_NAME = "";
							Variable.SETTING_USER_TOKEN = "";
							Variable.IS_EXIST_PASSWORD = "";
							Variable.SETTING_USER_MOBILE = "";
							fdb.deleteByWhere(UserBean.class, null);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String s) {
					dismissDialog();
					// The failure toast tells "no connectivity" apart from a request that failed
					// while connected.
					if (!Util.isConnected()) {
						showToast(R.string.no_connection);
					} else {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}




	private void onRegisterAction(){
		String mobile = register_mobile_et.getText().toString();
		String pwd = register_pwd_et.getText().toString();
		String verifyCode = register_verify_et.getText().toString();
		Util.hideSoftInput(register_mobile_et);
		if(judgeInput(mobile,pwd)){
			if(TextUtils.isEmpty(verifyCode)){
				showToast("请输入验证码");
				return;
			}
			register_dingyue.isChecked();
			// The account type is fixed; if UTF-8 encoding of the label throws, typeName stays
			// empty.
			String type = "shouji";
			String typeName = "";
			try {
				typeName = Util.enCodeUtf8("手机");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if(mDialog != null){
				mDialog.dismiss();
				mDialog = null;
			}
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在注册...", false,true, null);
			String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_register", "");
			// Avatar and signature are sent as empty values.
			url = url + "&member_name=" + encodeParam(mobile) + "&type=" + type + "&type_name=" + typeName + "&mobile_verifycode=" + encodeParam(verifyCode) + "&avatar=" + "" + "&signature=" + "";
			AjaxParams params = new AjaxParams();
			params.put("password", pwd);
			fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String l) {
					dismissDialog();
					try {
						if (ValidateHelper.isHogeValidData(mActivity, t)) {
							// Takes the first parsed element as the new user; a parse error, bad
							// cast or empty list is caught below and only printed, leaving the
							// screen open.
							UserBean userBean1 = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
							Variable.SETTING_USER_ID = userBean1.getMember_id();
							Variable.SETTING_USER_NAME = userBean1.getMember_name();
							Variable.SETTING_USER_TOKEN = userBean1.getAccess_token();
							// Marked as having a password because the account was just created
							// with one.
							Variable.IS_EXIST_PASSWORD = "1";
							Variable.SETTING_USER_MOBILE = userBean1.getMobile();
							// Replaces any stored user with the new one before saving the member
							// name to preferences.
							fdb.deleteByWhere(UserBean.class, null);
							fdb.save(userBean1);
							mSharedPreferenceService.put("member_name", userBean1.getMember_name());
							// A registered login callback takes over navigation; otherwise the
							// screen closes and the main tab switches to the "shopUserList" module
							// with a slide animation.
							if(Variable.LOGIIN_CALLBACK != null){
								Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
							}else{
								finish();
								ModuleData date = new ModuleData();
								date.setUi("shopUserList");
								MainTabActivity.tabFragment.switchModual(date);
								RegisterActivity.this.overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String s) {
					dismissDialog();
					if (!Util.isConnected()) {
						showToast(R.string.no_connection);
					} else {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	/**
	 * URL-encodes a value as UTF-8, for example "a b+c" becomes "a+b%2Bc"; if the charset is
	 * refused the raw value is returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Phone is checked first, so only one toast appears; password length must be 6 to 14
	 * inclusive, so 5 characters fail and 14 pass.
	 */
	private boolean judgeInput(String mobile,String pwd){
		if(!CheckUtil.checkPHONE(mobile)){
			showToast("请输入正确的手机号");
		}else if(TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 14){
			showToast("请输入6-14的密码");
		}else{
			return true;
		}
		return false;
	}

	private void sendCodeResetAction(){
		String mobile = register_mobile_et.getText().toString();
		if(!CheckUtil.checkPHONE(mobile)){
			showToast("请输入正确的手机号");
		}else {
			// Same flow as sendCodeAction, but against the m_sendcode_retrieve endpoint.
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在获取验证码...", false,true, null);
			String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_sendcode_retrieve", "")  + "&mobile=" + mobile;
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String l) {
					dismissDialog();
					// An empty response just closes the dialog with no message.
					if (!Util.isEmpty(t)) {
						try {
							// A reply counts as an error only if both key names appear in its
							// text. Code "0x0072" gets a fixed message; any other code shows the
							// server's ErrorText and closes the screen, unless that text is empty.
							// Replies without both keys show the sent toast.
							if (t.contains("ErrorCode") && t.contains("ErrorText")) {
								JSONObject mobileObj = new JSONObject(t);
								String errorCode = JsonUtil.parseJsonBykey(mobileObj, "ErrorCode");
								if ("0x0072".equals(errorCode)) {
									showToast("该号码异常，请使用其他渠道注册登录");
									finish();
								} else {
									String errorText = JsonUtil.parseJsonBykey(mobileObj, "ErrorText");
									if (!Util.isEmpty(errorText)) {
										showToast(errorText);
										finish();
									}
								}
							} else {
								showToast("发送成功");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				@Override
				public void onFailure(Throwable t, String s) {
					dismissDialog();
					if (!Util.isConnected()) {
						showToast(R.string.no_connection);
					} else {
						showToast(R.string.error_connection);
					}
				}

			});
		}
	}
	
	
	/**
	 * Requests a registration code from m_sendcode once the mobile passes checkPHONE; the mobile
	 * is appended to the query string as typed.
	 */
	private void sendCodeAction(){
		String mobile = register_mobile_et.getText().toString();
		if(!CheckUtil.checkPHONE(mobile)){
			showToast("请输入正确的手机号");
		}else {
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在获取验证码...", false,true, null);
			String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_sendcode", "")  + "&mobile=" + mobile;
			fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String l) {
				dismissDialog();
				if (!Util.isEmpty(t)) {
					try {
						// Error handling matches sendCodeResetAction: both keys must appear,
						// "0x0072" gets the fixed message, and other errors show ErrorText and
						// close the screen.
						if (t.contains("ErrorCode") && t.contains("ErrorText")) {
							JSONObject mobileObj = new JSONObject(t);
							String errorCode = JsonUtil.parseJsonBykey(mobileObj, "ErrorCode");
							if ("0x0072".equals(errorCode)) {
								showToast("该号码异常，请使用其他渠道注册登录");
								finish();
							} else {
								String errorText = JsonUtil.parseJsonBykey(mobileObj, "ErrorText");
								if (!Util.isEmpty(errorText)) {
									showToast(errorText);
									finish();
								}
							}
						} else {
							showToast("发送成功");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(Throwable t, String s) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}

			});
		}
	}

}
