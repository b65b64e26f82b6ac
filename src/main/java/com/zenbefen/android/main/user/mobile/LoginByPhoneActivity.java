/*
 * Logs a user in with a phone number passed from an earlier screen and a typed password, then
 * fetches the member profile and stores it as the current session. A click on the login button
 * checks connectivity and a non-empty password, shows a progress dialog and calls action. When the
 * server accepts the login, action hands the returned access token to getUserInfo, which requests
 * the full profile. getUserInfo then fills the shared Variable statics, replaces the stored
 * UserBean rows, and either runs the global login callback or closes the login screens. After two
 * rejected logins a forgot-password entry appears.
 */
package com.zenbefen.android.main.user.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

import net.tsz.afinal.http.AjaxCallBack;

public class LoginByPhoneActivity extends BaseSimpleActivity {
	private EditText mPwdEt;
	private Button mLoginEt;
	private LinearLayout mForgetLayout;
	private String tel = "";
	private UserBean bean;
	private ProgressDialog mDialog;
	/**
	 * Counts rejected login replies for this screen instance and is never reset, so from the
	 * second failure on the forgot-password layout stays visible.
	 */
	private int errorNum = 0;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.user_login_tel);
		actionBar.setTitle("手机号登录");
		actionBar.setActionView(R.drawable.back_selector);// 设置左侧icon
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		// Registering in both static lists lets clearLoginActivities and goBack2CheckPhone close
		// this screen once login completes.
		CheckPhoneActivity.activityList.add(this);
		LoginActivity.activities.add(this);
		tel = getIntent().getStringExtra("tel");
		// If the intent carries no "telBean", bean stays null and action sends no request.
		bean = (UserBean) getIntent().getSerializableExtra("telBean");
		initView();
		setListener();
	}

	private void initView() {
		mPwdEt = (EditText) findViewById(R.id.login_tel_pwd_et);
		mLoginEt = (Button) findViewById(R.id.login_tel_login_btn);
		mLoginEt.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
		mForgetLayout = (LinearLayout) findViewById(R.id.login_tel_forgte_layout);
	}

	private void setListener() {
		mLoginEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftInput(mLoginEt);
				String pwd = mPwdEt.getText().toString().trim();
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else if (TextUtils.isEmpty(pwd)) {
					showToast("请输入密码");
				} else {
					// Only the two callbacks of the request in action cancel this dialog.
					mDialog = MMAlert.showProgressDlg(mContext, null, "正在登录...", false, true, null);
					try {
						action(pwd);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		mForgetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftInput(mForgetLayout);
				Intent intent = new Intent(mContext, ConfirmTelAcvity.class);
				intent.putExtra("tel", tel);
				// flag=true is the same extra SettingPasswordActivity reads to choose reset or
				// bind instead of registration.
				intent.putExtra("flag", true);
				startActivity(intent);
			}
		});
	}

	/**
	 * Profile lookup with the token from a successful login; a failed request only shows a toast,
	 * and no session is stored.
	 */
	private void getUserInfo(final String access_token) {
		String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_member", "");
		url += "&access_token=" + access_token;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strUrl) {
				try {
					// Only the first parsed entry is used; an empty list makes get(0) throw, the
					// catch prints it, and nothing is saved.
					UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
					if (bean != null) {
						Variable.SETTING_USER_NAME = bean.getMember_name();
						bean.setAccess_token(access_token);
						Variable.SETTING_USER_TOKEN = access_token;
						Variable.SETTING_USER_ID = bean.getMember_id();
						Variable.SETTING_USER_MOBILE = bean.getMobile();
						Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
						// Deleting every UserBean row before the save keeps at most one stored
						// user.
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(bean);
						// A registered login callback takes over navigation; otherwise all login
						// and check-phone screens are closed with a slide-back animation.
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

	private void action(final String pwd) throws Exception {
		if (bean != null) {
			String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_login", "");
			String encTel = Util.enCodeUtf8(tel);
			// The phone number fills member_name, platform_id and nick_name; avatar_url is sent
			// empty, and bean supplies type through getMark and type_name through getName.
			url += "&member_name=" + encTel + "&type=" + bean.getMark() + "&platform_id=" + encTel + "&nick_name=" + encTel + "&avatar_url=" + "&type_name=" + Util.enCodeUtf8(bean.getName()) + "&password="
					+ Util.enCodeUtf8(pwd) + "&device_token=" + Util.enCodeUtf8(Util.getDeviceToken(mContext));
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t, String strUrl) {
					if (mDialog != null) {
						mDialog.cancel();
					}
					// Every reply that isHogeValidData rejects counts as one wrong attempt, e.g.
					// the first failure gives errorNum 1 and the second gives 2, which shows the
					// layout.
					if (!ValidateHelper.isHogeValidData(mActivity, t)) {
						errorNum++;
						if (errorNum >= 2) {// 错误两次，显示忘记密码入口
							mForgetLayout.setVisibility(View.VISIBLE);
						}
					} else {
						try {
							UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
							// The login reply is used only for its access token; the session data
							// comes from the second request in getUserInfo.
							getUserInfo(bean.getAccess_token());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				public void onFailure(Throwable t, String strMsg) {
					if (mDialog != null) {
						mDialog.cancel();
					}
					if (!Util.isConnected()) {
						showToast(R.string.no_connection);
					} else {
						showToast(R.string.error_connection);
					}
				};
			});
		}
	}

}
