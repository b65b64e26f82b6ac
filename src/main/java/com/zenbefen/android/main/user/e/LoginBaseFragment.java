/*
 * Builds a list of third-party sign-in rows from a server-supplied platform list and runs the
 * sign-in flow behind each row: Sina Weibo, Tencent Weibo, QQ, WeChat, the shouji entry, a
 * businessVerify link and a name/password path. getPlatFromDB or getPlatFromNet supplies the JSON,
 * and initLoginPlat turns each entry into a row in mLoginLayout whose click starts that platform's
 * authorization. Each successful flow ends in onLoginAction with a display name, avatar URL, the
 * platform's UserBean and an id; subclasses override that, initView and handlerPlatCallBack.
 * initPlat must run before the platform login methods, and activity results must reach
 * onActivityResult so the SDKs receive them.
 */
package com.zenbefen.android.main.user.e;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.UserBean;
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

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class LoginBaseFragment extends BaseSimpleFragment {

	/**
	 * Progress dialog shown while user info is fetched after authorization; the Sina and Tencent
	 * paths share it, and getUserInfoOfTencent only creates one when this is still null.
	 */
	protected ProgressDialog mDialog;
	/**
	 * Container that rows are appended to; when null, rows are built but never attached, and an
	 * empty platform list hides it.
	 */
	protected LinearLayout mLoginLayout;
	
	protected WeiboAuth mWeibo;
	protected SsoHandler mSsoHandler;
	private Oauth2AccessToken accessToken;
	
	protected Tencent mQQTencent;
	private QQAuth mQQAuth;
	private UserInfo mInfo;
	
	protected IWXAPI mWApi;
	private WXLoginReceiver receiver;
	/**
	 * Set by loginOfWeixin and cleared by the first broadcast that follows, so broadcasts arriving
	 * while false are dropped and each request is acted on at most once.
	 */
	private boolean wxLoginPending;
	
	/**
	 * Each holds the list entry for its platform once its row is built, and is passed to
	 * onLoginAction so the subclass can tell which platform signed in; a platform absent from the
	 * list leaves its bean null.
	 */
	protected UserBean telBean,qqBean,weixinBean,businessBean;
	private UserBean sinaBean,tencentBean;
	/**
	 * Mark values compared with UserBean.getMark(): initPlatItem filters with contains, then picks
	 * the branch with equals.
	 */
	public final String _SHOUJI="shouji";
	public final String _TENCENT="tencent";
	public final String _SINA="sina";
	public final String _QQ="qq";
	public final String _WEIXIN="weixin";
	public final String _BUSINISS="businessVerify";
	
	private String openId;
	/**
	 * Cached platform JSON, empty until getPlatFromDB finds a stored entry; it is rendered only as
	 * the fallback when the network request fails.
	 */
	private String platData = "";
	/**
	 * Request code for the Authorize activity started when the Tencent Weibo client is not
	 * installed; onActivityResult matches it to check for a stored token.
	 */
	private final int TENCENT_REQUEST_CODE = 2222;

	/**
	 * Empty hook for subclasses.
	 */
	protected void initView() {
	}
	
	/**
	 * loginOfSina, loginOfQQ and loginOfWeixin use mWeibo, mQQTencent and mWApi, so this must run
	 * before any of them.
	 */
	protected void initPlat(){
		mWeibo=new WeiboAuth(mContext, Constants.SINA_SUNSUMER_KEY, Constants.SINA_REDIRECT_URL, "email,direct_messages_read,direct_messages_write," +
                 "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		
		mQQTencent = Tencent.createInstance(Constants.TENCENT_ZONE_APP_ID, mContext);
		mQQAuth = QQAuth.createInstance(Constants.TENCENT_ZONE_APP_ID, mContext);
		
        mWApi = WXAPIFactory.createWXAPI(mContext, Constants.WEIXIN_APP_ID, false);
        mWApi.registerApp(Constants.WEIXIN_APP_ID);
	}
	
	/**
	 * The cached copy is only stored in platData, not rendered; the network request always
	 * follows, and the cache is used only if that request fails.
	 */
	protected void getPlatFromDB(String url){
		DBListBean listBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (listBean != null) {
			platData = listBean.getData();
		}
		getPlatFromNet(url);
	}
	
	protected void getPlatFromNet(String url){
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t,String url) {
				// Only valid responses are cached and rendered; an invalid successful response
				// renders nothing, even when a cached copy exists.
				if (ValidateHelper.isValidData(mActivity, t)) {
					Util.save(fdb, DBListBean.class, t, url);
					initLoginPlat(t);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// The offline toast appears only without a connection, but the cached fallback is
				// tried on any failure.
				if (!Util.isConnected()) {
					showToast(getString(R.string.no_connection));
				}
				if (ValidateHelper.isValidData(mActivity, platData)) {
					initLoginPlat(platData);
				}
			}
		});
	}
	
	/**
	 * Parses the platform list and adds one row per entry, then calls handlerPlatCallBack once all
	 * rows are added.
	 */
	protected void initLoginPlat(String t){
		try {
			ArrayList<UserBean> list = BaseJsonUtil.getSettingList(t);
			// A null or empty list hides a visible login layout and skips handlerPlatCallBack.
			if (list==null || list.size()==0) {
				if (mLoginLayout != null && mLoginLayout.getVisibility()==View.VISIBLE) {
					mLoginLayout.setVisibility(View.GONE);
				}
				return;
			}else {
				for (UserBean bean : list) {
					initPlatItem(bean);
				}
				handlerPlatCallBack();
			}
			
		} catch (Exception e) {
			// The try wraps the whole loop, so an exception from one entry stops the remaining
			// rows and skips handlerPlatCallBack.
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty hook run after all rows have been added.
	 */
	protected void handlerPlatCallBack(){
		
	}
	
	@SuppressLint("InflateParams")
	private void initPlatItem(UserBean bean){
		RelativeLayout platLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.login_plat_item, null);
		ImageView icon = (ImageView) platLayout.findViewById(R.id.login_plat_icon_img);
		TextView textView = (TextView) platLayout.findViewById(R.id.login_plat_text);
		// An entry whose mark contains none of the sina, tencent, shouji, qq or businessVerify
		// substrings gets no row.
		if (!bean.getMark().contains(_SINA) && !bean.getMark().contains(_TENCENT) && !bean.getMark().contains(_SHOUJI) && !bean.getMark().contains(_QQ) && !bean.getMark().contains(_BUSINISS)) {
			return;
		}
		// Exact equality picks the branch, which stores the bean, styles the row and binds its
		// click to the matching login method.
		if (_SHOUJI.equals(bean.getMark())) {
			telBean = bean;
			platLayout.setBackgroundResource(R.drawable.login_item_shouji_selector);
			icon.setImageResource(R.drawable.user_icon_phone_2x);
			textView.setText(getString(R.string.login_shouji));
			platLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loginOfShouji();
				}
			});
		}else if (_SINA.equals(bean.getMark())) {
			sinaBean = bean;
			platLayout.setBackgroundResource(R.drawable.login_item_sina_selector);
			icon.setImageResource(R.drawable.user_icon_weibo_2x);
			textView.setText(getString(R.string.login_sina));
			platLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loginOfSina();
				}
			});
		}else if (_TENCENT.equals(bean.getMark())) {
			tencentBean = bean;
			platLayout.setBackgroundResource(R.drawable.login_item_tencent_selector);
			icon.setImageResource(R.drawable.user_icon_tencent_2x);
			textView.setText(getString(R.string.login_tencent));
			platLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loginOfTencent();
				}
			});
		}else if (_QQ.equals(bean.getMark())) {
			qqBean = bean;
			platLayout.setBackgroundResource(R.drawable.login_item_qq_selector);
			icon.setImageResource(R.drawable.user_icon_qq_2x);
			textView.setText(getString(R.string.login_qq));
			platLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loginOfQQ();
				}
			});
		}else if (_WEIXIN.equals(bean.getMark())) {
			weixinBean = bean;
			platLayout.setBackgroundResource(R.drawable.login_item_weixin_selector);
			icon.setImageResource(R.drawable.user_icon_weixin_2x);
			textView.setText(getString(R.string.login_weixin));
			platLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loginOfWeixin();
				}
			});
		}else if (_BUSINISS.equals(bean.getMark())) {
			// No icon is set for this entry; the row shows the bean's own name in the main scheme
			// color, and a click opens a detail page with the bean's extension tel.
			businessBean = bean;
			platLayout.setBackgroundResource(R.drawable.round_btn_select_bg_no_solid);
			textView.setText(bean.getName());
			textView.setTextColor(ConfigureUtils.colorScheme_main);
			platLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfigureUtils.gotoDetail(mContext,null,null,null,businessBean.getExtensionTel());
				}
			});
		}
		if (mLoginLayout != null) {
			mLoginLayout.addView(platLayout);
			LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The top margin is scaled by screen density, so with a density of 2.0 rows are
			// separated by 20 pixels.
			lpLayout.setMargins(0, (int)(10 * Variable.DESITY), 0, 0);
			platLayout.setLayoutParams(lpLayout);
		}
	}
	
	protected void loginOfSina(){
		// The handler is kept in a field so onActivityResult can forward results to it.
		mSsoHandler = new SsoHandler(getActivity(), mWeibo);
		mSsoHandler.authorize(new AuthDialogListener());
	}
	
	/**
	 * Fetches the Weibo profile on a worker thread, so onLoginAction is called on that thread; an
	 * empty response or any exception ends the flow without a message.
	 */
	private void getUserInfoOfSina(final String token,final String uid){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String host = "https://api.weibo.com/2/users/show.json?uid="+uid+"&access_token="+token;
					String data = Util.loadUrl(host);
					if (!TextUtils.isEmpty(data)) {
						UserBean bean = BaseJsonUtil.getSettingBean(data);
						onLoginAction(bean.getSina_name(), bean.getSina_avatar_url(),sinaBean,uid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			showToast(getString(R.string.cancle_auth));
		}

		@Override
		public void onComplete(Bundle values) {
			// The parsed token supplies both the access token and the uid used for the profile
			// request.
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.logining), false, true, null);
			getUserInfoOfSina(accessToken.getToken(), accessToken.getUid());
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast(R.string.auth_failed);
		}
	}
	
	/**
	 * A stored token is reused only when the authorize time and expiry are also stored and the SDK
	 * reports it unexpired; otherwise a fresh authorization starts with the consumer key parsed as
	 * a long.
	 */
	protected void loginOfTencent(){
		String access_token = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "ACCESS_TOKEN");	
		openId = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "OPEN_ID");
		String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "AUTHORIZETIME");
		String expiresTime = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "EXPIRES_IN");
		if (!TextUtils.isEmpty(access_token)) {
			AccountModel account=new AccountModel(access_token);
			WeiboAPI weiboApi=new WeiboAPI(account);
                   
			if(!TextUtils.isEmpty(authorizeTimeStr) && !TextUtils.isEmpty(expiresTime)&& !weiboApi.isAuthorizeExpired(mContext)){
				mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.logining), false, true, null);
				getUserInfoOfTencent(access_token, openId);
			}else{
				auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY), Constants.TENCENT_APP_SECRET);
			}
		}else{
			auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY), Constants.TENCENT_APP_SECRET);
		}
	}
	
	/**
	 * Registers the result listener before AuthHelper.auth starts authorization, so the listener
	 * is in place when a result arrives.
	 */
	private void auth(final long appid,final String app_secket){
		AuthHelper.register(mContext, appid, app_secket, new OnAuthListener() {
			   @Override
			   public void onWeiboVersionMisMatch() {
				 // The Authorize activity is started without a request code here, so its result
				 // does not reach the TENCENT_REQUEST_CODE branch.
				 startActivity(new Intent(mContext, Authorize.class));	  
			   }
			   @Override
			   public void onWeiBoNotInstalled() {
			     // Started for a result so onActivityResult can pick up the token stored by the
			     // web authorization.
			     startActivityForResult(new Intent(mContext, Authorize.class), TENCENT_REQUEST_CODE);
			   }
			   @Override
			   public void onAuthPassed(String name, WeiboToken token) {
				   
				   com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "ACCESS_TOKEN", token.accessToken);	
				   com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "EXPIRES_IN", String.valueOf(token.expiresIn));
				   com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "OPEN_ID", token.openID);
				   com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "CLIENT_ID", Constants.TENCENT_SUNSUMER_KEY);
				   // Authorize time is stored in seconds: a clock reading of 1500 ms is saved as
				   // 1.
				   com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "AUTHORIZETIME",String.valueOf(System.currentTimeMillis()/1000l));
				   com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(mContext, "REFRESH_TOKEN", token.refreshToken);
				   openId = token.openID;
				   getUserInfoOfTencent(token.accessToken, token.openID);
			   }
			   @Override
			   public void onAuthFail(int result, String err) {
				    String access_token = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "ACCESS_TOKEN");
					openId = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "OPEN_ID");

					// On failure a previously stored token and open id are still tried, and the
					// failure toast shows either way.
					if(!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openId)){
						getUserInfoOfTencent(access_token, openId);
					}
				  showToast(R.string.auth_failed);
			   }
		});
		AuthHelper.auth(mContext, "");
	}
	
	/**
	 * Does nothing on an empty token; otherwise shows the progress dialog if none exists and
	 * requests the profile.
	 */
	private void getUserInfoOfTencent(String token,String openid){
		if (!TextUtils.isEmpty(token)) {
			if (mDialog == null) {
				mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.logining), false, true, null);
			}
			
			String host = "http://open.t.qq.com/api/user/info?format=json&oauth_consumer_key="+Constants.TENCENT_SUNSUMER_KEY+"&access_token="+token+"&openid="+openid+"&oauth_version=2.a&scope=all";
			fh.get(host, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t,String url) {
					try {
						if (!TextUtils.isEmpty(t)) {
			            	UserBean bean = BaseJsonUtil.getSettingBean(t);	
							// The avatar URL gets "/100" appended, and the open id passed on comes
							// from the response rather than the parameter.
							onLoginAction(bean.getTencent_nick(), bean.getTencent_head()+"/100",tencentBean,bean.getTencent_openid());
			            }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					
				}
			});
		}
	}
	
	/**
	 * Starts the activity registered for the package name plus ".checkphone", passing telBean
	 * under the "telBean" extra.
	 */
	protected void loginOfShouji(){
		Intent intent=new Intent(mContext.getPackageName()+".checkphone");
		intent.putExtra("telBean", telBean);
		startActivity(intent);
	}
	
	protected void loginOfQQ(){
		 // After QQ login completes, the open id is read from the login response and the profile
		 // is requested with the token held by mQQAuth.
		 IUiListener listener = new BaseUiListener() {
		        @Override
		        protected void doComplete(JSONObject values) {
		            mInfo = new UserInfo(mContext, mQQAuth.getQQToken());
		            final String openId=BaseJsonUtil.parseJsonBykey(values, "openid");
		            mInfo.getUserInfo(new IUiListener() {        	
						@Override
			            public void onError(UiError e) {
			            }
			            @Override
			            public void onComplete(Object response) {
			            	JSONObject values = (JSONObject) response;
			                String temp = "";
			                // The avatar is read from figureurl_qq_2 only when figureurl is
			                // present, else it stays empty; without nickname no login happens.
			                if (values.has("figureurl")) {
			                	temp = BaseJsonUtil.parseJsonBykey(values, "figureurl_qq_2");
			                }
			                if (values.has("nickname")) {
			                	String name = BaseJsonUtil.parseJsonBykey(values, "nickname");
			                	onLoginAction(name, temp,qqBean,openId);
			                }
			            }       
			            @Override
			            public void onCancel() {
			            }
					});    
		        }
		    };
		    mQQTencent.login(getActivity(), "all", listener);
	}
		
	/**
	 * Both fields must be non-empty; the bean gets mark "m2o" and the password, with an empty
	 * avatar and uid.
	 */
	protected void loginOfM2o(String userName,String psw){
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(psw)) {
			UserBean bean = new UserBean();
			bean.setMark("m2o");
			bean.setPassword(psw);
			onLoginAction(userName, "",bean,"");
		}else {
			showToast(R.string.ucenter_name_empty);
		}
	}
	
	/**
	 * Hook each sign-in flow ends in; empty here and overridden by subclasses.
	 */
	protected void onLoginAction(String name,String imgUrl,UserBean bean,String uid){
		
	}
	
	protected void loginOfWeixin(){
		final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // Set before sending the request so the broadcast carrying the result is accepted by
        // WXLoginReceiver.
        wxLoginPending = true;
        mWApi.sendReq(req);
	}
	
	/**
	 * Exchanges the authorization code for an access token and open id on a worker thread, then
	 * chains to getWXUserInfo; a response whose text contains errcode shows its errmsg instead.
	 */
	private void getCode(final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlPath="https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Constants.WEIXIN_APP_ID + 
						"&secret=" + Constants.WEIXIN_SECRET + 
						"&code=" + code + 
						"&grant_type=authorization_code";
				try {
					String data = Util.loadUrl(urlPath);
					if(!TextUtils.isEmpty(data)){
						JSONObject jsonObject= new JSONObject(data);
						if (data.contains("errcode")) {
							showToast(BaseJsonUtil.parseJsonBykey(jsonObject, "errmsg")+"!");
						}else {
							String accessToken = BaseJsonUtil.parseJsonBykey(jsonObject, "access_token");
							String openId = BaseJsonUtil.parseJsonBykey(jsonObject, "openid");
							getWXUserInfo(accessToken, openId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Reads nickname and headimgurl on another worker thread and passes them to onLoginAction on
	 * that thread; errcode responses show errmsg.
	 */
	private void getWXUserInfo(final String accessToken,final String openId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlPath="https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + 
						"&openid=" + openId;
				try {
					String data = Util.loadUrl(urlPath);
					if(!TextUtils.isEmpty(data)){
						JSONObject jsonObject= new JSONObject(data);
						if (data.contains("errcode")) {
							showToast(BaseJsonUtil.parseJsonBykey(jsonObject, "errmsg")+"!");
						}else {
							String name = BaseJsonUtil.parseJsonBykey(jsonObject, "nickname");
							String imgUrl = BaseJsonUtil.parseJsonBykey(jsonObject, "headimgurl");
							onLoginAction(name, imgUrl,weixinBean,openId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Handles the Tencent Weibo web authorization result first, then passes every result on to the
	 * Sina and QQ SDKs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
		case TENCENT_REQUEST_CODE:
			// back from the Tencent Weibo web authorization: reuse the stored token if still valid
			String access_token = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "ACCESS_TOKEN");	
			openId = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "OPEN_ID");
			String authorizeTimeStr = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "AUTHORIZETIME");
			String expiresTime = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(mContext, "EXPIRES_IN");
			if (!TextUtils.isEmpty(access_token)) {
				AccountModel account=new AccountModel(access_token);
				WeiboAPI weiboApi=new WeiboAPI(account);
                       
				// Same validity check as loginOfTencent; if the stored token is missing or
				// expired, nothing further happens for this result.
				if(!TextUtils.isEmpty(authorizeTimeStr) && !TextUtils.isEmpty(expiresTime)&& !weiboApi.isAuthorizeExpired(mContext)){
					mDialog = MMAlert.showProgressDlg(mContext, null, "正在登录...", false, true, null);
					getUserInfoOfTencent(access_token, openId);
				}
			}
			break;
		}
        // Every result is forwarded regardless of request code, leaving each SDK to ignore codes
        // it did not issue.
        if (mSsoHandler != null) {
        	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
        if (mQQTencent != null) {
        	mQQTencent.onActivityResult(requestCode, resultCode, data);
		}
    }
	
	/**
	 * Casts each completed response to JSONObject and hands it to doComplete, which callers
	 * override; errors and cancels show toasts.
	 */
	private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject)response);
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
	
	public void onDestroy() {
		super.onDestroy();
		// Nulling the receiver lets a later onStart register a new one.
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// register once; it is only unregistered in onDestroy
		if (receiver == null) {
			receiver = new WXLoginReceiver();
			IntentFilter filter = new IntentFilter(mContext.getPackageName()+".wxlogin");
			// not exported: only this app's own WeChat sign-in result is taken
			Util.registerOwnReceiver(mContext, receiver, filter);
		}
	}
	
	/**
	 * Takes the "code" extra from the WeChat sign-in broadcast and starts the token exchange, but
	 * only while a request is pending.
	 */
	private class WXLoginReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!wxLoginPending) {
				return;
			}
			wxLoginPending = false;
			String code = intent.getStringExtra("code");
			getCode(code);
		}
	}
}
