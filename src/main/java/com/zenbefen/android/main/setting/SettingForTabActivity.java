/*
 * Settings tab screen that shows the signed-in user, a weather summary, the cache size and the
 * push switch, and opens the related screens. onCreate inflates the layout and runs
 * Injection.init, and only then do init and initData use the @InjectByName view fields: init wires
 * clicks and hides rows per ConfigureUtils flags, and initData fills the texts and starts the
 * weather load. On each onResume the user is read from the local DB and then requested from the
 * server, and both paths fill the header through showData2View. checkLogin then shows or hides the
 * account controls from Variable.SETTING_USER_TOKEN alone. The static Variable fields (token, push
 * flag, password flag) are shared state that this screen both reads and writes.
 */
package com.zenbefen.android.main.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.avos.avoscloud.PushService;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.DBReadedBean;
import com.zenbefen.android.main.bean.ReadArticleDetailBean;
import com.zenbefen.android.main.bean.ReadArticleListBean;
import com.zenbefen.android.main.bean.ReadMagazineBean;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.favor.FavoriteActivity;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.share.AccessTokenKeeper;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.UpdateInfoActivity;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.main.views.TopZoomScrollView;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.lib.util.MLog;
import com.tencent.connect.auth.QQAuth;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * The activity is its own click listener: init registers it on every button, and onClick
 * dispatches on the view id.
 */
