/*
 * Drives the right-hand settings and user panel of a sliding menu. It inflates one layout once,
 * binds views to fields, shows or hides each entry from app configuration, and routes every tap
 * through one click switch. On resume, user data is shown first from the local database. A server
 * request then follows and replaces the stored row, while the access token in Variable decides
 * which login controls appear. Check-in, push toggling, cache clearing, weather, update checks,
 * rating and SMS recommendation each start in onClick and report back through toasts or view
 * updates.
 */
package com.zenbefen.android.main.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.avos.avoscloud.PushService;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.CheckInBean;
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
import com.zenbefen.android.main.setting.AboutActivity;
import com.zenbefen.android.main.setting.UserCenterActivity;
import com.zenbefen.android.main.setting.UserInfo;
import com.zenbefen.android.main.share.AccessTokenKeeper;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.share.ShareCallBack;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.slidingmenu.lib.SlidingMenu;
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

public class MenuFrameRightFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Filled by Injection.init in onCreateView, which runs before init() and initData() first
	 * touch these views.
	 */
	@InjectByName
	private TextView user_center_login_mark, user_center_checkin_tv,
			user_center_name, user_center_bind_tel_tv, setting_weather,
			setting_clear_cache_size, tv_weather;
	@InjectByName
	private RoundImageView user_center_head_img;
	@InjectByName
	private LinearLayout setting_weather_btn, settings_checkin_btn,
			settings_login_mark_btn, settings_user_bind_layout,
			setting_clear_btn, setting_notify_btn, setting_score_btn,
			setting_recommend_btn, setting_feedback_btn, setting_update_btn,
			setting_guide, setting_about_btn, setting_faver_btn;
	@InjectByName
	private ImageView user_center_login_mark_img;
	@InjectByName
	private View user_center_logout_btn, setting_user_center, pb_loading;
	@InjectByName
	private TextView setting_support_name, setting_version_name;
	@InjectByName
	private CheckBox setting_push;
	/**
	 * Used to delay the cache-size scan and the update-check result by 1000 ms each.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Static, so the size computed by the last scan outlives this instance and is shown on a newly
	 * built view until the delayed scan replaces it.
	 */
	private static String TEMP_FILE_CACHE_SIZE = "0Byte";
	/**
	 * Assigned only in setUserInfo, from the login info kept by AuthUtils.
	 */
	UserInfo user;
	/**
	 * Latest user shown, from the database or the server; its type is copied into type, which
	 * logout uses to pick the third-party session to clear.
	 */
	private UserBean bean;
	/**
	 * 0 lets the check-in button call the server; any other value only shows the
	 * already-checked-in toast. It stays 0 until a user with a non-empty sign flag is shown.
	 */
	private int isSign;
	private String type;
	/**
	 * Set once the weather handler receives data; until then tapping the weather entry retries the
	 * request instead of opening WeatherActivity.
	 */
	private boolean weatherIsLoad = false;

	public MenuFrameRightFragment(SlidingMenu slidingMenu) {
	}

	public MenuFrameRightFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records a "settings" analytics event once per fragment creation, not per view rebuild.
		MobclickAgent.onEvent(mContext, "settings");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		// The view is inflated, injected and wired only once per fragment instance; later calls
		// hand back the same view.
		if (mContentView == null) {
			mContentView = mInflater.inflate(R.layout.user_center_slide, null);
			Injection.init(this, mContentView);
			init();
			initData();
		}
		// A reused view can still be attached to the container from an earlier call, and adding a
		// view that already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup vg = (ViewGroup) mContentView.getParent();
		if (vg != null) {
			vg.removeView(mContentView);
		}
		return mContentView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so the analytics session is timed.
		MobclickAgent.onPause(mContext);
	}

	/**
	 * An empty or null token counts as logged out: the login mark, logout and check-in entries are
	 * hidden and the name and avatar are reset. With a token, check-in appears only when the
	 * configuration enables it; name and avatar are left to showData2View.
	 */
	private void checkLogin() {
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			settings_login_mark_btn.setVisibility(View.GONE);
			user_center_logout_btn.setVisibility(View.GONE);
			settings_checkin_btn.setVisibility(View.GONE);
			user_center_name.setText("");
			user_center_head_img
					.setImageResource(R.drawable.info_user_avatar);
		} else {
			settings_login_mark_btn.setVisibility(View.VISIBLE);
			user_center_logout_btn.setVisibility(View.VISIBLE);
			settings_checkin_btn
					.setVisibility(ConfigureUtils.isHasCheckIn() ? View.VISIBLE
							: View.GONE);
		}
	}

	/**
	 * Shows the cached user immediately, then always asks the server for fresh data, even when no
	 * cached row matches. String.valueOf turns a null token into the text "null" before it is
	 * escaped.
	 */
	private void getUserFromDB() {
		// 转义单引号，防止拼接进 SQL 的令牌破坏查询
		List<UserBean> users = fdb.findAllByWhere(UserBean.class,
				"access_token='"
						+ String.valueOf(Variable.SETTING_USER_TOKEN).replace("'", "''")
						+ "'");
		// Only the first match is used; with no match the panel keeps whatever it showed before.
		if (users != null && users.size() > 0) {
			UserBean ub = users.get(0);
			if (ub != null) {
				bean = ub;
				type = bean.getType();
				showData2View(ub);
			} else {
				settings_login_mark_btn.setVisibility(View.GONE);
			}
		}
		getUserInfo();// 更新用户数据
	}

	/**
	 * Requests the user record for the current token. On success it shows that record and stores
	 * it as the only cached user. On failure it only reports the connection state.
	 */
	private void getUserInfo() {
		String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_member", "");
		url += "&access_token="+Variable.SETTING_USER_TOKEN;
		fh.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t, String url) {
				try {
					// get(0) throws on an empty list; the catch below then returns, so an empty
					// response neither updates the view nor touches the database.
					UserBean ub = (UserBean) BaseJsonUtil.getSettingList(t)
							.get(0);
					// With no user in the response, or no one signed in, the mark is hidden
					// and nothing is persisted.
					if (ub == null || TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						settings_login_mark_btn.setVisibility(View.GONE);
						return;
					}
					bean = ub;
					type = bean.getType();
					showData2View(bean);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Stamping the current token on the bean lets getUserFromDB find this row on the
				// next resume, since it queries by access_token. Deleting all rows first keeps at
				// most one cached user. Storage errors are ignored because the view is already
				// updated.
				try {
					bean.setAccess_token(Variable.SETTING_USER_TOKEN);
					fdb.deleteByWhere(UserBean.class, null);
					fdb.save(bean);
				} catch (Exception e) {

				}
			};

			public void onFailure(Throwable t, String strMsg) {
				// Tells a missing network apart from a failed request so the toast names the right
				// cause.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			};
		});
	}

	private void initLoginMark(int res, String mark) {
		user_center_login_mark_img.setImageResource(res);
		user_center_login_mark.setText(mark);
	}

	/**
	 * Fills the name, login mark, avatar and check-in label from one user, and also writes the
	 * global IS_EXIST_PASSWORD flag. An empty name keeps the previous text. An unknown or null
	 * type falls through to the ordinary-account mark. setAlpha needs API 11, hence the NewApi
	 * suppression.
	 */
	@SuppressLint("NewApi")
	private void showData2View(UserBean bean) {
		if (!TextUtils.isEmpty(bean.getMember_name())) {
			user_center_name.setText(bean.getMember_name());
		}
		Variable.IS_EXIST_PASSWORD = bean.getIs_exist_password();
		if (TextUtils.equals("sina", bean.getType())) {
			initLoginMark(R.drawable.settings_icon_sina, "通过新浪微博帐号登录");
		} else if (TextUtils.equals("tencent", bean.getType())) {
			initLoginMark(R.drawable.settings_icon_tengxun, "通过腾讯微博帐号登录");
		} else if (TextUtils.equals("shouji", bean.getType())) {
			initLoginMark(R.drawable.user_icon_info_phone_2x, "通过手机号码登录");
		} else if (TextUtils.equals("qq", bean.getType())) {
			initLoginMark(R.drawable.user_icon_info_qq_2x, "通过QQ帐号登录");
		} else {
			initLoginMark(R.drawable.user_icon_info_m2o_2x, "通过普通用户登录");
		}
		if (!TextUtils.isEmpty(bean.getAvatar())) {
			// The avatar is requested as a 200 by 200 image.
			loader.displayImage(
					Util.getImageUrlByWidthHeight(bean.getAvatar(), 200, 200),
					user_center_head_img);
		}
		if (!TextUtils.isEmpty(bean.getIsSign())) {
			// Non-numeric text parses to 0, so "abc" shows the button as available while "1" shows
			// it dimmed to 0.3 alpha. An empty flag leaves both the label and isSign unchanged.
			try {
				isSign = Integer.valueOf(bean.getIsSign());
			} catch (Exception e) {
				isSign = 0;
			}
			if (isSign == 0) {
				user_center_checkin_tv.setText("签到");
				user_center_checkin_tv.setAlpha(1.0f);
				user_center_checkin_tv.setTextColor(Color.parseColor("#ffffff"));
			} else {
				user_center_checkin_tv.setText("已签到");
				user_center_checkin_tv.setAlpha(0.3f);
				user_center_checkin_tv.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	}

	/**
	 * Uses the login info kept by AuthUtils rather than the cached UserBean. Only "sina_weibo" and
	 * "tencent_weibo" change the login mark; other types keep its current text and icon. Any
	 * exception in the block, such as a null type, is printed and the remaining updates are
	 * skipped.
	 */
	private void setUserInfo() {
		boolean isHashUserCneter = ConfigureUtils.isHasUserCenter();

		if (isHashUserCneter) {
			setting_user_center.setVisibility(View.VISIBLE);
			settings_login_mark_btn.setVisibility(View.VISIBLE);
			user = new AuthUtils().getLoginUserInfo(getActivity());
			if (user != null) {
				user_center_logout_btn.setVisibility(View.VISIBLE);
				try {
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
					loader.displayImage(user.getAvatarUrl(),
							user_center_head_img);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				user_center_head_img
						.setImageResource(R.drawable.info_user_avatar);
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
		MobclickAgent.onResume(mContext);
		// Cached data is shown before checkLogin sets visibility from the current token; the
		// server refresh started here lands later on its own callback.
		getUserFromDB();
		checkLogin();
	}

	/**
	 * Registers this fragment as the listener for every tappable view, then shows each optional
	 * entry only when its configuration flag is set.
	 */
	private void init() {
		user_center_head_img.setOnClickListener(this);
		user_center_logout_btn.setOnClickListener(this);
		setting_weather_btn.setOnClickListener(this);
		settings_login_mark_btn.setOnClickListener(this);
		settings_user_bind_layout.setOnClickListener(this);
		setting_clear_btn.setOnClickListener(this);
		setting_notify_btn.setOnClickListener(this);
		setting_score_btn.setOnClickListener(this);
		setting_recommend_btn.setOnClickListener(this);
		setting_feedback_btn.setOnClickListener(this);
		setting_update_btn.setOnClickListener(this);
		setting_about_btn.setOnClickListener(this);
		setting_faver_btn.setOnClickListener(this);
		setting_guide.setOnClickListener(this);
		settings_checkin_btn.setOnClickListener(this);
		setting_push.setOnClickListener(this);
		setting_weather_btn
				.setVisibility(ConfigureUtils.isHasWeather() ? View.VISIBLE
						: View.GONE);
		setting_faver_btn
				.setVisibility(ConfigureUtils.isCanFaver() ? View.VISIBLE
						: View.GONE);
		setting_notify_btn
				.setVisibility(ConfigureUtils.isHasPush() ? View.VISIBLE
						: View.GONE);
		setting_clear_btn
				.setVisibility(ConfigureUtils.isHasClearCache() ? View.VISIBLE
						: View.GONE);
		setting_update_btn
				.setVisibility(ConfigureUtils.isHasUpdate() ? View.VISIBLE
						: View.GONE);
		setting_feedback_btn
				.setVisibility(ConfigureUtils.isHasFeedback() ? View.VISIBLE
						: View.GONE);
		setting_recommend_btn
				.setVisibility(ConfigureUtils.isHasRecommend() ? View.VISIBLE
						: View.GONE);
		setting_score_btn
				.setVisibility(ConfigureUtils.isHasScore() ? View.VISIBLE
						: View.GONE);
		setting_guide.setVisibility(ConfigureUtils.isHasGuide() ? View.VISIBLE
				: View.GONE);
		setting_about_btn
				.setVisibility(ConfigureUtils.isHasAboutUs() ? View.VISIBLE
						: View.GONE);
		setting_version_name
				.setVisibility(ConfigureUtils.isHasVersion() ? View.VISIBLE
						: View.GONE);
		// This overrides the isHasGuide result: the guide entry ends up visible whenever guide
		// pictures exist and hidden when there are none.
		if (ConfigureUtils.getGuidePicPath().size() == 0) {
			setting_guide.setVisibility(View.GONE);
		} else {
			setting_guide.setVisibility(View.VISIBLE);
		}

	}

	private void initData() {
		// For example, app_name "News" and version name "2.1" give "News Android版 版本号 2.1".
		setting_version_name.setText(ConfigureUtils.app_name + " Android版"
				+ " 版本号 " + Util.getVersionName(mContext));
		setting_support_name.setText(ConfigureUtils.technical_support);
		setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
		// The scan of the external cache directory runs 1000 ms later, so the label first shows
		// the previous static value and then the new one.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				File file = Util.getExternalCacheDir(mContext);
				TEMP_FILE_CACHE_SIZE = getSize(file);
				setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);

			}
		}, 1000);
		setting_push.setChecked(Variable.IS_RECEIVE_NOTIFY);
		// The checkbox mirrors the stored preference and is disabled when push is not available.
		setting_push.setEnabled(Variable.IS_HAS_PUSH);
		initWeather();
	}

	/**
	 * Shows the spinner and hides the temperature until the handler gets a result. Codes 1 and 3
	 * both carry a weather list in msg.obj. Code 2 only hides the spinner and shows a prompt to
	 * fetch weather. Any other code is logged and changes nothing.
	 */
	private void initWeather() {
		pb_loading.setVisibility(View.VISIBLE);
		setting_weather.setVisibility(View.GONE);
		if (ConfigureUtils.isHasWeather()) {
			new WeatherProcessor().getWeather(fdb, new Handler() {
				@SuppressWarnings("unchecked")
				public void handleMessage(Message msg) {
					Util.logt("MenuFrameRightFragment", msg.what + "");
					switch (msg.what) {
					case 1:
					case 3:
						pb_loading.setVisibility(View.GONE);
						setting_weather.setVisibility(View.VISIBLE);
						List<WeatherBean> data_list = (List<WeatherBean>) msg.obj;
						// Only the first entry is shown. weatherIsLoad is set even for an empty
						// list, so the next tap opens WeatherActivity rather than retrying.
						if (data_list != null && data_list.size() > 0) {
							WeatherBean bean = (WeatherBean) data_list.get(0);
							tv_weather.setText(bean.getCity_name() + "天气");
							setting_weather.setText(bean.getTemp_range());
						}
						weatherIsLoad = true;
						break;
					case 2:// 没有数据
						pb_loading.setVisibility(View.GONE);
						tv_weather.setText("获取天气");
						break;
					}
				};
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_center_head_img:
			if (!ConfigureUtils.isHasUserCenter()) {// 如果没包含用户中心模块给出提示
				CustomToast.showToast(mContext, R.string.no_user_center);
			} else {
				// With no token the tap opens login, otherwise the user center; both use the same
				// slide transition.
				if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN))
					startActivity(new Intent(mContext, LoginActivity.class));
				else
					startActivity(new Intent(mContext, UserCenterActivity.class));
				getActivity().overridePendingTransition(
						com.dingdone.lib.R.anim.slide_in_right,
						com.dingdone.lib.R.anim.slide_out_left);
			}
			break;
		case R.id.setting_weather_btn:
			if (weatherIsLoad) {
				startActivity(new Intent(getActivity(), WeatherActivity.class));
			} else {
				initWeather();
			}
			break;
		case R.id.setting_clear_btn:
			// Without external storage the method returns before starting the clearing task.
			if (!Util.hasStorage()) {
				showToast(R.string.no_sdcard);
				return;
			}
			new ClearTask().execute();
			break;
		case R.id.setting_notify_btn:
			// Flips the global notify flag, saves it under "is_receive_notify", then stops or
			// resumes JPush or unsubscribes or subscribes the configured channel, depending on
			// push_type. Any other push_type changes only the flag and the preference. The
			// checkbox is set last so it matches the new flag.
			if (!Variable.IS_HAS_PUSH) {
				CustomToast.showToast(mContext, R.string.no_user_center);
			} else if (Variable.IS_RECEIVE_NOTIFY) {
				Variable.IS_RECEIVE_NOTIFY = false;
				mSharedPreferenceService.put("is_receive_notify", false);
				if (ConfigureUtils.push_type.equals("jpush"))
					JPushInterface.stopPush(MainApplication.getInstance());
				if (ConfigureUtils.push_type.equals("avos"))
					PushService.unsubscribe(mContext,
							ConfigureUtils.avos_channel_name);
				setting_push.setChecked(false);
			} else {
				Variable.IS_RECEIVE_NOTIFY = true;
				mSharedPreferenceService.put("is_receive_notify", true);
				if (ConfigureUtils.push_type.equals("jpush"))
					JPushInterface.resumePush(MainApplication.getInstance());
				if (ConfigureUtils.push_type.equals("avos"))
					PushService.subscribe(mContext,
							ConfigureUtils.avos_channel_name,
							WelcomeActivity.class);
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
		case R.id.settings_checkin_btn:
			if (isSign == 0) {
				checkIn();
			} else {
				showToast(R.string.checkin_already);
			}
			break;
		case R.id.setting_faver_btn:
			startActivity(new Intent(getActivity(), FavoriteActivity.class));
			break;
		// Tapping the checkbox runs the same toggle as the row, so its final checked state is set
		// explicitly from the flag.
		case R.id.setting_push:
			if (!Variable.IS_HAS_PUSH) {
				CustomToast.showToast(mContext, R.string.no_user_center);
			} else if (Variable.IS_RECEIVE_NOTIFY) {
				Variable.IS_RECEIVE_NOTIFY = false;
				mSharedPreferenceService.put("is_receive_notify", false);
				if (ConfigureUtils.push_type.equals("jpush"))
					JPushInterface.stopPush(MainApplication.getInstance());
				if (ConfigureUtils.push_type.equals("avos"))
					PushService.unsubscribe(mContext,
							ConfigureUtils.avos_channel_name);
				setting_push.setChecked(false);
			} else {
				Variable.IS_RECEIVE_NOTIFY = true;
				mSharedPreferenceService.put("is_receive_notify", true);
				if (ConfigureUtils.push_type.equals("jpush"))
					JPushInterface.resumePush(MainApplication.getInstance());
				if (ConfigureUtils.push_type.equals("avos"))
					PushService.subscribe(mContext,
							ConfigureUtils.avos_channel_name,
							WelcomeActivity.class);
				setting_push.setChecked(true);
			}
			break;
		case R.id.setting_update_btn:
			showToast(R.string.umeng_update_check_update);
			// The listener is registered before update() starts the check, so the result reaches
			// umengCheckUpdate 1000 ms after it returns.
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
			UmengUpdateAgent.update(mContext);
			break;
		case R.id.setting_recommend_btn:
			// An empty recommend_words falls back to a built-in sentence containing the app name.
			if (TextUtils.isEmpty(ConfigureUtils.recommend_words))
				onSettingMessageAction("向你推荐一款非常棒的软件，"
						+ ConfigureUtils.app_name + "，一手掌握。");
			else
				onSettingMessageAction(ConfigureUtils.recommend_words);
			break;
		case R.id.setting_guide:
			Intent i = new Intent(getActivity(), GuideActivity.class);
			i.putExtra("flag", false);
			startActivity(i);
			break;

		default:
			break;
		}

	}

	private void checkIn() {
		// Sends the check-in request for the current token. Util.isValidData receives the failure
		// text to use for a rejected response. Only a status of "1" counts as success. It dims the
		// label, plays the credit animation, then calls getUserInfo, which re-derives isSign
		// through showData2View. Any other status or a parse error shows the failure toast.
		String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_membersign", "");
		url += "&access_token=" + Variable.SETTING_USER_TOKEN;
		fh.get(url, new AjaxCallBack<String>() {

			@SuppressLint("NewApi")
			public void onSuccess(String t, String url) {
				boolean isValidData = Util.isValidData(mContext, t, "签到失败！");
				if (isValidData) {
					try {
						CheckInBean bean = JsonUtil.getCheckInBean(t);
						if (bean != null && "1".equals(bean.getStatus())) {
							user_center_checkin_tv.setText("已签到");
							user_center_checkin_tv.setAlpha(0.3f);
							user_center_checkin_tv.setTextColor(Color
									.parseColor("#ffffff"));
							ShareCallBack.showScoreAnimofCenterText(mContext,
									bean.getCopywriting_credit(), "", 0, true);
							getUserInfo();
						} else {
							showToast("签到失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("签到失败！");
					}
				}
			};

			public void onFailure(Throwable t, String strMsg) {
				// On failure two toasts appear: the connection cause first, then the generic
				// check-in failure.
				if (!Util.isConnected())
					showToast(R.string.no_connection);
				else
					showToast(R.string.error_connection);
				showToast("签到失败！");
			};
		});

	}

	/**
	 * Asks for confirmation first. On OK it removes every cached UserBean row and empties the
	 * global user fields. It then clears the third-party session for the type of the last loaded
	 * user. checkLogin runs afterwards, sees the now empty token and hides the logged-in controls.
	 */
	private void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getResources().getString(R.string.setting_out_account))
				.setMessage(getString(R.string.logout))
				.setPositiveButton(getString(R.string.ok_label),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								fdb.deleteByWhere(UserBean.class, null);
								Variable.SETTING_USER_NAME = "";
								Variable.SETTING_USER_TOKEN = "";
								Variable.SETTING_USER_ID = "";
								Variable.SETTING_USER_MOBILE = "";
								Variable.SETTING_USER_AVATAR = "";
								if (TextUtils.equals("sina", type)) {
									AccessTokenKeeper.clear(mContext);
								} else if (TextUtils.equals("tencent",
										type)) {
									com.tencent.weibo.sdk.android.api.util.Util
											.clearSharePersistent(mContext);
								}else if (TextUtils.equals("qq", type)) {
									// The QQ session is logged out only when the created instance
									// reports a valid session.
									QQAuth mQQAuth = QQAuth.createInstance(
											Constants.TENCENT_ZONE_APP_ID,
											mContext);
									if (mQQAuth != null
											&& mQQAuth.isSessionValid()) {
										mQQAuth.logout(mContext);
									}
								}
								showToast(R.string.logout_success);
								checkLogin();
							}
						})
				.setNegativeButton(getString(R.string.cancel_label),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	private void scoreAction() {
		try {
			// Opens the store page for this package; if no app handles the market link, the
			// exception is printed and nothing else happens.
			Uri uri = Uri.parse("market://details?id="
					+ getActivity().getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onSettingMessageAction(String text) {
		// Opens an SMS composer prefilled with the text; a failure to start it is printed and
		// ignored.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.putExtra("sms_body", text);
		intent.setType("vnd.android-dir/mms-sms");
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread. doInBackground deletes the
	 * reading-history tables and the image loader's disc and memory caches off the UI thread.
	 * onPostExecute sets the label to "0Byte" without rescanning and closes the dialog.
	 */
	private class ClearTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialog;

		@Override
		protected Void doInBackground(Void... params) {
			// 清除浏览记录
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
			if (dialog != null) {
				dialog.dismiss();
			}
			showToast("清除完成");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "正在清除...", "请您稍候");
		}

	}

	/**
	 * Helpers for measuring and formatting file and directory sizes; getSize creates one per call.
	 */
	public class GetFileSize {
		// 取得文件大小
		public long getFileSizes(File f) throws Exception {
			long s = 0;
			FileInputStream fis = null;
			try {
				if (f.exists()) {
					fis = new FileInputStream(f);
					s = fis.available();
				} else {
					f.createNewFile();
				}
			} catch (Exception e) {

			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return s;
		}

		// 取得文件夹大小
		public long getFileSize(File f) throws Exception {
			long size = 0;
			File flist[] = f.listFiles();
			for (int i = 0, l = flist.length; i < l; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
			return size;
		}

		// 转换文件大小
		public String FormetFileSize(long fileS) {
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

		// 递归求取目录文件个数
		public long getlist(File f) {
			long size = 0;
			File flist[] = f.listFiles();
			size = flist.length;
			for (int i = 0, l = flist.length; i < l; i++) {
				if (flist[i].isDirectory()) {
					size = size + getlist(flist[i]);
					size--;
				}
			}
			return size;
		}
	}

	/**
	 * Measures a directory recursively or a single file directly, then formats the result; any
	 * exception yields null.
	 */
	public String getSize(File file) {

		String size = null;
		try {
			GetFileSize gfs = new GetFileSize();
			long fileSize = 0;
			if (file.isDirectory()) {
				fileSize = gfs.getFileSize(file);
			} else {
				fileSize = gfs.getFileSizes(file);
			}
			size = gfs.FormetFileSize(fileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Same as getSize(File), but builds the File from the given path first.
	 */
	public String getSize(String filePath) {

		String size = null;
		try {
			GetFileSize gfs = new GetFileSize();
			long fileSize = 0;
			File file = new File(filePath);
			if (file.isDirectory()) {
				fileSize = gfs.getFileSize(file);
			} else {
				fileSize = gfs.getFileSizes(file);
			}
			size = gfs.FormetFileSize(fileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Any status other than the three handled here shows no toast from this method.
	 */
	private void umengCheckUpdate(int updataStatue, UpdateResponse updateInfo) {
		switch (updataStatue) {
		case 1: // has no update
			showToast(R.string.umeng_update_no_update);
			break;
		case 2: // none wifi
			showToast(R.string.umeng_update_only_wifi);
			break;
		case 3: // time out
			showToast(R.string.umeng_update_time_out);
			break;
		}
	}
}
