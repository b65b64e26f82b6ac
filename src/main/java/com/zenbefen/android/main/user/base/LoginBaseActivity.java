/*
 * Base activity for third-party and account-password login. initPlat creates the Sina, QQ and
 * WeChat SDK clients. getPlatFromDB reads a cached platform list and then refreshes it from the
 * network, and initLoginPlat turns each entry into a clickable row. A click starts that platform's
 * auth, fetches the user's name, avatar and id, and passes them to onLoginAction, which logs in
 * through m_login.php and stores the result. Subclasses must set mLoginLayout and mLoginLine and
 * call initPlat before any login click. onActivityResult relays SDK results, and the WeChat result
 * arrives through a broadcast.
 */
package com.zenbefen.android.main.user.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.bean.UserConfigBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.share.Authorize;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * Subclasses supply the layout and override handlerPlatCallBack; every login path here ends in
 * onLoginAction.
 */
public class LoginBaseActivity extends BaseActivity {
	
	// UI
	protected LinearLayout mLoginLayout;
	/**
	 * Hidden when the platform list is invalid or empty, so the divider does not show above
	 * missing rows.
	 */
	protected View mLoginLine;
	/**
	 * Progress dialog opened by the Sina and Tencent paths and closed in both onLoginAction
	 * callbacks; a non-null value also stops getUserInfoOfTencent from opening a second one.
	 */
	protected ProgressDialog mDialog;
	
	/**
	 * Marks compared by exact equality with UserBean.getMark() in initPlatItem to choose a row's
	 * look and click action.
	 */
	public final String _SHOUJI = "shouji";
	public final String _TENCENT = "tencent";
	public final String _SINA = "sina";
	public final String _QQ = "qq";
	public final String _WEIXIN = "weixin";
	public final String _BUSINISS = "businessVerify";
	// 新浪，腾讯，QQ
	protected WeiboAuth mWeibo;
	protected SsoHandler mSsoHandler;
	/**
	 * Filled by initPlatItem from the server list and later passed to onLoginAction, which sends
	 * the bean's mark and name; each stays null unless the list contained that mark.
	 */
	protected UserBean qqBean,telBean,businessBean,weixinBean;
	private UserBean sinaBean,tencentBean;
	private Oauth2AccessToken accessToken;
	/**
	 * Shared by loginOfTencent, the auth listener and onActivityResult, each of which overwrites
	 * it from storage or from a new token.
	 */
	private String openId;
	/**
	 * Last cached platform JSON, used only when the network request fails.
	 */
	private String platData = "";// 存储显示的第三方登录平台数据
	/**
	 * Marks the Authorize activity result so onActivityResult knows to re-read the stored Tencent
	 * token.
	 */
	private final int TENCENT_REQUEST_CODE = 2222;
	/**
	 * Created once in onStart and unregistered in onDestroy.
	 */
	private WXLoginReceiver receiver;
	/**
	 * Set by loginOfWeixin and cleared by the first broadcast, so each request exchanges one code
	 * and stray broadcasts are ignored.
	 */
	private boolean wxLoginPending;
	protected IWXAPI mWApi;
	
