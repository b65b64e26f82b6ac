/*
 * A login screen fragment that builds its form from a layout and prefills the stored member name.
 * The login button requires non-empty name and password fields, then hands both to the inherited
 * loginOfM2o, which leads to onLoginAction. onLoginAction posts the credentials or the platform
 * identity to the module's "m_login" URL. On success the returned user is copied into the static
 * Variable fields, stored as the only UserBean row and remembered in preferences; then either a
 * registered login callback runs or the tab fragment switches modules. Action bar and menu
 * handling depend on whether the host is an ELoginActivity and on the configured template name.
 */
package com.zenbefen.android.main.user.e;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.widget.uikit.MMAlert;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 登录Fragment
 */
public class LoginFragment extends LoginBaseFragment {

	private TextView mForgetPwd;
	private TextView mRegister;
	private Button mLoginBtn;

	private EditText mMobileEt, mPwdEt;
	private ProgressDialog mDialog;
	/**
	 * Read from the "module" fragment argument in onCreateView; the action bar, the menu handling
	 * and the post-login switch all dereference it.
	 */
	private ModuleData modualData;
	
	WeatherView weather;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// The layout is inflated with no parent, so the returned view carries no parent layout
		// params.
		LinearLayout mContentView = (LinearLayout) inflater.inflate(
				R.layout.e_login, null);
		mForgetPwd = (TextView) mContentView.findViewById(R.id.forget_btn);
		mRegister = (TextView) mContentView.findViewById(R.id.register_btn);
		mLoginBtn = (Button) mContentView.findViewById(R.id.login_btn);
		mMobileEt = (EditText) mContentView.findViewById(R.id.login_user_name);
		mPwdEt = (EditText) mContentView.findViewById(R.id.login_pwd);

		mLoginBtn.setBackgroundDrawable(ButtonColorUtil.getButtonColor());

		mForgetPwd.setTextColor(ConfigureUtils.colorScheme_main);
		mRegister.setTextColor(ConfigureUtils.colorScheme_main);

		mLoginLayout = (LinearLayout) mContentView
				.findViewById(R.id.login_layout);

		// Prefill the last logged-in member name
		if (!TextUtils.isEmpty(mSharedPreferenceService.get("member_name", ""))) {
			mMobileEt.setText(mSharedPreferenceService.get("member_name", ""));
		}
		
		initPlat();
		
		getPlatFromDB(ConfigureUtils.getModuleDataUrl("userInfo", "m_plant", ""));

		setListener();
		return mContentView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the module before delegating to the base class, so the field is set before any
		// later code uses it.
		modualData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// When hosted by ELoginActivity, every menu id simply closes the activity; otherwise only
		// id -2 is handled.
		if (getActivity() instanceof ELoginActivity) {
			getActivity().finish();
		} else {
			switch (mid) {
			case -2:
				// Under the tabbed main activity, a module listed under "more" goes home; any
				// other module opens the weather screen, but only when weather is both enabled and
				// available. Other main activities always go home.
				if (ConfigureUtils.getMainActivity().equals(
						MainTabActivity.class)) {
					if (ConfigureUtils.isMoreModule(modualData.getModule_id())) {
						((HomeEvent) getActivity()).toHome();
					} else {
						if (ConfigureUtils.showWeather
								&& ConfigureUtils.isHasWeather()) {
							getActivity().startActivity(
									new Intent(getActivity(),
											WeatherActivity.class));
						}
					}
				} else
					((HomeEvent) getActivity()).toHome();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void initActionBar() {
		// Standalone login activity: a back button, the global bar colour and a fixed login title.
		if (getActivity() instanceof ELoginActivity) {
			actionBar.setActionView(R.drawable.back_selector);

			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
			actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
			actionBar.setTitle("登录");

		} else {
			// Otherwise the left action view depends on the template; an unrecognised template
			// leaves it unset.
			if ("drawer".equals(ConfigureUtils.temp_name)) {
				actionBar
						.setActionView(R.drawable.navbar_icon_modules_selector);
			} else if ("magazine".equals(ConfigureUtils.temp_name)
					|| "aihangzhou".equals(ConfigureUtils.temp_name)) {
				actionBar.setActionView(R.drawable.back_selector);
			} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
				if (ConfigureUtils.isMoreModule(modualData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				}else{
					// A logo image that fills the bar height (-1) and is 35 dp scaled by the
					// navigation margin factor, with 5 dp vertical padding.
					ImageView img = new ImageView(mActivity);
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util
							.toDip(35) * ConfigureUtils.navigate_magin_percent,
							-1));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
				actionBar.setActionView(R.drawable.back_selector);
			}
			// "1" puts a 40 dp logo in the title slot; any other value shows the nav bar title, or
			// the module name when that title is empty.
			if (modualData.getShouldShowNavLogo().equals("1")) {
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						Util.toDip(40) * ConfigureUtils.navigate_magin_percent,
						Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			} else {
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(modualData.getNavBarTitle(),modualData.getName()));
			}
			
			// An empty module colour falls back to the global navigation bar colour.
			if (TextUtils.isEmpty(modualData.getNavBarBackground())) {
				actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
			}else{
				actionBar.setBackgroundColor(ConfigureUtils.parseColor(modualData.getNavBarBackground()));
			}
			actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

		}

	}

