/*
 * Implements IShare for Sina Weibo: OAuth authorization, an optional profile fetch, posting a
 * status with or without a picture, and a session check. auth starts the SDK's authorize flow.
 * WAuthListener takes the returned code, and fetchTokenAsync exchanges it for a token, saving
 * token, expiry and uid in the private "sina_weibo" preferences. When isgetUserInfo is set,
 * getUserInfo then loads the profile with that uid and token and saves it under "data" for
 * getuserData. send and isSessionValid read the same stored token.
 */
package com.zenbefen.android.main.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.lib.util.MLog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ShareSinaWeibo extends IShare{
	
	/**
	 * Holds token, expirestime, uid and data. Because the preferences persist, a saved session is
	 * still there for a new instance.
	 */
	private SharedPreferences pres;
	
	public ShareSinaWeibo(Activity activity) {
		super(activity);
		pres = activity.getSharedPreferences("sina_weibo", Context.MODE_PRIVATE);
	}
	
	public String getName() {
		return "新浪微博";
	}

	public int getIcon() {
		return R.drawable.share_icon_sina;
	}
	
	/**
	 * Listener and flag go into fields because the later async callbacks read them. Most result
	 * paths call authListener with no null check.
	 */
	public void auth(AuthListener authListener,boolean isgetUserInfo){
		this.authListener = authListener;
		this.isgetUserInfo = isgetUserInfo;
		WeiboAuth mSinaAuth = new WeiboAuth(mActivity,
				Constants.SINA_SUNSUMER_KEY, Constants.SINA_REDIRECT_URL,
				"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,"
						+ "add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,"
						+ "get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo");
		mSinaAuth.authorize(new WAuthListener(), 0);
	}
	
	class WAuthListener implements WeiboAuthListener {

		public void onComplete(Bundle values) {
			// A null bundle and an empty code both end the flow with a toast and onFail.
			// fetchTokenAsync is therefore reached only with a non-empty code.
			if (values == null) {
				showToast("获取 Code 失败");
				authListener.onFail();
				return;
			}
			String code = values.getString("code");
			if (TextUtils.isEmpty(code)) {
				showToast("获取 Code 失败");
				authListener.onFail();
				return;
			}
			fetchTokenAsync(code, Constants.SINA_APP_SECRET);
		}

		public void onCancel() {
			showToast("取消授权");
			authListener.onCancel();
		}

		public void onWeiboException(WeiboException e) {
			showToast("Auth exception : " + e.getMessage());
			authListener.onFail();
		}
	}
	
	/**
	 * 通过Code获取Token
	 */
	private void fetchTokenAsync(String authCode, String appSecret) {
		AjaxParams requestParams = new AjaxParams();
		requestParams.put("client_id", Constants.SINA_SUNSUMER_KEY);
		requestParams.put("client_secret", appSecret);
		requestParams.put("grant_type", "authorization_code");
		requestParams.put("code", authCode);
		requestParams.put("redirect_uri", Constants.SINA_REDIRECT_URL);
		FinalHttp fh = new FinalHttp();

		// Posts the authorization-code exchange as form fields, using the same app key and
		// redirect URI that auth used.
		fh.post("https://open.weibo.cn/oauth2/access_token", requestParams, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(t);
				SharedPreferences.Editor editor = pres.edit();
				editor.putString("token", token.getToken());
				// The expiry is stored as a string; isSessionValid converts it back with
				// ConvertUtils.toLong.
				editor.putString("expirestime", token.getExpiresTime() + "");
				editor.putString("uid", token.getUid());
				editor.commit();
				// With isgetUserInfo set, completion waits until the profile request finishes.
				// Otherwise the caller is told right away.
				if (isgetUserInfo) {
					getUserInfo();
				}else {
					authListener.onComplete();
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A failed exchange is reported only through onFail, with no toast.
				authListener.onFail();
			}
		});
	}
	
	@Override
	protected void getUserInfo() {
		// Uses the uid and token saved by fetchTokenAsync. If nothing was saved, both default to
		// empty strings.
		String url = "https://api.weibo.com/2/users/show.json?" +
				"uid=" + pres.getString("uid", "") +
				"&access_token=" + pres.getString("token", "");
		FinalHttp fh = new FinalHttp();
		
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String data, String url) {
				// If the activity is gone, the result is dropped and no listener is called.
				if (mActivity == null || mActivity.isFinishing()) {
					return;
				}
				
				try {
					// An empty body counts as failure. Any non-empty body is saved as-is, without
					// parsing.
					if(!TextUtils.isEmpty(data)){
						// 保存用户数据
						pres.edit().putString("data", data).commit();
						if (authListener != null) {
							authListener.onComplete();
						}
					}else{
						showToast("授权失败");
						authListener.onFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				showToast("授权失败");
				authListener.onFail();
			}
		});
	}
	
	@Override
	public String getuserData() {
		return pres.getString("data", "");
	}
	
	@Override
	public void send(final String content,final String lat,final String lon,final Bitmap bm,final String picPath) {
		// startShare runs on the calling thread. shareSuccess and shareFail run on the worker
		// thread below, so a listener that updates views has to post to the main thread.
		if(shareListener != null) shareListener.startShare();
		
		new Thread() {
			HttpClient httpClient ;
			
			public void run() {
				try {
					httpClient = new DefaultHttpClient();
					HttpContext httpContext = new BasicHttpContext();
					HttpPost httpPost = null;
					HttpResponse response = null;
					String url;
					MLog.log("picPath=%0", picPath);
					// An empty path or the literal text "null" selects the text-only update
					// endpoint. Any other path uploads that file as the multipart field "pic".
					if (!TextUtils.isEmpty(picPath) && !"null".equals(picPath)) {
						MultipartEntity multipartEntity = new MultipartEntity();
						url = "https://upload.api.weibo.com/2/statuses/upload.json?";// 带图片
						FileBody bin = new FileBody(new File(picPath));
						httpPost = new HttpPost(url);
						multipartEntity.addPart("pic", bin);// 参数
						multipartEntity.addPart("source", new StringBody(Constants.SINA_SUNSUMER_KEY));
						// Both branches pass the status text through Util.enCodeUtf8 and send the
						// stored token as access_token.
						multipartEntity.addPart("status", new StringBody(Util.enCodeUtf8(content)));
						multipartEntity.addPart("lat", new StringBody(lat));
						multipartEntity.addPart("long", new StringBody(lon));
						multipartEntity.addPart("access_token", new StringBody(pres.getString("token", "")));
						httpPost.setEntity(multipartEntity);
						response = httpClient.execute(httpPost, httpContext);
					}else {
						url = "https://upload.api.weibo.com/2/statuses/update.json?";// 不带图片
						httpPost = new HttpPost(url);
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("source", Constants.SINA_SUNSUMER_KEY));
						parameters.add(new BasicNameValuePair("status", Util.enCodeUtf8(content)));
						parameters.add(new BasicNameValuePair("lat", lat));
						parameters.add(new BasicNameValuePair("long", lon));
						parameters.add(new BasicNameValuePair("access_token", pres.getString("token", "")));
						UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(parameters);
						httpPost.setEntity(urlEncodedFormEntity);
						response = httpClient.execute(httpPost, httpContext);
					}

					MLog.log("url=%0", url);
					String serverResponse = EntityUtils.toString(response.getEntity());
					MLog.log("serverResponse=%0", serverResponse);
					// The result is judged by text: a non-empty response containing "error" is a
					// failure. Every other response, including an empty one, counts as success.
					if (!TextUtils.isEmpty(serverResponse) && serverResponse.contains("error")) {// 发送失败
						if(shareListener != null) shareListener.shareFail();
					} else {// 发送成功
						if(shareListener != null) shareListener.shareSuccess();
					}
					// The connection manager is shut down only on this path. An exception skips
					// the shutdown and reports shareFail.
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					if(shareListener != null) shareListener.shareFail();
				}
			};
			
		}.start();
	}

	@Override
	public boolean isSessionValid() {
		// Rebuilds a token from the stored strings. When no expiry was saved, "0" is used, and the
		// SDK's isSessionValid decides the result.
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(pres.getString("token", ""));
		accessToken.setExpiresTime(ConvertUtils.toLong(pres.getString("expirestime", "0")));
		return accessToken.isSessionValid();
	}

	@Override
	public boolean byThirdApp() {
		return false;
	}

}