	// qq
	protected Tencent mQQTencent;
	private QQAuth mQQAuth;
	private UserInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initPlat and the login methods run, because they all build views, dialogs and
		// SDK objects from mContext.
		mContext = this;
	}

	protected void initView() {

	}

	// 准备第三方登录平台的配置
	protected void initPlat() {
		// The last argument is a single comma-separated list of requested Sina permissions.
		mWeibo = new WeiboAuth(this, Constants.SINA_SUNSUMER_KEY,
				Constants.SINA_REDIRECT_URL, "email,"
						+ "direct_messages_read," + "direct_messages_write,"
						+ "friendships_groups_read," + "friendships_groups_write,"
						+ "statuses_to_me_read,"
						+ "follow_app_official_microblog,"
						+ "invitation_write");
		// 创建QQ实例
		mQQTencent = Tencent.createInstance(Constants.TENCENT_ZONE_APP_ID, mContext);
		// Both objects use the same app id; mQQTencent runs the login and mQQAuth supplies the
		// token that loginOfQQ gives to UserInfo.
		mQQAuth = QQAuth.createInstance(Constants.TENCENT_ZONE_APP_ID, mContext);
		// 微信
		mWApi = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, false);
		// The app id is registered with the WeChat API before mWApi.sendReq is used in
		// loginOfWeixin.
		mWApi.registerApp(Constants.WEIXIN_APP_ID);
	}

	// 获取第三方登录平台 数据结构
	protected void getPlatFromDB(String url) {
		// The cached copy is only held in platData and not drawn now; it is drawn only if the
		// network request below fails.
		DBListBean listBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (listBean != null) {
			platData = listBean.getData();
		}
		// Always runs, so a successful response replaces the cache and builds the rows from fresh
		// data.
		getPlatFromNet(url);
	}

	protected void getPlatFromNet(String url) {
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String data, String url) {
				// Valid data is cached under the same url key that getPlatFromDB reads.
				if (ValidateHelper.isValidData(mActivity, data)) {
					Util.save(fdb, DBListBean.class, data, url);
					initLoginPlat(data);
				}else{
					// With invalid data the subclass is still notified, with null config.
					mLoginLine.setVisibility(View.GONE);
					handlerPlatCallBack(null);
				}
			}

			@Override
			public void onFailure(Throwable throwable, String strMsg) {
				// The toast appears only when offline, but the cached fallback is tried on any
				// failure. For example, offline with a valid cache, the user sees the toast and
				// the cached rows.
				if (!Util.isConnected()) {
					showToast(getString(R.string.no_connection));
				}
				if (ValidateHelper.isValidData(mActivity, platData)) {
					initLoginPlat(platData);
				}
			}
		});
	}

	// 根据第三方登录平台数据结构 加载界面
	protected void initLoginPlat(String data) {
		try {
			// The config list is parsed only when the raw text contains "config"; otherwise
			// configBeans stays null.
			ArrayList<UserBean> list = BaseJsonUtil.getSettingList(data);
			ArrayList<UserConfigBean> configBeans = null;
			if (!TextUtils.isEmpty(data) && data.contains("config")) {
				configBeans = BaseJsonUtil.getSettingConfigList(data);
			}
			// With no entries the layout is hidden if visible, and the method returns without
			// calling handlerPlatCallBack.
			if (list == null || list.size() == 0) {
				if (mLoginLayout != null && mLoginLayout.getVisibility() == View.VISIBLE) {
					mLoginLayout.setVisibility(View.GONE);
					mLoginLine.setVisibility(View.GONE);
				}
				return;
			}
			// Rows are added in the order the server lists them.
			for (int i = 0; i < list.size(); i++) {
				initPlatItem(list.get(i));
			}
			handlerPlatCallBack(configBeans);
		} catch (Exception e) {
			e.printStackTrace();
			handlerPlatCallBack(null);
		}
	}
	
	/**
	 * Empty hook called after the rows are built, with the parsed config list or null.
	 */
	protected void handlerPlatCallBack(ArrayList<UserConfigBean> configBeans){
		
	}
	
	private void initPlatItem(UserBean bean){
		// Inflated without a parent; the LinearLayout params are set after addView below.
		RelativeLayout platLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.login_plat_item, null);
		ImageView icon = (ImageView) platLayout.findViewById(R.id.login_plat_icon_img);
		TextView textView = (TextView) platLayout.findViewById(R.id.login_plat_text);
		
		//只处理支持的第三方平台
		if(bean.getMark().contains("sina") || bean.getMark().contains("tencent") || bean.getMark().contains("shouji") 
				|| bean.getMark().contains("qq")
				|| bean.getMark().contains("businessVerify")){
			if(_SHOUJI.equals(bean.getMark())){
				telBean = bean;
				platLayout.setBackgroundResource(R.drawable.login_item_shouji_selector);
				icon.setImageResource(R.drawable.user_icon_phone_2x);
				textView.setText(getString(R.string.login_shouji));
				platLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loginOfShouji();
					}
				});
			}
			else if(_SINA.equals(bean.getMark())){
				sinaBean = bean;
				platLayout.setBackgroundResource(R.drawable.login_item_sina_selector);
				icon.setImageResource(R.drawable.user_icon_weibo_2x);
				textView.setText(getString(R.string.login_sina));
				platLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loginOfSina();
					}
				});
			}
			else if(_TENCENT.equals(bean.getMark())){
				tencentBean = bean;
				platLayout.setBackgroundResource(R.drawable.login_item_tencent_selector);
				icon.setImageResource(R.drawable.user_icon_tencent_2x);
				textView.setText(getString(R.string.login_tencent));
				platLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loginOfTencent();
					}
				});
			}else if(_QQ.equals(bean.getMark())){
				qqBean = bean;
				platLayout.setBackgroundResource(R.drawable.login_item_qq_selector);
				icon.setImageResource(R.drawable.user_icon_qq_2x);
				textView.setText(getString(R.string.login_qq));
				platLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loginOfQQ();
					}
				});
			}else if(_WEIXIN.equals(bean.getMark())){
				weixinBean = bean;
				platLayout.setBackgroundResource(R.drawable.login_item_weixin_selector);
				icon.setImageResource(R.drawable.user_icon_weixin_2x);
				textView.setText(getString(R.string.login_weixin));
				platLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loginOfWeixin();
					}
				});
			}
			else if(_BUSINISS.equals(bean.getMark())){
				businessBean = bean;
				platLayout.setBackgroundResource(R.drawable.round_btn_select_bg_no_solid);
				// Falls back to a fixed label when the server sends no name.
				textView.setText(TextUtils.isEmpty(bean.getName()) ? "商家验证" : bean.getName());
				textView.setTextColor(ConfigureUtils.colorScheme_main);
				platLayout.setOnClickListener(new View.OnClickListener() {
					// The listener does nothing in this class.
					public void onClick(View view) {
					}
				});
			}
			// Rows are added only if the subclass set mLoginLayout. The 10-unit top margin is
			// scaled by Variable.DESITY, so a density of 2.0 gives 20 px.
			if(mLoginLayout != null){
				mLoginLayout.addView(platLayout);
				LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lpLayout.setMargins(0, (int)(10*Variable.DESITY), 0, 0);
				platLayout.setLayoutParams(lpLayout);
			}
		}
	}
	
	// 新浪登录
	protected void loginOfSina() {
		// A new handler is made for each click and kept in the field so onActivityResult can
		// forward the SSO result to it.
		mSsoHandler = new SsoHandler(this, mWeibo);
		mSsoHandler.authorize(new AuthDialogListener());
	}

	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onCancel() {
			showToast(getString(R.string.cancle_auth));
		}
		@Override
		public void onComplete(Bundle values) {
			// The dialog opens before the profile request and is closed later by onLoginAction.
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.logining), false, true,null);
			getUserInfoOfSina(accessToken.getToken(), accessToken.getUid());
		}
		@Override
		public void onWeiboException(WeiboException exception) {
			showToast(R.string.auth_failed);
		}
	}
	
	private void getUserInfoOfSina(final String token,final String uid) {

		// The request runs on a new thread. An empty response or an exception ends it without
		// calling onLoginAction.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					String url = "https://api.weibo.com/2/users/show.json?"
							+ "uid=" + uid + "&access_token=" + token;
					String data = Util.loadUrl(url);
					if (TextUtils.isEmpty(data))
						return;
					UserBean bean = BaseJsonUtil.getSettingBean(data);
					// The uid from the token is passed as the platform id, not one taken from the
					// profile.
					onLoginAction(bean.getSina_name(),bean.getSina_avatar_url(),sinaBean,uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 腾讯登录
	protected void loginOfTencent() {
		// Reads the values that onAuthPassed persisted under the same keys.
		String access_token = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "ACCESS_TOKEN");
		openId = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "OPEN_ID");
		String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "AUTHORIZETIME");
		String expiresTime = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "EXPIRES_IN");
		boolean isLogin = false;
		if (!TextUtils.isEmpty(access_token)) {
			AccountModel account = new AccountModel(access_token);
			WeiboAPI weiboApi = new WeiboAPI(account);
			// A stored token is reused only if the token, authorize time and expiry are all
			// present and not expired; otherwise full auth runs.
			if (!TextUtils.isEmpty(authorizeTimeStr)
					&& !TextUtils.isEmpty(expiresTime)
					&& !weiboApi.isAuthorizeExpired(mContext)) {
				isLogin = true;
			}
		}
		if (isLogin) {
			mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.logining), false, true,null);
			getUserInfoOfTencent(access_token, openId);
		} else {
			// The consumer key constant must be numeric, or Long.parseLong throws
			// NumberFormatException.
			auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY),
					Constants.TENCENT_APP_SECRET);
		}
	}

	private void auth(long appid, String app_secket) {
		AuthHelper.register(mContext, appid, app_secket, new OnAuthListener() {

			@Override
			public void onWeiboVersionMisMatch() {

				// Started without a request code, so onActivityResult does not re-read the token
				// after this screen.
				Intent i = new Intent(mContext, Authorize.class);
				startActivity(i);

			}

			@Override
			public void onWeiBoNotInstalled() {

                // Uses TENCENT_REQUEST_CODE so onActivityResult re-reads the stored token when the
                // screen returns.
                startActivityForResult(new Intent(mContext,
                        Authorize.class), TENCENT_REQUEST_CODE);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// Persists the token under the keys read by loginOfTencent and onActivityResult;
				// AUTHORIZETIME is stored in seconds (milliseconds / 1000).
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,
						"ACCESS_TOKEN", token.accessToken);
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,
						"EXPIRES_IN", String.valueOf(token.expiresIn));
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,
						"OPEN_ID", token.openID);
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,
						"CLIENT_ID", Constants.TENCENT_SUNSUMER_KEY);
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,
						"AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000l));
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext,
						"REFRESH_TOKEN", token.refreshToken);
				openId = token.openID;
				getUserInfoOfTencent(token.accessToken, token.openID);
			}

			@Override
			public void onAuthFail(int result, String err) {
				// On failure a previously stored token and open id are still tried; the failure
				// toast is shown either way.
				String access_token = com.tencent.weibo.sdk.android.api.util.Util
						.getSharePersistent(mContext, "ACCESS_TOKEN");
				openId = com.tencent.weibo.sdk.android.api.util.Util
						.getSharePersistent(mContext, "OPEN_ID");
				if (!TextUtils.isEmpty(access_token)
						&& !TextUtils.isEmpty(openId)) {
					getUserInfoOfTencent(access_token, openId);
				}
				showToast(R.string.auth_failed);
			}
		});
		// The listener is registered first so that it receives the auth outcome.
		AuthHelper.auth(mContext, "");
	}

	private void getUserInfoOfTencent(String token,String openid) {
		// An empty token ends here. A dialog is opened only if none exists, because the
		// onAuthPassed path arrives without one.
		if (TextUtils.isEmpty(token))
			return;
		if(mDialog == null){
			mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.logining), false, true,null);
		}
		String url = "http://open.t.qq.com/api/user/info?"
				+ "format=json" + "&oauth_consumer_key="
				+ Constants.TENCENT_SUNSUMER_KEY + "&access_token="
				+ token + "&openid=" + openid
				+ "&oauth_version=2.a&scope=all";
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String data, String url) {
				try {
					if (TextUtils.isEmpty(data))
						return;
					UserBean bean = BaseJsonUtil.getSettingBean(data);
					// "/100" is appended to the head URL, and the open id is taken from the
					// profile response.
					onLoginAction(bean.getTencent_nick(),bean.getTencent_head() + "/100",tencentBean,bean.getTencent_openid());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String strMsg) {
			}
		});

	}
	
	// 手机登录
	protected void loginOfShouji() {
		// Implicit intent whose action is the package name plus ".checkphone", with the phone
		// platform bean attached.
		Intent intent = new Intent(mContext.getPackageName()+".checkphone");
		intent.putExtra("telBean", telBean);
		startActivity(intent);
	}
	
	// QQ登录
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// The QQ response is cast to JSONObject and passed to doComplete, which loginOfQQ
			// overrides.
			JSONObject obj = (JSONObject) response;
			doComplete(obj);
		}
		protected void doComplete(JSONObject values) {
		}
		@Override
		public void onError(UiError e) {
			showToast(R.string.validation_failed);
		}
		@Override
		public void onCancel() {
			showToast(R.string.validation_cancel);
		}
	}
	
	protected void loginOfQQ(){
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				// The profile request uses mQQAuth's token, while the open id comes from the login
				// response.
				mInfo = new UserInfo(LoginBaseActivity.this, mQQAuth.getQQToken());
				final String openId = BaseJsonUtil.parseJsonBykey(values, "openid");
				mInfo.getUserInfo(new IUiListener() {
					@Override
					public void onError(UiError arg0) {
					}
					@Override
					public void onComplete(Object value) {
						JSONObject response = (JSONObject) value;
						String avatar = "";
						// The avatar is read from figureurl_qq_2 only when figureurl is present.
						// Login proceeds only if a nickname exists; otherwise nothing further
						// happens.
						if (response.has("figureurl")) {
							avatar = BaseJsonUtil.parseJsonBykey(response, "figureurl_qq_2");
						}
						if (response.has("nickname")) {
							String name = BaseJsonUtil.parseJsonBykey(response, "nickname");
							onLoginAction(name,avatar,qqBean,openId);
						}
					}
					@Override
					public void onCancel() {
					}
				});
			}
		};
		mQQTencent.login(this, "all", listener);
	}
	
	protected void loginOfM2o(String name,String pwd){
		// Both fields are required. The synthetic bean's mark "m2o" tells onLoginAction to send
		// the password.
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)){
			showToast(R.string.ucenter_name_empty);
		}else{
			UserBean bean = new UserBean();
			bean.setMark("m2o");
			bean.setPassword(pwd);
			onLoginAction(name,"",bean,"");
		}
	}
	
	protected void onLoginAction(final String name,final String avatar,final UserBean bean,String uid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("member_name", name);
		map.put("type", bean.getMark());
		// The "m2o" mark sends the password; every other mark sends the platform id, nickname,
		// avatar and platform name.
		if(!TextUtils.isEmpty(bean.getMark()) && "m2o".equals(bean.getMark())){
			map.put("password", bean.getPassword());
		}
		else{
			map.put("platform_id", uid);
			map.put("nick_name", name);
			map.put("avatar_url", avatar);
			map.put("type_name", bean.getName());
		}
		try {
			// The device token is UTF-8 encoded; an encoding error leaves it out of the request.
			map.put("device_token",
					Util.enCodeUtf8(Util.getDeviceToken(mContext)));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = Util.getUrl("m_login.php?", map);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String data, String url) {
				// The dialog is closed before validation, so it goes away whatever the response
				// says.
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				if (ValidateHelper.isHogeValidData(mActivity, data)) {
					try {
						// Takes the first user in the response, copies its fields into the
						// Variable statics and replaces the stored UserBean record with it.
						UserBean user = BaseJsonUtil.getSettingList(data).get(0);
						Variable.SETTING_USER_NAME = user.getMember_name();
						Variable.SETTING_USER_TOKEN = user.getAccess_token();
						Variable.SETTING_USER_ID = user.getMember_id();
						Variable.SETTING_USER_AVATAR = user.getAvatar();
						Variable.SETTING_USER_MOBILE = user.getMobile();
						fdb.deleteByWhere(UserBean.class, null);
						fdb.save(user);
						// The app-wide login callback is optional and runs only after the user is
						// stored.
						if(Variable.LOGIIN_CALLBACK != null){
							Variable.LOGIIN_CALLBACK.loginCallBack(mContext);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable throwable, String strMsg) {
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
			}
		});
	}
	
	//微信登录
	protected void loginOfWeixin() {
		final SendAuth.Req req = new SendAuth.Req();
		// Requests the user-info scope, which the later userinfo call relies on.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		// Set before sendReq so the broadcast that carries the result is accepted.
		wxLoginPending = true;
		mWApi.sendReq(req);    
	}	
	
	/**
	 * Exchanges the WeChat auth code for an access token and open id on a new thread.
	 */
	private void getCode(final String code){
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
						+ "appid=" + Constants.WEIXIN_APP_ID 
						+"&secret=" + Constants.WEIXIN_SECRET
						+"&code=" + code
						+"&grant_type=authorization_code";
				
				try {
					String data = Util.loadUrl(url);
					if (TextUtils.isEmpty(data))
						return;
					JSONObject object = new JSONObject(data);
					// Any response text containing "errcode" is treated as an error and its errmsg
					// is toasted.
					if(data.contains("errcode")){
						showToast(BaseJsonUtil.parseJsonBykey(object, "errmsg") + "!");
					}
					else{
						String access_token = BaseJsonUtil.parseJsonBykey(object, "access_token");
						String openid = BaseJsonUtil.parseJsonBykey(object, "openid");
						// Chains straight to the profile request with the new token.
						getWXUserInfo(access_token, openid);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void getWXUserInfo(final String accessToken,final String openId) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String url = "https://api.weixin.qq.com/sns/userinfo?"
						+ "access_token=" + accessToken
						+"&openid=" + openId;
				
				try {
					String data = Util.loadUrl(url);
					if (TextUtils.isEmpty(data))
						return;
					JSONObject object = new JSONObject(data);
					if(data.contains("errcode")){
						showToast(BaseJsonUtil.parseJsonBykey(object, "errmsg") + "!");
					}
					else{
						String nickname = BaseJsonUtil.parseJsonBykey(object, "nickname");
						String avatar = BaseJsonUtil.parseJsonBykey(object, "headimgurl");
						// The open id from the token exchange is passed as the platform id.
						onLoginAction(nickname, avatar,weixinBean,openId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// 只注册一次，在onDestroy中注销
		if (receiver == null) {
			receiver = new WXLoginReceiver();
			// Listens only for the package name plus ".wxlogin", the action that delivers the
			// WeChat code.
			IntentFilter filter = new IntentFilter(getPackageName()+".wxlogin");
			// 不导出：只收本应用发出的微信登录结果
			Util.registerOwnReceiver(this, receiver, filter);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 腾讯微博登录回调
        if (requestCode == TENCENT_REQUEST_CODE) {
            String access_token = com.tencent.weibo.sdk.android.api.util.Util
                    .getSharePersistent(mContext, "ACCESS_TOKEN");
            openId = com.tencent.weibo.sdk.android.api.util.Util
                    .getSharePersistent(mContext, "OPEN_ID");
            String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util
                    .getSharePersistent(mContext, "AUTHORIZETIME");
            String expiresTime = com.tencent.weibo.sdk.android.api.util.Util
                    .getSharePersistent(mContext, "EXPIRES_IN");
            boolean isLogin = false;
            if (!TextUtils.isEmpty(access_token)) {
                AccountModel account = new AccountModel(access_token);
                WeiboAPI weiboApi = new WeiboAPI(account);
                if (!TextUtils.isEmpty(authorizeTimeStr)
                        && !TextUtils.isEmpty(expiresTime)
                        && !weiboApi.isAuthorizeExpired(mContext)) {
                    isLogin = true;
                }
            }
            if (isLogin) {
                mDialog = MMAlert.showProgressDlg(mContext, null, "正在登录...",
                        false, true, null);
                getUserInfoOfTencent(access_token, openId);
            }
        }

		// Every result, whatever its request code, is also forwarded to the Sina and QQ SDKs.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// QQ登录回调
		if (mQQTencent != null) {
			mQQTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if onStart registered the receiver.
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}
	
	private class WXLoginReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive with no login request pending are ignored.
			if (!wxLoginPending) {
				return;
			}
			wxLoginPending = false;
			String code = intent.getStringExtra("code");
			getCode(code);
		}
		
	}

}