	private void setListener() {
		mForgetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent bindIntent = new Intent(mContext, RegisterActivity.class);
				// Opens the same registration screen, flagged for the forgotten-password flow.
				bindIntent.putExtra("isForget", true);
				mContext.startActivity(bindIntent);
			}
		});
		mRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext, RegisterActivity.class));
			}
		});
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name = mMobileEt.getText().toString();
				String pwd = mPwdEt.getText().toString();
				// The name is checked first, so when both fields are empty only the user name
				// prompt is shown.
				if (TextUtils.isEmpty(name)) {
					showToast("请输入用户名");
					return;
				}
				if (TextUtils.isEmpty(pwd)) {
					showToast("请输入密码");
					return;
				}

				// The keyboard is hidden before the login request starts.
				Util.hideSoftInput(mPwdEt);
				loginOfM2o(name, pwd);
			}
		});
	}

	@Override
	protected void onLoginAction(final String name, final String avatar,
			final UserBean bean, final String uid) {
		// The progress dialog stays up until one of the callbacks below dismisses it.
		mDialog = MMAlert.showProgressDlg(mContext, null,
				getString(R.string.logining), false, true, null);

		AjaxParams params = new AjaxParams();
		params.put("member_name", name);
		params.put("type", bean.getMark());
		// Any mark other than "m2o", including an empty one, is treated as a platform login. For
		// example, mark "weixin" sends platform_id, nick_name, avatar_url and type_name, while
		// mark "m2o" sends only member_name, type and password.
		if (TextUtils.isEmpty(bean.getMark())
				|| !"m2o".equals(bean.getMark())) {
			params.put("platform_id", uid);
			params.put("nick_name", name);
			params.put("avatar_url", avatar);
			params.put("type_name", bean.getName());
		} else {
			params.put("password", bean.getPassword());
		}
		String url = ConfigureUtils.getModuleDataUrl("userInfo",
				"m_login", "");
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// The dialog is closed before parsing, so it closes even when parsing throws.
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				try {
					if (ValidateHelper.isHogeValidData(mActivity, t)) {
						// Only the first entry of the parsed list is used as the logged-in user.
						UserBean user = (UserBean) BaseJsonUtil.getSettingList(t).get(0);

						// These static fields hold the session that other screens read.
						Variable.SETTING_USER_NAME = user.getMember_name();
						Variable.SETTING_USER_TOKEN = user.getAccess_token();
						Variable.SETTING_USER_ID = user.getMember_id();
						Variable.SETTING_USER_AVATAR = user.getAvatar();
						Variable.SETTING_USER_MOBILE = user.getMobile();
						Variable.SETTING_USER_TYPE = user.getType();
						Variable.IS_EXIST_PASSWORD = user.getIs_exist_password();
						
						// All stored UserBean rows are deleted before saving, so the table holds
						// just the current user.
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(user);
						mSharedPreferenceService.put(
								"member_name", user.getMember_name());

						// A registered login callback takes priority; without one, the host is
						// cast to MainTabActivity and its tab fragment switches to this fragment's
						// module.
						if (null!=Variable.LOGIIN_CALLBACK) {
							Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
						}else {
							ModuleData data=new ModuleData();
							data.setUi("shopUserList");
							((MainTabActivity) mContext).getTabFragment().switchModual(modualData);
						}
					} else {
						// When the response fails validation, the same module switch runs without
						// any session data being stored.
						ModuleData data=new ModuleData();
						data.setUi("shopUserList");
						((MainTabActivity) mContext).getTabFragment().switchModual(modualData);
					}
				} catch (Exception e) {
					// Any exception is printed and swallowed, so the dialog is already closed and
					// no other feedback is shown.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}

				// The failure toast is shown only when a connection exists.
				if (Util.isConnected()) {
					showToast(R.string.load_failure);
				}
			}
		});
	}
}
