/*
 * Builds a settings screen whose rows are shown or hidden by ConfigureUtils flags and all handled
 * by a single onClick switch. onCreate inflates the layout and calls Injection.init before init
 * and initData, because both of those use the @InjectByName fields. init wires the listeners and
 * sets row visibility. initData fills the labels, schedules a cache-size measurement and starts
 * the weather fetch. The weatherIsLoad flag ties the weather callback to the weather row: until a
 * fetch succeeds, tapping the row retries the fetch instead of opening the weather screen.
 */
package com.zenbefen.android.main.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.favor.FavoriteActivity;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.List;

public class SettingForZakerActivity extends BaseSimpleActivity implements View.OnClickListener {

	@InjectByName
	private LinearLayout setting_clear_btn, setting_notify_btn, setting_weather_btn, setting_recommend_btn,
			setting_feedback_btn, setting_update_btn, setting_about_btn, setting_bg_btn, settings_login_mark_btn,
			setting_faver_btn, setting_guide, setting_score_btn,settings_user_bind_layout;
	@InjectByName
	private View pb_loading;
	@InjectByName
	private TextView setting_clear_cache_size, setting_support_name, user_center_bind_tel_tv,
			user_center_login_mark, setting_weather, tv_weather;
	@InjectByName
	private CheckBox setting_push;
	@InjectByName
	private TextView setting_version_name;
	@InjectByName
	private ImageView user_center_login_mark_img;
	/**
	 * Static, so a later instance of this screen first shows the last measured size, until the
	 * delayed measurement in initData replaces it.
	 */
	private static String TEMP_FILE_CACHE_SIZE = "0Byte";
	/**
	 * Created during construction on the main thread, so every runnable posted here runs on the UI
	 * thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Becomes true only when the weather callback receives code 1 or 3; onClick reads it to choose
	 * between opening the weather screen and retrying.
	 */
	private boolean weatherIsLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "settings");
		mContext = this;
		View root = getLayoutInflater().inflate(R.layout.user_center_zaker, null);
		setContentView(root);
		root.setBackgroundColor(ConfigureUtils.globalBackground);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("设置");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		
		// Must come before init and initData, which dereference the injected view fields.
		Injection.init(this);
		init();
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init() {
		setting_weather_btn.setOnClickListener(this);
		setting_clear_btn.setOnClickListener(this);
		setting_notify_btn.setOnClickListener(this);
		setting_score_btn.setOnClickListener(this);
		setting_recommend_btn.setOnClickListener(this);
		setting_feedback_btn.setOnClickListener(this);
		setting_update_btn.setOnClickListener(this);
		setting_about_btn.setOnClickListener(this);
		setting_bg_btn.setOnClickListener(this);
		setting_guide.setOnClickListener(this);
		setting_faver_btn.setOnClickListener(this);
		setting_weather_btn.setVisibility(ConfigureUtils.isHasWeather()?View.VISIBLE:View.GONE);
		setting_faver_btn.setVisibility(ConfigureUtils.isCanFaver()?View.VISIBLE:View.GONE);
		setting_notify_btn.setVisibility(ConfigureUtils.isHasPush()?View.VISIBLE:View.GONE);
		setting_clear_btn.setVisibility(ConfigureUtils.isHasClearCache()?View.VISIBLE:View.GONE);
		setting_update_btn.setVisibility(ConfigureUtils.isHasUpdate()?View.VISIBLE:View.GONE);
		setting_feedback_btn.setVisibility(ConfigureUtils.isHasFeedback()?View.VISIBLE:View.GONE);
		setting_recommend_btn.setVisibility(ConfigureUtils.isHasRecommend()?View.VISIBLE:View.GONE);
		setting_score_btn.setVisibility(ConfigureUtils.isHasScore()?View.VISIBLE:View.GONE);
		setting_guide.setVisibility(ConfigureUtils.isHasGuide()?View.VISIBLE:View.GONE);
		setting_about_btn.setVisibility(ConfigureUtils.isHasAboutUs()?View.VISIBLE:View.GONE);
		setting_version_name.setVisibility(ConfigureUtils.isHasVersion()?View.VISIBLE:View.GONE);
		//引导页根据设置的引导页数量控制是否显示本界面
		if(ConfigureUtils.getGuidePicPath().size() == 0){
			setting_guide.setVisibility(View.GONE);
		}else{
			setting_guide.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		setting_version_name.setText(ConfigureUtils.app_name + " Android版 版本号 " + Util.getVersionName(mContext));
		setting_support_name.setText(ConfigureUtils.technical_support);
		setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
		// The directory walk in getSize runs on the main thread after a 1000 ms delay, so the
		// screen first appears with the stored value.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				File file = Util.getExternalCacheDir(mContext);
				TEMP_FILE_CACHE_SIZE = getSize(file);
				setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
			}
		}, 1000);
		// The checkbox only mirrors the global flags; toggling is handled by the
		// setting_notify_btn row click, which keeps the flag, the preference and the checkbox in
		// step.
		setting_push.setChecked(Variable.IS_RECEIVE_NOTIFY);
		setting_push.setEnabled(Variable.IS_HAS_PUSH);
		initWeather();

	}

	private void initWeather() {
		// Spinner on, temperature hidden until the handler below reports a result.
		pb_loading.setVisibility(View.VISIBLE);
		setting_weather.setVisibility(View.GONE);
		if(ConfigureUtils.isHasWeather()){
		// This Handler is created on the main thread, so handleMessage may update views directly;
		// only the first WeatherBean in the result list is displayed.
		new WeatherProcessor().getWeather(fdb, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Util.logt("MenuFrameRightFragment", msg.what + "");
				switch (msg.what) {
				// 1 and 3: weather data available, 2: fetch failed
				case 1:
				case 3:
					pb_loading.setVisibility(View.GONE);
					setting_weather.setVisibility(View.VISIBLE);
					List<WeatherBean> list = (List<WeatherBean>) msg.obj;
					if (list != null && list.size() > 0) {
						WeatherBean bean = list.get(0);
						tv_weather.setText(bean.getCity_name() + "天气");
						setting_weather.setText(bean.getTemp_range());
					}
					weatherIsLoad = true;
					break;
				// weatherIsLoad stays false here, so the next tap on the weather row calls
				// initWeather again; msg.obj is shown as the toast text.
				case 2:
					pb_loading.setVisibility(View.GONE);
					tv_weather.setText("获取天气");
					CustomToast.showToast(mActivity, "" + msg.obj);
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
		overridePendingTransition(R.anim.anim_fade_in, com.dingdone.lib.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_weather_btn:
			if (weatherIsLoad) {
				startActivity(new Intent(this, WeatherActivity.class));
			} else {
				initWeather();
			}
			break;
		case R.id.setting_clear_btn:
			// Clearing is only started when Util.hasStorage reports storage; otherwise a
			// no-SD-card toast is shown.
			if (Util.hasStorage()) {
				new ClearTask().execute();
			} else {
				CustomToast.showToast(mActivity, R.string.no_sdcard);
			}
			break;

		case R.id.setting_notify_btn:
			// Returns early so neither the flag nor the preference changes when push is
			// unavailable.
			if (!Variable.IS_HAS_PUSH) {
				CustomToast.showToast(mContext, R.string.no_user_center);
				return;
			}
			// Flips the in-memory flag and the "is_receive_notify" preference together. Only a
			// push_type of "jpush" or "avos" also stops or resumes the matching push library; any
			// other value changes just the flag, the preference and the checkbox.
			if (Variable.IS_RECEIVE_NOTIFY) {
				Variable.IS_RECEIVE_NOTIFY = false;
				mSharedPreferenceService.put("is_receive_notify", false);
				if (ConfigureUtils.push_type.equals("jpush")) {
					JPushInterface.stopPush(MainApplication.getInstance());
				}
				if (ConfigureUtils.push_type.equals("avos")) {
					PushService.unsubscribe(mContext, ConfigureUtils.avos_channel_name);
				}
				setting_push.setChecked(false);
			} else {
				Variable.IS_RECEIVE_NOTIFY = true;
				mSharedPreferenceService.put("is_receive_notify", true);
				if (ConfigureUtils.push_type.equals("jpush")) {
					JPushInterface.resumePush(MainApplication.getInstance());
				}
				if (ConfigureUtils.push_type.equals("avos")) {
					PushService.subscribe(mContext, ConfigureUtils.avos_channel_name, WelcomeActivity.class);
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
		case R.id.setting_faver_btn:
			startActivity(new Intent(this,FavoriteActivity.class));
			break;
		case R.id.setting_update_btn:
			showToast(R.string.umeng_update_check_update);
			// The listener is set again on every tap before update is called. Its result is
			// delayed 1000 ms and then mapped to a toast by umengCheckUpdate.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(final int updataStatue, final UpdateResponse updateInfo) {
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
			// TextUtils.isEmpty treats null and "" alike, so either one falls back to the built-in
			// recommendation text with app_name inserted.
			if (TextUtils.isEmpty(ConfigureUtils.recommend_words)) {
				onSettingMessageAction("向你推荐一款非常棒的软件，" + ConfigureUtils.app_name + "，一手掌握。");
			} else {
				onSettingMessageAction(ConfigureUtils.recommend_words);
			}

			break;
		case R.id.setting_guide:
			Intent i = new Intent(this, GuideActivity.class);
			i.putExtra("flag", false);
			startActivity(i);
			break;
		case R.id.setting_bg_btn:
			startActivity(new Intent(this, BgManagerActivity.class));
			break;

		}

	}

	/**
	 * Any status other than the three listed produces no toast here.
	 */
	private void umengCheckUpdate(int updataStatue, UpdateResponse updateInfo) {
		// 1: no update, 2: update only over wifi, 3: timeout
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
		}

	}

	/**
	 * Opens the store page for this app's own package name; any exception, such as no app handling
	 * market: URIs, is caught and only logged.
	 */
	private void scoreAction() {
		try {
			Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the SMS composer with the text prefilled through the "sms_body" extra. Like
	 * scoreAction, a missing handler is caught and only logged.
	 */
	private void onSettingMessageAction(String msg) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", msg);
		intent.setType("vnd.android-dir/mms-sms");
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread. doInBackground deletes every row of
	 * five stored bean tables (a null where clause) and clears the image loader's disc and memory
	 * caches off the UI thread. onPostExecute then resets the label to "0Byte" and dismisses the
	 * dialog.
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
			if (dialog != null) {
				dialog.dismiss();
			}
			CustomToast.showToast(mActivity, "清除完成");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "正在清除...", "请您稍候");
		}

	}

	/**
	 * A directory is summed recursively by getFileSize, while a plain file uses getFileSizes. Any
	 * exception is caught and logged, and the method then returns null. Example: a cache directory
	 * holding 1536 bytes gives "1.5KB".
	 */
	public String getSize(File file) {
		String sizeStr = null;
		GetFileSize getSize = new GetFileSize();
		try {
			long size = 0;
			size = file.isDirectory() ? getSize.getFileSize(file) : getSize.getFileSizes(file);
			sizeStr = getSize.FormetFileSize(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sizeStr;
	}

	/**
	 * Same as getSize(File), but first builds the File from a path string.
	 */
	public String getSize(String dir) {
		String sizeStr = null;
		GetFileSize getSize = new GetFileSize();
		try {
			File file = new File(dir);
			long size = 0;
			size = file.isDirectory() ? getSize.getFileSize(file) : getSize.getFileSizes(file);
			sizeStr = getSize.FormetFileSize(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sizeStr;
	}

	public class GetFileSize {

		/**
		 * Reads the size from the stream's available() for an existing file; a missing file yields
		 * 0 after createNewFile.
		 */
		public long getFileSizes(File f) throws Exception {
			long size = 0;
			if (f.exists()) {
				FileInputStream fis = null;
				fis = new FileInputStream(f);
				size = fis.available();
			} else {
				f.createNewFile();
			}
			return size;
		}

		/**
		 * Recurses into each subdirectory and adds length() for each file. Example: two files of
		 * 500 and 524 bytes plus a subdirectory holding 1024 bytes gives 2048.
		 */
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

		/**
		 * Picks the largest unit whose threshold the value reaches, using 1024-based steps. "#.##"
		 * keeps at most two decimals and drops trailing zeros. For example, 2048 gives "2KB" and
		 * 5000000 gives 5000000/1048576 ≈ 4.768, shown as "4.77MB".
		 */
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

		/**
		 * Counts entries, not bytes. It starts from the number of direct children, adds each
		 * subdirectory's own count, and subtracts one for each directory so the directory itself
		 * is not counted. Example: 2 files plus one subdirectory holding 3 files gives 3 + 3 − 1 =
		 * 5.
		 */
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

}
