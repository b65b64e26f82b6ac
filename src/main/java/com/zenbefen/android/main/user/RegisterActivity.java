/*
 * Registration screen: the submit button reads the name, email and password fields and checks them
 * locally in emptyJudge. If they pass, RegisterAction posts them to the register URL while a
 * progress dialog shows. On success the returned user is written into the global Variable fields
 * and the local database, then control goes to a registered login callback or back through the
 * login flow. A separate image toggle switches the password field between hidden and visible text.
 */
package com.zenbefen.android.main.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.CheckUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RegisterActivity extends BaseSimpleActivity implements View.OnClickListener {

	private EditText userNameEt, userEmailEt, passWordEt;
	private Context mContext;
	private Button submitBtn;

	private ImageView mPushImg = null;
	private ProgressDialog mDialog = null;
	private boolean isShowPwd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding itself to both login activity lists lets the login flow's cleanup in goBack
		// include this screen.
		LoginActivity.activities.add(this);
		LoginActivity2.activities.add(this);
		setContentView(R.layout.register_layout);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("注册");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		mContext = this;
		initView();
	}

	private void initView() {
		userNameEt = (EditText) findViewById(R.id.user_name_et);
		userEmailEt = (EditText) findViewById(R.id.user_email_et);
		passWordEt = (EditText) findViewById(R.id.user_pwd_et);
		submitBtn = (Button) findViewById(R.id.submit);
		submitBtn.setBackgroundDrawable(ButtonColorUtil.getButtonColor());
		mPushImg = (ImageView) findViewById(R.id.user_regist_on_off);
		submitBtn.setOnClickListener(this);
		mPushImg.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		LoginActivity.clearLoginActivities();
		overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_regist_on_off:
				if (isShowPwd) {
					mPushImg.setImageResource(R.drawable.show_off);
					passWordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Changing the input type can move the cursor, so it is put back at the end of
					// the text; empty text gives "0" and so position 0, while "abc" gives "3".
					passWordEt.setSelection(Integer.parseInt(TextUtils.isEmpty(passWordEt.getText().toString()) ? "0" : passWordEt.getText().toString().length() + ""));
					isShowPwd = false;
				} else {
					mPushImg.setImageResource(R.drawable.show_on);
					passWordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passWordEt.setSelection(Integer.parseInt(TextUtils.isEmpty(passWordEt.getText().toString()) ? "0" : passWordEt.getText().toString().length() + ""));
					isShowPwd = true;
				}
				break;
			case R.id.submit:
				RegisterAction();
				break;

			default:
				break;
		}
	}

	// 与服务端交互的注册方法
	private void RegisterAction() {
		// The keyboard is hidden first so it is gone even when the connection check below stops
		// the request.
		Util.hideSoftInput(submitBtn);

		if (!Util.isConnected()) {
			showToast(getString(R.string.no_connection));
			return;
		}
		String name = userNameEt.getText().toString();
		String email = userEmailEt.getText().toString();
		String pwd = passWordEt.getText().toString();

		// The password is passed as both the password and its confirmation.
		if (emptyJudge(name, pwd, pwd, email)) {

			mDialog = MMAlert.showProgressDlg(mContext, "", "正在注册...", false, true, null);
			mDialog.show();
			AjaxParams params = new AjaxParams();
			params.put("member_name", name);
			params.put("password", pwd);
			params.put("type", "m2o");
			params.put("email", email);
			String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_register", "");
			// Both callbacks dismiss the dialog shown above, so it closes whatever the server
			// answers.
			fh.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String list, String url) {
					Log.d("app_factory", "url = " + url);
					try {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						// Only data that ValidateHelper accepts is parsed; the first parsed
						// element is taken as the new user, and any exception in this block,
						// including from parsing or get(0), ends in the failure toast.
						if (ValidateHelper.isHogeValidData(mActivity, list, "注册失败")) {
							UserBean user = (UserBean) BaseJsonUtil.getSettingList(list).get(0);
							if (user != null) {
								Variable.SETTING_USER_ID = user.getMember_id();
								Variable.SETTING_USER_NAME = user.getMember_name();
								Variable.SETTING_USER_TOKEN = user.getAccess_token();
								Variable.IS_EXIST_PASSWORD = "1";
								// Stored UserBean rows are deleted with a null condition before
								// the new user is saved.
								fdb.deleteByWhere(UserBean.class, null);
								fdb.save(user);
								// A registered login callback takes over navigation; without one
								// the screen returns through goBack.
								if (Variable.LOGIIN_CALLBACK != null) {
									Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
								} else {
									goBack();
								}
							}
						}
					} catch (Exception e) {
						showToast("注册失败");
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					showToast("注册失败");
					// Dismiss errors are ignored here, since the failure toast has already been
					// shown.
					try {
						if (mDialog != null)
							mDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});

		}
	}

	// 为空判断与长度正则判断
	private boolean emptyJudge(String name, String pwd, String repwd, String email) {
		// Checks run in order and stop at the first failure, which shows its own toast; valid
		// stays false unless every check passes.
		boolean valid = false;
		if (TextUtils.isEmpty(name)) {
			showToast("请输入姓名");
		} else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repwd)) {
			showToast("请输入密码");
		} else if (TextUtils.isEmpty(email)) {
			showToast("请输入邮箱");
		} else {
			// 第二步 验证邮箱格式是否正确
			if (!(CheckUtil.checkEMAIL(email))) { // 校验邮箱格式
				showToast("邮箱格式不正确");
			} else {
				// 第三步 验证用户名长度，汉字计为两个字符
				int leng = 0;
				String chinese = "[\u4e00-\u9fa5]";
				// Each matching character adds 2 and any other adds 1: "ab" scores 2 and is
				// rejected, two matching characters score 4 and pass, and 15 plain letters score
				// 15 and fail.
				for (int i = 0, nameLength = name.length(); i < nameLength; i++) {
					String temp = name.substring(i, i + 1);
					if (temp.matches(chinese)) {
						leng += 2;
					} else {
						leng += 1;
					}
				}
				if (leng >= 4 && leng <= 14) {
					// 第四步 验证密码格式
					if (pwd.length() < 6 || pwd.length() > 20) {
						showToast("6-20位字符");
						passWordEt.setText("");
						passWordEt.setFocusable(true);
						passWordEt.setFocusableInTouchMode(true);
						passWordEt.requestFocus();
						valid = false;
					} else {
						// 第五步 判断密码是否与确认密码一致
						if (!pwd.equals(repwd)) {
							showToast("密码不一致");
							valid = false;
						} else {
							valid = true;
						}
					}

				} else {
					showToast("2-7个汉字或4-14个字符");
					valid = false;
				}

			}
		}
		return valid;

	}

}
