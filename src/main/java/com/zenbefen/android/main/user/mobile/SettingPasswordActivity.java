/*
 * Takes a password typed twice after phone verification and then registers a new account, resets a
 * password, or binds a phone, depending on two intent flags. The button checks connectivity, that
 * both fields are filled and that they match. It then opens the shared progress dialog and picks a
 * path: onRegistAction when flag is false, onBindMobileAction when flag and isToBind are both
 * true, and onResetAction otherwise. Reset chains into onLoginAction and then getUserInfo.
 * Register saves the user from its own reply, while bind only reports the result. Every success
 * path ends by closing the login and check-phone screens or by running the global login callback.
 */
package com.zenbefen.android.main.user.mobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SettingPasswordActivity extends BaseSimpleActivity {
	private EditText mPwdEt;
	private EditText mRePwdEt;
	private Button mLoginBtn;
	private TextView mText;
	private String tel = "";
	private String code = "";
	/**
	 * false selects registration and shows mText; true hides mText and leads to reset or bind.
	 */
	private boolean flag = false;
	/**
	 * Only read when flag is true.
	 */
	private boolean isToBind = false;// 是否要绑定手机

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle("设置密码");
		actionBar.setActionView(R.drawable.back_selector);// 设置左侧icon
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		CheckPhoneActivity.activityList.add(this);
		setContentView(R.layout.user_update_pwd);
		tel = getIntent().getStringExtra("tel");
		code = getIntent().getStringExtra("code");
		flag = getIntent().getBooleanExtra("flag", false);
		isToBind = getIntent().getBooleanExtra("isToBind", false);
		initView();
	}

	private void initView() {
		mPwdEt = (EditText) findViewById(R.id.set_pwd_et);
		mRePwdEt = (EditText) findViewById(R.id.set_pwd_again_et);
		mLoginBtn = (Button) findViewById(R.id.set_pwd_login_btn);
		mLoginBtn.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
		mText = (TextView) findViewById(R.id.set_pwd_text);
		if (flag) {
			mText.setVisibility(View.GONE);
		} else {
			mText.setVisibility(View.VISIBLE);
		}
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftInput(mLoginBtn);
				String pwd = mPwdEt.getText().toString().trim();
				String repwd = mRePwdEt.getText().toString().trim();
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repwd)) {
					showToast("密码输入不能为空");
				} else if (!pwd.equals(repwd)) {
					showToast("两次密码输入不一致，请重新输入");
					// Both fields are cleared on a mismatch, so the user retypes the password
					// twice.
					mPwdEt.setText("");
					mRePwdEt.setText("");
				} else {
					// Each request path reuses this dialog, and dismissDialog closes it when the
					// path ends.
					mDialog = MMAlert.showProgressDlg(mContext, null, "正在登录...", false, true, null);
					// Example: flag=true with isToBind=false runs onResetAction; flag=false runs
					// onRegistAction whatever isToBind holds.
					if (flag) {
						if (isToBind) {
							onBindMobileAction(pwd);
						} else {
							onResetAction(pwd);
						}
					} else {
						onRegistAction(pwd);
					}
				}
			}

		});
	}

	/**
	 * Shared by the click handler and all request callbacks; dismissDialog never clears the
	 * reference.
	 */
	private ProgressDialog mDialog;

	private void onBindMobileAction(String pwd) {
		// Reached only from the click handler, which has already assigned mDialog.
		if (mDialog == null) {
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在设置密码...", false, true, null);
		}
		String url = "";
		try {
			url = ConfigureUtils.getModuleDataUrl("userInfo", "m_bind", "");
			// Binding sends the access token of the session already held in Variable; code and tel
			// go into the query as they are, and only the password and type_name are UTF-8
			// encoded.
			url += "&access_token=" + Variable.SETTING_USER_TOKEN + "&mobile_verifycode=" + code + "&type=" + "shouji" + "&platform_id=" + tel + "&nick_name=" + tel + "&password=" + Util.enCodeUtf8(pwd)
					+ "&avatar_url=" + "&type_name=" + Util.enCodeUtf8("手机");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String strUrl) {
				dismissDialog();
				// A successful bind stores no new user data; it only closes the login and
				// check-phone screens.
				if (ValidateHelper.isHogeValidData(mActivity, t)) {
					showToast("设置成功");
					LoginActivity.clearLoginActivities();
					CheckPhoneActivity.goBack2CheckPhone();
					overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
				} else {
					showToast("设置失败");
				};
			}

			public void onFailure(Throwable t, String strMsg) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			};
		});
	}

	private void onResetAction(final String pwd) {
		String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_reset_password", "");
		// The phone number and verification code travel in the query, while the password goes in
		// the POST body.
		url += "&member_name=" + tel + "&verifycode=" + code;
		AjaxParams params = new AjaxParams();
		params.put("password", pwd);
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strUrl) {
				// On success the dialog is left open for onLoginAction, whose callbacks dismiss
				// it; a rejected reply just closes it.
				if (ValidateHelper.isHogeValidData(mActivity, t)) {
					onLoginAction(pwd);
				} else {
					dismissDialog();
				};
			}

			public void onFailure(Throwable t, String strMsg) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			};
		});
	}

	/**
	 * Same profile step as in the phone-login screen: it fills the Variable statics from the reply
	 * and replaces the stored UserBean rows, followed by the callback or the screen close.
	 */
	private void getUserInfo(final String access_token) {
		String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_member", "");
		url += "&access_token=" + access_token;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strUrl) {
				try {
					// An empty list makes get(0) throw; the catch prints it and no session is
					// stored.
					UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
					if (bean != null) {
						Variable.SETTING_USER_NAME = bean.getMember_name();
						bean.setAccess_token(access_token);
						Variable.SETTING_USER_TOKEN = access_token;
						Variable.SETTING_USER_ID = bean.getMember_id();
						Variable.SETTING_USER_MOBILE = bean.getMobile();
						Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(bean);
						if (Variable.LOGIIN_CALLBACK != null) {
							Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
						} else {
							LoginActivity.clearLoginActivities();
							CheckPhoneActivity.goBack2CheckPhone();
							overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable t, String strMsg) {
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			};
		});
	}

	/**
	 * Logs in with the just-reset password so the user ends signed in. The URL comes from
	 * Util.getUrl with a parameter map rather than getModuleDataUrl, and type_name is encoded
	 * before it goes into the map.
	 */
	private void onLoginAction(final String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("member_name", tel);
			map.put("type", "shouji");
			map.put("type_name", Util.enCodeUtf8("手机"));
			map.put("mobile_verifycode", code);
			map.put("avatar_url", "");
			map.put("platform_id", tel);
			map.put("nick_name", tel);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Util.getUrl("m_login.php", map);
		AjaxParams params = new AjaxParams();
		params.put("password", pwd);
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String strUrl) {
				dismissDialog();
				if (ValidateHelper.isHogeValidData(mActivity, t)) {
					try {
						UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
						// Only the access token is taken from the login reply; getUserInfo fetches
						// the profile that is stored.
						getUserInfo(bean.getAccess_token());
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

			}

			public void onFailure(Throwable t, String strMsg) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			};
		});
	}

	/**
	 * Both cancel and dismiss are called on the same dialog; the null check covers calls made
	 * before any dialog was shown.
	 */
	private void dismissDialog() {
		if (mDialog != null) {
			mDialog.cancel();
			mDialog.dismiss();
		}
	}

	/**
	 * Registration sends the phone number as member_name along with the verification code and
	 * empty avatar and signature fields, and posts the password separately.
	 */
	private void onRegistAction(String pwd) {
		String typeName = "";
		try {
			typeName = Util.enCodeUtf8("手机");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_register", "");
		url += "&member_name=" + tel + "&type=" + "shouji" + "&type_name=" + typeName + "&mobile_verifycode=" + code + "&avatar=" + "&signature=";
		AjaxParams params = new AjaxParams();
		params.put("password", pwd);
		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strUrl) {
				dismissDialog();
				try {
					if (ValidateHelper.isHogeValidData(mActivity, t)) {
						UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
						// Unlike getUserInfo, this path takes id, name and token straight from the
						// register reply and leaves SETTING_USER_MOBILE unchanged.
						Variable.SETTING_USER_ID = bean.getMember_id();
						Variable.SETTING_USER_NAME = bean.getMember_name();
						Variable.SETTING_USER_TOKEN = bean.getAccess_token();
						// Set to "1" directly because the user has just chosen a password, rather
						// than being read from the reply.
						Variable.IS_EXIST_PASSWORD = "1";
						// Clearing the table first keeps a single stored UserBean.
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(bean);
						if (Variable.LOGIIN_CALLBACK != null) {
							Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
						} else {
							LoginActivity.clearLoginActivities();
							CheckPhoneActivity.goBack2CheckPhone();
							overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable t, String strMsg) {
				dismissDialog();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			};
		});
	}

	/**
	 * 设置返回事件
	 * 
	 */
	public void goBack() {
		// Returns to the check-phone screen with the same slide-back animation the success paths
		// use.
		CheckPhoneActivity.goBack2CheckPhone();
		overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
	}
}
