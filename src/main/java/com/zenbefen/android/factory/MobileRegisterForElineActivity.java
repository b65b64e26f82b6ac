/*
 * Runs one screen that either registers an account with a mobile number, resets a forgotten
 * password, or binds or rebinds a mobile to the current account; intent extras read in onCreate
 * pick the mode. Two click listeners drive it. The send-code button checks the number and asks the
 * server for a verification code; in bind mode it first checks that the number is not already
 * bound. The submit button validates number, password and code, then routes to reset, bind, rebind
 * or register. Each action builds a GET URL from ConfigureUtils with encoded parameters, keeps a
 * progress dialog in mDialog and sends through mDataRequestUtil, whose callbacks close that
 * dialog; successful register and reset rewrite the static session fields in Variable and the
 * stored UserBean rows.
 */
package com.zenbefen.android.factory;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.util.CheckUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileRegisterForElineActivity extends BaseSimpleActivity{

	/**
	 * Filled by Injection.init(this) in onCreate, so these views are null until that call returns.
	 */
	@InjectByName
	private EditText register_mobile_et,register_pwd_et,register_verify_et;
	@InjectByName
	private Button register_btn;
	@InjectByName
	private TextView register_send_verify;
	/**
	 * Shared by every action; the success and error callbacks close it through dismissDialog.
	 */
	private ProgressDialog mDialog;
	/**
	 * isForget selects the reset flow and the retrieve send-code endpoint; isFromBind selects the
	 * bind or rebind flow and the pre-send bind check.
	 */
	private boolean isForget, isFromBind;
	private String isForPwdId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e_register);
		// Adds this screen to the shared list in LoginActivity, the class whose
		// clearLoginActivities runs after a successful registration.
		LoginActivity.activities.add(this);
		isForget = getIntent().getBooleanExtra("isForget", false);
		isFromBind = getIntent().getBooleanExtra("isFromBind", false);
		isForPwdId = getIntent().getStringExtra("id");
		// An "id" extra of "1" forces forget mode even when the isForget extra is false; for
		// example id "1" with isForget false gives the reset title, labels and endpoints.
		if(TextUtils.equals("1", isForPwdId)){
			isForget = true;
		}
		if(isForget){
			actionBar.setTitle("忘记密码");
		}else {
			actionBar.setTitle("注册");
		}
		
		// Must run before setListener, because setListener reads the injected views.
		Injection.init(this);
		setListener();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		// Any menu click closes the screen once the base class has handled it.
		finish();
	}
	
	
	private void setListener() {
		// Button background and code-link text both take the template's main color, falling back
		// to white when the template has none.
		register_btn.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
		register_send_verify.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
		if(isForget){
			register_btn.setText("重置密码");
			register_pwd_et.setHint("请输入新密码");
			register_mobile_et.setHint("请填写已绑定手机号");
		}
		
		register_btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Util.hideSoftInput(register_mobile_et);
			String mobile = register_mobile_et.getText().toString();
			String pwd = register_pwd_et.getText().toString();
			String verifyCode = register_verify_et.getText().toString();
			// Checks run in order, phone format, then password length, then a non-empty code, so
			// only the first failure shows a toast. With valid input, forget mode resets; bind
			// mode binds when the account has no stored mobile and rebinds when it has one;
			// otherwise it registers.
			if(judgeInput(mobile, pwd)){
				if(TextUtils.isEmpty(verifyCode)){
					showToast("请输入验证码", 0);
				}else {
					if (isForget) {
						onResetAction(mobile, pwd, verifyCode);
					}else {
						if (isFromBind) {
							if(TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)){
								onBindMobileAction(mobile, pwd, verifyCode);
							}else{
								onReBindMobileAction(mobile, pwd, verifyCode);
							}
						}else {
							onRegisterAction(mobile, pwd, verifyCode);
						}
					}
				}
			}
		}
	});
	
	register_send_verify.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			 String tel = register_mobile_et.getText().toString();
			 if(TextUtils.isEmpty(tel)){
				 showToast("请输入手机号", 0);
			 }else if(!CheckUtil.checkPHONE(tel)){
				 showToast("手机号格式不正确", 0);
			 }else {
				// In bind mode the number goes through onCheckBindAction, which calls
				// sendCodeAction only when the server reports it unbound.
				if (isFromBind) {
					onCheckBindAction(tel);
				}else{
				sendCodeAction();
				}
			}
		}
	});
   }
	
	/**
	 * Returns "" for null and the UTF-8 form-encoded value otherwise, so "a b+c" becomes
	 * "a+b%2Bc"; if the encoding is rejected the raw value is returned.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * The null check lets any callback call this whether or not a dialog was ever created.
	 */
	private void dismissDialog(){
		if (mDialog != null) {
			mDialog.cancel();
			mDialog.dismiss();
		}
	}
	
	private void onResetAction(final String mobile, final String pwd, String verifyCode){
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = MMAlert.showProgressDlg(mContext, null, R.string.user_pwd_reseting, false, true, null);
		// The code is sent under both mobile_verifycode and verifycode.
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map,"userInfo/m_mobile_rebind_retrieve")
				+ "&member_name=" + encodeParam(mobile)
				+ "&password=" + encodeParam(pwd)
				+ "&mobile_verifycode=" + encodeParam(verifyCode)
				+ "&verifycode=" + encodeParam(verifyCode);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				dismissDialog();
				try {
					// On a valid reply every session field is blanked and all stored UserBean rows
					// are deleted, so the user must sign in again with the new password.
					if (ValidateHelper.isHogeValidData(mActivity, t)) {
						showToast("重置密码成功", 0);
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
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				dismissDialog();
				// Failures are split into no network versus a failed request by checking
				// connectivity when the error arrives.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection, 100);
				} else {
					showToast(R.string.error_connection, 100);
				}
			}
		});
		
	}
	
	private void onRegisterAction(final String mobile, final String pwd, String verifyCode){
		String typeName = "";
		try {
			// If encoding throws, type_name stays "" and the request still goes out.
			typeName = Util.enCodeUtf8("手机");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		dismissDialog();
		mDialog = MMAlert.showProgressDlg(mContext, null, R.string.user_registing, false, true, null);
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_register")
				+ "&member_name=" + encodeParam(mobile)
				+ "&password=" + encodeParam(pwd)
				+ "&type=" + "shouji"
				+ "&type_name=" + typeName
				+ "&mobile_verifycode=" + encodeParam(verifyCode)
				+ "&avatar=" + ""
				+ "&signature=" + "";
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				dismissDialog();
				try {
					if (ValidateHelper.isHogeValidData(mActivity, t)) {
						// Takes the first parsed entry as the new user; an empty list throws,
						// which the catch below only prints, leaving the screen open with the
						// dialog already closed.
						UserBean user = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
						Variable.SETTING_USER_ID = user.getMember_id();
						Variable.SETTING_USER_NAME = user.getNick_name();
						Variable.SETTING_USER_TOKEN = user.getAccess_token();
						// Marked "1" because registration always sets a password.
						Variable.IS_EXIST_PASSWORD = "1";
						Variable.SETTING_USER_MOBILE = user.getMobile();
						// Deleting before saving leaves this user as the only stored row.
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(user);
						mSharedPreferenceService.put("member_name", user.getNick_name());
						// A registered login callback takes over navigation; without one the
						// login-related screens are cleared instead.
						if (Variable.LOGIIN_CALLBACK != null) {
							Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
						} else {
							LoginActivity.clearLoginActivities();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection, 100);
				} else {
					showToast(R.string.error_connection, 100);
				}
			}
		});
	
	}
	
	/**
	 * Password length must be 6 to 14 inclusive: 5 characters fail, 14 pass, 15 fail.
	 */
	private boolean judgeInput(String mobile,String pwd){
		
		if (!CheckUtil.checkPHONE(mobile)) {
			showToast("请输入正确的手机号",0);
			return false;
		}else if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 14) {
			showToast("请输入6-14的密码", 0);
			return false;
		}
		return true;
	}
	
	private void onCheckBindAction(String tel) {
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_check_mobile_bind")
				+ "&tel=" + encodeParam(tel);
		mDialog = MMAlert.showProgressDlg(mContext, null, "正在检测手机是否绑定...", false, true, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				try {
					dismissDialog();
					// Expects a JSON array whose first object carries is_bind; a parse failure is
					// only printed and no code is sent.
					JSONArray array = new JSONArray(t);
					JSONObject obj = array.getJSONObject(0);
					String is_bind = JsonUtil.parseJsonBykey(obj, "is_bind");
					// a code is only sent when the number is not bound yet
					if (!TextUtils.equals("0", is_bind)) {
						if (isFromBind) {
							showToast("该手机号已被绑定", 100);
						}
					}else {
						sendCodeAction();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection, 100);
				} else {
					showToast(R.string.error_connection, 100);
				}
			}
		});
	}

	private void onReBindMobileAction(String mobile, String pwd, String verifyCode){
		// An existing dialog is reused rather than replaced.
		if(mDialog == null){
			mDialog = MMAlert.showProgressDlg(mContext, null, R.string.binding, false, true, null);
		}
		// The token and old mobile come from the current session in Variable; only the new mobile
		// comes from the form.
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_mobile_rebind")
				+ "&access_token=" + encodeParam(Variable.SETTING_USER_TOKEN)
				+ "&verifycode=" + encodeParam(verifyCode)
				+ "&old_mobile=" + encodeParam(Variable.SETTING_USER_MOBILE)
				+ "&new_mobile=" + encodeParam(mobile);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				dismissDialog();
				if (ValidateHelper.isHogeValidData(mActivity, t)) {
					showToast("绑定成功", 102);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection, 100);
				} else {
					showToast(R.string.error_connection, 100);
				}
			}
		});
	}
	
	private void onBindMobileAction(final String mobile, String pwd, String verifyCode){

		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		map.put("mobile_verifycode", verifyCode);
		map.put("type", "shouji");
		map.put("platform_id", mobile);
		map.put("nick_name", mobile);
		try {
			map.put("type_name", Util.enCodeUtf8("手机"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		map.put("avatar_url", "");
		if(mDialog == null){
			mDialog = MMAlert.showProgressDlg(mContext, null, R.string.binding, false, true, null);
		}
		// The mobile is sent as both platform_id and nick_name.
		String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_bind")
				+ "&access_token=" + encodeParam(Variable.SETTING_USER_TOKEN)
				+ "&verifycode=" + encodeParam(verifyCode)
				+ "&type=" + "shouji"
				+ "&platform_id=" + encodeParam(mobile)
				+ "&nick_name=" + encodeParam(mobile);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				dismissDialog();
				try {
					if (ValidateHelper.isHogeValidData(mActivity, t)) {
						showToast("绑定成功", 102);
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				} catch (Exception e) {
					// Unlike the other actions, a parsing exception here also shows a failure
					// toast.
					showToast("绑定失败",101);
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection, 100);
				} else {
					showToast(R.string.error_connection, 100);
				}
			}
		});
	
	}
	
	private void sendCodeAction(){
		// Reads the field again instead of taking the number checked by the listener, so the value
		// sent is whatever the field holds now.
		final String mobile = register_mobile_et.getText().toString();
		mDialog = MMAlert.showProgressDlg(mContext, null, R.string.user_validatecode_geting, false, true, null);
		String url;
		// Forget mode uses the retrieve endpoint, every other mode the plain send-code endpoint.
		if (isForget) {
			url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_sendcode_retrieve") + "&mobile=" + encodeParam(mobile);
		}else {
			url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_sendcode") + "&mobile=" + encodeParam(mobile); 
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				dismissDialog();
				// An empty reply only closes the dialog, with no message.
				if (!Util.isEmpty(t)) {
					try {
						// A reply containing both ErrorCode and ErrorText is an error: one
						// specific code shows a fixed message and closes the screen; otherwise a
						// non-empty ErrorText is shown and the screen closes; an empty ErrorText
						// leaves the screen open silently. Any other reply counts as sent.
						if(t.contains("ErrorCode") && t.contains("ErrorText")){
							JSONObject obj = new JSONObject(t);
							String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
							if("0x0072".equals(error)){
								showToast("该号码异常，请使用其他渠道注册登录", 100);
								finish();
							}else {
								String error1 = JsonUtil.parseJsonBykey(obj, "ErrorText");
								if(!Util.isEmpty(error1)){
									showToast(error1, 100);
									finish();
								}
							}
						}else {
							showToast("发送成功", 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection, 100);
				} else {
					showToast(R.string.error_connection, 100);
				}
			}
		});
	}
	
}