public class SettingForTabActivity extends BaseSimpleActivity implements
		View.OnClickListener {

	@InjectByName
	private View setting_user_center;
	@InjectByName
	private TopZoomScrollView scrollView;

	@InjectByName
	private TextView user_center_login_mark, user_center_name,
			user_center_bind_tel_tv, setting_support_name,
			setting_version_name, setting_clear_cache_size, tv_weather,
			setting_weather;
	@InjectByName
	private LinearLayout setting_weather_btn, setting_faver_btn,
			setting_clear_btn, settings_user_bind_layout,
			settings_login_mark_btn, setting_notify_btn, setting_about_btn,
			setting_score_btn, setting_recommend_btn, setting_update_btn,
			setting_feedback_btn, setting_guide;

	@InjectByName
	private ImageView user_center_update_info_btn, user_center_login_mark_img;
	@InjectByName
	private CheckBox setting_push;
	@InjectByName
	private View user_center_logout_btn, pb_loading;
	@InjectByName
	private RoundImageView user_center_head_img;

	/**
	 * A no-argument Handler binds to the thread that builds the activity, the main thread, so its
	 * delayed runnables may touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * This is static, so the last measured size outlives the activity. initData shows it at once
	 * and replaces it with a fresh measurement one second later.
	 */
	private static String TEMP_FILE_CACHE_SIZE = "0Byte";
	UserInfo user;
	/**
	 * Holds the last user loaded from the DB or the server. It is passed to UpdateInfoActivity and
	 * decides which login session logout clears, and it stays null until a load succeeds.
	 */
	private UserBean bean;
	private String type;// 用来区分当前登录方式
	/**
	 * Becomes true only after a weather message with code 1 or 3, even when that list is empty.
	 * Until then, the weather button retries the load instead of opening WeatherActivity.
	 */
	private boolean weatherIsLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "settings");
		mContext = this;
		// The layout is inflated here rather than set by id so its root can get the configured
		// background colour below.
		View mContent = getLayoutInflater().inflate(R.layout.user_center_tab, null);
		setContentView(mContent);
		mContent.setBackgroundColor(ConfigureUtils.globalBackground);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("设置");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		// This must run before init(), because init dereferences the injected views to attach
		// listeners.
		Injection.init(this);

		init();
		initData();
		scrollView.setTargetView(setting_user_center);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 个人中心布局展现 */
	private void setUserInfo() {
		boolean isHashUserCneter = ConfigureUtils.isHasUserCenter();
		if (isHashUserCneter) {
			setting_user_center.setVisibility(View.VISIBLE);
			settings_login_mark_btn.setVisibility(View.VISIBLE);
			user = new AuthUtils().getLoginUserInfo(this);
			if (user != null) {
				user_center_logout_btn.setVisibility(View.VISIBLE);
				try {
					user.getType();
					user_center_name.setText(user.getNickName());
					if (user.getType().equals("sina_weibo")) {
						user_center_login_mark.setText("通过新浪微博登录");
						user_center_login_mark_img
								.setImageResource(R.drawable.settings_icon_sina);
					} else if (user.getType().equals("tencent_weibo")) {
						user_center_login_mark.setText("通过腾讯微博登录");
						user_center_login_mark_img
								.setImageResource(R.drawable.settings_icon_tengxun);
					}
					MLog.log("acatar=%0", user.getAvatarUrl());
					loader.displayImage(user.getAvatarUrl(),
							user_center_head_img);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With no logged-in user the header falls back to the default avatar and an empty
				// name, and the logout button and login mark are hidden.
				user_center_head_img.setImageResource(R.drawable.info_user_avatar);
				user_center_logout_btn.setVisibility(View.GONE);
				settings_login_mark_btn.setVisibility(View.GONE);
				user_center_name.setText("");
			}
		} else {
			setting_user_center.setVisibility(View.GONE);
			settings_login_mark_btn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// getUserFromDB fills the header from the local row and starts the server request, whose
		// reply arrives later through its callback.
		getUserFromDB();
		// Runs after the DB fill, so when there is no token the account controls are hidden again
		// whatever the DB lookup showed.
		checkLogin();//检查是否登录
	}

	private void init() {
		user_center_head_img.setOnClickListener(this);
		user_center_logout_btn.setOnClickListener(this);
		setting_weather_btn.setOnClickListener(this);
		setting_clear_btn.setOnClickListener(this);
		setting_notify_btn.setOnClickListener(this);
		setting_score_btn.setOnClickListener(this);
		setting_recommend_btn.setOnClickListener(this);
		setting_feedback_btn.setOnClickListener(this);
		setting_update_btn.setOnClickListener(this);
		setting_about_btn.setOnClickListener(this);
		setting_faver_btn.setOnClickListener(this);
		setting_guide.setOnClickListener(this);
		user_center_update_info_btn.setOnClickListener(this);//点击修改资料
		setting_weather_btn.setVisibility(ConfigureUtils.isHasWeather()? View.VISIBLE : View.GONE);
		setting_faver_btn.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE : View.GONE);
		setting_notify_btn.setVisibility(ConfigureUtils.isHasPush() ? View.VISIBLE : View.GONE);
		setting_clear_btn.setVisibility(ConfigureUtils.isHasClearCache() ? View.VISIBLE : View.GONE);
		setting_update_btn.setVisibility(ConfigureUtils.isHasUpdate() ? View.VISIBLE : View.GONE);
		setting_feedback_btn.setVisibility(ConfigureUtils.isHasFeedback() ? View.VISIBLE : View.GONE);
		setting_recommend_btn.setVisibility(ConfigureUtils.isHasRecommend() ? View.VISIBLE : View.GONE);
		setting_score_btn.setVisibility(ConfigureUtils.isHasScore() ? View.VISIBLE : View.GONE);
		setting_guide.setVisibility(ConfigureUtils.isHasGuide() ? View.VISIBLE : View.GONE);
		setting_about_btn.setVisibility(ConfigureUtils.isHasAboutUs() ? View.VISIBLE : View.GONE);
		setting_version_name.setVisibility(ConfigureUtils.isHasVersion() ? View.VISIBLE : View.GONE);
		// This overrides the isHasGuide result set just above: an empty guide picture list hides
		// the row, and a non-empty one shows it even when isHasGuide is false.
		if (ConfigureUtils.getGuidePicPath().size() == 0)
			setting_guide.setVisibility(View.GONE);
		else
			setting_guide.setVisibility(View.VISIBLE);

	}

	private void initData() {
		setting_version_name.setText(ConfigureUtils.app_name + " Android版 版本号 "
				+ Util.getVersionName(mContext));
		setting_support_name.setText(ConfigureUtils.technical_support);
		setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
		// The cache size is measured one second after start and on the main thread, and the result
		// also updates the static TEMP_FILE_CACHE_SIZE. getSize returns null when measuring
		// throws.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				File file = Util.getExternalCacheDir(mContext);
				TEMP_FILE_CACHE_SIZE = getSize(file);
				setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
			}
		}, 1000);
		// The checkbox mirrors the global push flag and can't be toggled directly when push is not
		// available.
		setting_push.setChecked(Variable.IS_RECEIVE_NOTIFY);
		setting_push.setEnabled(Variable.IS_HAS_PUSH);
		initWeather();
	}

	private void initWeather() {
		// The spinner stays visible when weather is not configured, but init has already hidden
		// the whole weather row in that case.
		pb_loading.setVisibility(View.VISIBLE);
		setting_weather.setVisibility(View.GONE);
		if (ConfigureUtils.isHasWeather()) {
			new WeatherProcessor().getWeather(fdb, new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					Util.logt("MenuFrameRightFragment", msg.what + "");
					// Codes 1 and 3 both carry a List<WeatherBean> in obj, and only its first
					// entry is shown. Code 2 carries an error text, which is shown as a toast, and
					// it leaves weatherIsLoad false so the next click retries.
					switch (msg.what) {
					case 1:
					case 3:
						pb_loading.setVisibility(View.GONE);
						setting_weather.setVisibility(View.VISIBLE);
						List<WeatherBean> data_list = (List<WeatherBean>) msg.obj;
						if (data_list != null && data_list.size() > 0) {
							WeatherBean bean = data_list.get(0);
							tv_weather.setText(bean.getCity_name() + "天气");
							setting_weather.setText(bean.getTemp_range());
						}
						weatherIsLoad = true;
						break;
					case 2:
						pb_loading.setVisibility(View.GONE);
						tv_weather.setText("获取天气");
						CustomToast.showToast(SettingForTabActivity.this,
								msg.obj + "");
						break;
					default:
						break;
					}
				}
			});
		}
	}

	public void goBack() {
		finish();
		// overridePendingTransition takes effect only when called right after finish(), so these
		// two lines must stay in this order.
		overridePendingTransition(R.anim.anim_fade_in,
				com.dingdone.lib.R.anim.slide_out_right);
	}

	/** 从数据库读取用户信息 */
	private void getUserFromDB() {
		// 转义单引号，防止拼接 SQL 时出错
		List<UserBean> list = fdb.findAllByWhere(UserBean.class,
				"access_token='" + String.valueOf(Variable.SETTING_USER_TOKEN).replace("'", "''") + "'");
		// An empty result changes nothing, and the server request below still runs whether or not
		// a row was found.
		if (list != null && list.size() > 0) {
			UserBean bean = list.get(0);
			if (bean != null) {
				this.bean = bean;
				this.type = bean.getType();
				showData2View(bean);
			} else {
				settings_login_mark_btn.setVisibility(View.GONE);
			}
		}
		// Always called, so the server copy overwrites the DB copy in bean, type and the views
		// once it arrives.
		getUserInfo();
	}

	/** 从服务器获取用户信息 */
	private void getUserInfo() {
		// The token is appended without encoding. A null token is added as the text "null", the
		// same as String.valueOf in the DB query.
		String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_member",
				"") + "&access_token=" + Variable.SETTING_USER_TOKEN;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String strMsg) {

				try {
					// The first parsed element is taken. An empty list throws
					// IndexOutOfBoundsException, which the catch below swallows, leaving the
					// screen as it was.
					UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t)
							.get(0);
					if (bean != null) {
						SettingForTabActivity.this.bean = bean;
						SettingForTabActivity.this.type = bean.getType();
						showData2View(bean);
					} else {
						settings_login_mark_btn.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Failures differ only in the toast: "no connection" when the device is offline,
				// otherwise a generic connection error.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	private void initLoginMark(int id, String text) {
		user_center_login_mark_img.setImageResource(id);
		user_center_login_mark.setText(text);
	}

	/** 将用户信息填充到界面上 */
	private void showData2View(UserBean bean) {
		// An empty member name keeps whatever name is already displayed rather than blanking it.
		if (!TextUtils.isEmpty(bean.getMember_name())) {
			user_center_name.setText(bean.getMember_name());
		}
		// This writes a global flag that other screens can read, so every user load refreshes it.
		Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
		// Any type other than sina, tencent, shouji or qq, including null, falls through to the
		// registered-account icon and text.
		if (TextUtils.equals("sina", bean.getType())) {
			initLoginMark(R.drawable.settings_icon_sina, "通过新浪微博帐号登录");
		} else if (TextUtils.equals("tencent", bean.getType())) {
			initLoginMark(R.drawable.settings_icon_tengxun, "通过腾讯微博帐号登录");
		} else if (TextUtils.equals("shouji", bean.getType())) {
			initLoginMark(R.drawable.user_icon_info_phone_2x, "通过手机号码登录");
		} else if (TextUtils.equals("qq", bean.getType())) {
			initLoginMark(R.drawable.user_icon_info_qq_2x, "通过QQ帐号登录");
		} else {
			initLoginMark(R.drawable.user_icon_info_m2o_2x, "通过注册帐号登录");
		}
		if (!TextUtils.isEmpty(bean.getAvatar())) {
			// The avatar is requested at 90x90 and only when non-empty, so an empty avatar keeps
			// the previous image.
			loader.displayImage(
					Util.getImageUrlByWidthHeight(bean.getAvatar(), 90, 90),
					user_center_head_img);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_center_head_img:
			if (!ConfigureUtils.isHasUserCenter()) {
				CustomToast.showToast(mContext, R.string.no_user_center);
				return;
			}
			
			// Tapping the avatar opens login only when there is no token. When a user is logged
			// in, the tap does nothing.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.setting_weather_btn:
			if (weatherIsLoad) {
				startActivity(new Intent(this, WeatherActivity.class));
			} else {
				initWeather();
			}
			break;
		case R.id.setting_clear_btn:
			if (!Util.hasStorage()) {
				CustomToast.showToast(mActivity, R.string.no_sdcard);
				return;
			}
			new ClearTask().execute();
			break;
		case R.id.setting_notify_btn:
			if (!Variable.IS_HAS_PUSH) {
				CustomToast.showToast(mContext, R.string.no_user_center);
				return;
			}
			// Flips the global flag, persists it under "is_receive_notify", and stops or resumes
			// the provider named by push_type. For any other push_type value, only the flag and
			// the checkbox change.
			if (Variable.IS_RECEIVE_NOTIFY) {
				Variable.IS_RECEIVE_NOTIFY = false;
				mSharedPreferenceService.put("is_receive_notify", false);
				if (ConfigureUtils.push_type.equals("jpush")) {
					JPushInterface.stopPush(MainApplication.getInstance());
				}
				if (ConfigureUtils.push_type.equals("avos")) {
					PushService.unsubscribe(mContext,
							ConfigureUtils.avos_channel_name);
				}
				setting_push.setChecked(false);
			} else {
				Variable.IS_RECEIVE_NOTIFY = true;
				mSharedPreferenceService.put("is_receive_notify", true);
				if (ConfigureUtils.push_type.equals("jpush")) {
					JPushInterface.resumePush(MainApplication.getInstance());
				}
				if (ConfigureUtils.push_type.equals("avos")) {
					PushService.subscribe(mContext,
							ConfigureUtils.avos_channel_name,
							WelcomeActivity.class);
				}
				setting_push.setChecked(true);
			}
			break;
		case R.id.setting_about_btn:
			Intent intent = new Intent(mContext, AboutActivity.class);
			intent.putExtra("ABOUT_TYPE", 0);
			startActivity(intent);
			break;
		case R.id.setting_feedback_btn:
			FeedbackAgent agent = new FeedbackAgent(mContext);
			agent.startFeedbackActivity();
			break;
		case R.id.setting_score_btn:
			scoreAction();
			break;
		case R.id.user_center_logout_btn:
			logout();
			break;
		case R.id.setting_faver_btn:
			startActivity(new Intent(this, FavoriteActivity.class));
			break;
		case R.id.setting_update_btn:
			showToast(R.string.umeng_update_check_update);
			// The listener is set before update() so the check result is caught. Its handling is
			// posted one second later on the main-thread handler.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(final int updataStatue,
						final UpdateResponse updateInfo) {
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							umengCheckUpdate(updataStatue, updateInfo);
						}
					}, 1000);
				}
			});
			UmengUpdateAgent.update(this);
			break;
		case R.id.setting_recommend_btn:
			String words = "";
			if (TextUtils.isEmpty(ConfigureUtils.recommend_words)) {
				words = "向你推荐一款非常棒的软件，" + ConfigureUtils.app_name + "，一手掌握。";
			} else {
				words = ConfigureUtils.recommend_words;
			}
			onSettingMessageAction(words);
			break;
		case R.id.setting_guide:
			Intent i = new Intent(this, GuideActivity.class);
			i.putExtra("flag", false);
			startActivity(i);
			break;
		case R.id.user_center_update_info_btn:
			Intent it = new Intent(mContext, UpdateInfoActivity.class);
			Bundle bundle = new Bundle();
			// The possibly null bean travels inside a Bundle stored under the extra "bean", with
			// the login type as a separate "type" extra.
			bundle.putSerializable("bean", bean);
			it.putExtra("bean", bundle);
			it.putExtra("type", type);
			mContext.startActivity(it);
			break;
		default:
			break;
		}
	}

	private void umengCheckUpdate(int updataStatue, final UpdateResponse updateInfo) {
		// Status codes other than 1, 2 and 3 produce no toast here.
		switch (updataStatue) {
		case 1:
			showToast(R.string.umeng_update_no_update);
			break;
		case 2:
			showToast(R.string.umeng_update_only_wifi);
			break;
		case 3:
			showToast(R.string.umeng_update_time_out);
			break;
		default:
			break;
		}
	}

	/** 检查是否登录 */
	private void checkLogin() {
		// An empty or null token counts as logged out. The name and avatar are reset here too,
		// because showData2View may already have filled them.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
		settings_login_mark_btn.setVisibility(View.GONE);
		user_center_logout_btn.setVisibility(View.GONE);
		user_center_update_info_btn.setVisibility(View.GONE);
		user_center_name.setText("");
		user_center_head_img.setImageResource(R.drawable.info_user_avatar);
		} else {
			settings_login_mark_btn.setVisibility(View.VISIBLE);
			user_center_logout_btn.setVisibility(View.VISIBLE);
			user_center_update_info_btn.setVisibility(View.VISIBLE);
		}
	}

	private void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getResources().getString(R.string.setting_out_account))
				.setMessage(getString(R.string.logout))
				.setPositiveButton(getString(R.string.ok_label),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
																
								// The stored user is removed before the globals are cleared. The
								// in-memory bean is left as it is, because the provider check
								// below still reads its type.
								fdb.deleteByWhere(UserBean.class, null);
								
								Variable.SETTING_USER_NAME = "";
								Variable.SETTING_USER_TOKEN = "";
								Variable.SETTING_USER_ID = "";
								Variable.SETTING_USER_MOBILE = "";
								Variable.SETTING_USER_AVATAR = "";
								
								// bean is null when neither getUserFromDB nor getUserInfo has
								// loaded a user, and then no provider session is cleared.
								String loginType = bean == null ? null : bean.getType();
								if (TextUtils.equals("sina", loginType)) {
									AccessTokenKeeper.clear(mContext);
								} else if (TextUtils.equals("tencent",
										loginType)) {
									com.tencent.weibo.sdk.android.api.util.Util
											.clearSharePersistent(mContext);
								} else if (TextUtils.equals("qq",
										loginType)) {

									// The QQ session is ended only when the SDK reports it valid,
									// so a missing or expired session is skipped.
									QQAuth mQQAuth = QQAuth.createInstance(
											Constants.TENCENT_ZONE_APP_ID,
											mContext);
									if (mQQAuth != null
											&& mQQAuth.isSessionValid()) {
										mQQAuth.logout(mContext);
									}
								}
								
								showToast(R.string.logout_success);
								
								// Must follow the token reset above, because it hides the account
								// controls based on that empty token.
								checkLogin();
								
							}

						})
				.setNegativeButton(getString(R.string.cancel_label),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();

	}

	/**
	 * 打开链接，进行评分
	 * */
	private void scoreAction() {
		String app_package_name = getPackageName();
		// Opens the app's own store page by package name. NEW_TASK lets the store app start in its
		// own task.
		Uri uri = Uri.parse("market://details?id=" + app_package_name);
		Intent it = new Intent("android.intent.action.VIEW", uri);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	/**
	 * 短信推荐操作
	 * 
	 * @param words
	 *            短信的内容
	 * */
	private void onSettingMessageAction(String words) {
		// Any failure to start the SMS composer, such as no handling app, is caught and only
		// logged.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("sms_body", words);
			intent.setType("vnd.android-dir/mms-sms");
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread. doInBackground then empties five
	 * cached-content tables and the image loader's disc and memory caches off the UI thread.
	 * Finally, onPostExecute resets the size label to "0Byte" and dismisses the dialog.
	 */
	private class ClearTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialog;

		@Override
		protected Void doInBackground(Void... params) {
			fdb.deleteByWhere(DBDetailBean.class, null);
			fdb.deleteByWhere(ReadArticleDetailBean.class, null);
			fdb.deleteByWhere(ReadArticleListBean.class, null);
			fdb.deleteByWhere(ReadMagazineBean.class, null);
			fdb.deleteByWhere(DBReadedBean.class, null);
			loader.clearDiscCache();
			loader.clearMemoryCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setting_clear_cache_size.setText("0Byte");
			if (dialog != null)
				dialog.dismiss();
			CustomToast.showToast(mActivity, "清除完成");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "正在清除...", "请您稍候");
		}

	}

	public class GetFileSize {
		/** 取得文件大小 */

		public long getFileSizes(File f) throws Exception {
			long size = 0;
			long fileSize = 0;
			if (f.exists()) {
				FileInputStream fis = null;
				fis = new FileInputStream(f);
				size = fis.available();
				fileSize = size;
			} else {
				f.createNewFile();
			}
			return fileSize;
		}

		/** 取得文件夹大小 */

		public long getFileSize(File f) throws Exception {
			long size = 0;
			File flist[] = f.listFiles();
			int count = flist.length;
			for (int i = 0; i < count; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
			return size;
		}

		/** 转换文件大小 */

		public String FormetFileSize(long fileS) {
			// "#.##" keeps at most two decimals and drops trailing zeros. For example, 1536
			// becomes 1.5KB, 1048576 becomes 1MB and 500 becomes 500Byte.
			DecimalFormat df = new DecimalFormat("#.##");
			String fileSizeString = "";
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "Byte";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
			return fileSizeString;
		}

		/** 递归 */
		public long getlist(File f) {

			// Counts non-directory entries: it starts from the direct entry count, and each
			// subdirectory adds its own count and subtracts one for itself. For example, a and b
			// plus subdirectory s holding c and d gives 3 + 2 - 1 = 4.
			long size = 0;
			File flist[] = f.listFiles();
			size = flist.length;
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getlist(flist[i]);
					size--;
				}
			}
			return size;
		}
	}

	public String getSize(File file) {
		GetFileSize getSize = new GetFileSize();
		String size = null;
		try {
			long FilesSize;
			// A directory is measured recursively and a plain file by its own size. The result is
			// formatted, or null if measuring threw.
			if (file.isDirectory()) {
				FilesSize = getSize.getFileSize(file);
			} else {
				FilesSize = getSize.getFileSizes(file);
			}
			size = getSize.FormetFileSize(FilesSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Same as getSize(File), but built from a path string.
	 */
	public String getSize(String filePath) {
		String size = null;
		GetFileSize getSize = new GetFileSize();
		try {
			File f = new File(filePath);
			long FilesSize;
			if (f.isDirectory()) {
				FilesSize = getSize.getFileSize(f);
			} else {
				FilesSize = getSize.getFileSizes(f);
			}
			size = getSize.FormetFileSize(FilesSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

}
