/*
 * Builds the settings screen. init binds the views and registers this activity as the click
 * listener, initData shows or hides each entry according to ConfigureUtils flags, and onClick
 * routes every tap by view id. The push toggle state lives in the static
 * Variable.IS_RECEIVE_NOTIFY and is mirrored into shared preferences; onResume redraws the on/off
 * indicators from that flag each time the screen returns to the foreground. The update check is
 * asynchronous: a listener is registered before the update request, and its result reaches
 * umengCheckUpdate on the main thread after a delay.
 */
package com.zenbefen.android.main.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.avos.avoscloud.PushService;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingForNewActivity extends BaseSimpleActivity implements View.OnClickListener {
	private Button userinfoBtn;
	private Button guideBtn;
	private Button aboutBtn;
	private Button feedBackBtn;

	private Button scoreBtn;
	private LinearLayout notifyLayout;
	private LinearLayout pushOnLayout;
	private LinearLayout pushOFFLayout;
	private LinearLayout updateVersionLayout;

	private TextView versionTextView;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread, where the update toasts are shown.
	 */
	private Handler mHandler = new Handler();
	private TextView setting_company_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "settings");
		setContentView(R.layout.set_activity);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("设置");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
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
		// Runs on every resume, not only after onCreate, so the two indicator layouts follow the
		// current flag; exactly one of them is visible.
		if (Variable.IS_RECEIVE_NOTIFY) {
			pushOnLayout.setVisibility(View.VISIBLE);
			pushOFFLayout.setVisibility(View.GONE);
		} else {
			pushOnLayout.setVisibility(View.GONE);
			pushOFFLayout.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		setting_company_text = (TextView) findViewById(R.id.setting_company_text);
		notifyLayout = (LinearLayout) findViewById(R.id.setting_notify_btn);
		notifyLayout.setOnClickListener(this);
		pushOnLayout = (LinearLayout) findViewById(R.id.btn_on_layout);
		pushOFFLayout = (LinearLayout) findViewById(R.id.btn_off_layout);
		userinfoBtn = (Button) findViewById(R.id.setting_userinfo_btn);
		userinfoBtn.setOnClickListener(this);
		guideBtn = (Button) findViewById(R.id.setting_new_lead_btn);
		guideBtn.setOnClickListener(this);
		aboutBtn = (Button) findViewById(R.id.setting_about_btn);
		aboutBtn.setOnClickListener(this);

		updateVersionLayout = (LinearLayout) findViewById(R.id.settinig_update_version);
		updateVersionLayout.setOnClickListener(this);
		versionTextView = (TextView) findViewById(R.id.setting_version_name);

		feedBackBtn = (Button) findViewById(R.id.setting_feedback_btn);
		feedBackBtn.setOnClickListener(this);
		scoreBtn = (Button) findViewById(R.id.setting_score_btn);
		scoreBtn.setOnClickListener(this);
	}

	private void initData() {
		setting_company_text
				.setText(!TextUtils.isEmpty(ConfigureUtils.technical_support) ? ConfigureUtils.technical_support : "");

		versionTextView.setText("V " + Util.getVersionName(this));

		// The guide entry is shown only when at least one guide picture is configured.
		if (ConfigureUtils.getGuidePicPath().size() == 0) {
			guideBtn.setVisibility(View.GONE);
		} else {
			guideBtn.setVisibility(View.VISIBLE);
		}
		// The user-info entry is hidden regardless of configuration.
		userinfoBtn.setVisibility(View.GONE);
		notifyLayout.setVisibility(ConfigureUtils.isHasPush() ? View.VISIBLE : View.GONE);

		aboutBtn.setVisibility(ConfigureUtils.isHasAboutUs() ? View.VISIBLE : View.GONE);

		feedBackBtn.setVisibility(ConfigureUtils.isHasFeedback() ? View.VISIBLE : View.GONE);

		scoreBtn.setVisibility(ConfigureUtils.isHasScore() ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_notify_btn:
			// Toggles push: flip the flag, persist it under is_receive_notify, then stop or resume
			// delivery through the service named by push_type. A push_type other than jpush or
			// avos changes only the flag and the indicators.
			if (Variable.IS_RECEIVE_NOTIFY) {
				Variable.IS_RECEIVE_NOTIFY = false;
				mSharedPreferenceService.put("is_receive_notify", false);
				if (ConfigureUtils.push_type.equals("jpush")) {
					JPushInterface.stopPush(MainApplication.getInstance());
				}

				if (ConfigureUtils.push_type.equals("avos")) {
					// Unsubscribing from the configured channel stops avos delivery; the matching
					// subscribe below names WelcomeActivity as the screen opened from a
					// notification.
					PushService.unsubscribe(mContext, ConfigureUtils.avos_channel_name);
				}

				pushOnLayout.setVisibility(View.GONE);
				pushOFFLayout.setVisibility(View.VISIBLE);
			} else {
				Variable.IS_RECEIVE_NOTIFY = true;
				mSharedPreferenceService.put("is_receive_notify", true);

				if (ConfigureUtils.push_type.equals("jpush")) {
					JPushInterface.resumePush(MainApplication.getInstance());
				}

				if (ConfigureUtils.push_type.equals("avos")) {
					PushService.subscribe(mContext, ConfigureUtils.avos_channel_name, WelcomeActivity.class);
				}

				pushOnLayout.setVisibility(View.VISIBLE);
				pushOFFLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.setting_userinfo_btn:
			// An empty token means no one is signed in, so the login screen opens instead of the
			// user centre.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				startActivity(new Intent(mContext, UserCenterActivity2.class));
			}
			overridePendingTransition(com.dingdone.lib.R.anim.slide_in_right, com.dingdone.lib.R.anim.slide_out_left);
			break;
		case R.id.setting_new_lead_btn:
			Intent i = new Intent(this, GuideActivity.class);
			i.putExtra("flag", false);
			startActivity(i);
			break;

		case R.id.setting_about_btn:// 关于我们
			Intent intent = new Intent(mContext, AboutActivity.class);
			intent.putExtra("ABOUT_TYPE", 0);
			startActivity(intent);
			break;

		case R.id.settinig_update_version:// 更新版本
			showToast(R.string.umeng_update_check_update);
			// The listener is set before update is called so the response is delivered to it; it
			// then defers reporting by 1000 ms through mHandler before umengCheckUpdate picks the
			// toast.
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

		case R.id.setting_feedback_btn:
			FeedbackAgent agent = new FeedbackAgent(mContext);
			agent.startFeedbackActivity();
			break;
		case R.id.setting_score_btn:
			scoreAction();
			break;
		case R.id.setting_recommend_btn:
			onSettingMessageAction(R.string.recommend_msg);
			break;
		}
	}

	/**
	 * 去评价
	 */
	private void scoreAction() {
		try {
			// Opens this app's store page through the market: scheme; any failure, such as no
			// installed app handling the URI, is caught and only logged.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享
	 */
	private void onSettingMessageAction(int msgId) {
		try {
			// Opens an SMS composer prefilled with the text through the sms_body extra; the MIME
			// type selects the messaging app, and a failure to start it is caught and logged.
			Intent t = new Intent(Intent.ACTION_VIEW);
			t.putExtra("sms_body", getString(msgId));
			t.setType("vnd.android-dir/mms-sms");
			mContext.startActivity(t);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the overload above but takes the message text directly instead of a string resource
	 * id.
	 */
	private void onSettingMessageAction(String msg) {
		try {
			Intent t = new Intent(Intent.ACTION_VIEW);
			t.putExtra("sms_body", msg);
			t.setType("vnd.android-dir/mms-sms");
			mContext.startActivity(t);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void umengCheckUpdate(int updataStatue, UpdateResponse updateInfo) {
		// Status codes 1, 2 and 3 each map to a toast; any other status produces no toast from
		// this method.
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
		default:
			break;
		}
	}

}
