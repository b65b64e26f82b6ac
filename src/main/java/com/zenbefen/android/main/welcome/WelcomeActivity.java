/*
 * Startup screen that requires network access, loads configuration, optionally shows a cached ad
 * image and then forwards to the guide or the main screen. Each onResume checks connectivity.
 * Without a connection, a dialog offers to open network settings or quit; the first time a
 * connection is found, initDate loads the configuration. On success, displayWelcome waits a
 * second, then either shows ad.png for the stored time or routes on directly. Two flags coordinate
 * this: mIsStarted keeps configuration loading to one run, and mIsFinishWelcome stops the ad timer
 * from navigating after an ad tap already has.
 */
package com.zenbefen.android.main.welcome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.FileHelper;
import com.zenbefen.android.main.util.InitUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.WriteConfigures;
import com.zenbefen.android.main.vod.RadioNotification;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class WelcomeActivity extends InstrumentedActivity {

	private Context mContext;
	private Handler mHandler = null;
	private FrameLayout mAdLayout;
	private ImageView mAdImg;
	private ImageView mAdDownloadBtn;
	private SharedPreferenceService mSharedPreferenceService;
	private TextView tv_copyright;
	/**
	 * True once an ad tap has opened the main screen, so the pending ad timer must not navigate
	 * again.
	 */
	private boolean mIsFinishWelcome = false;
	/**
	 * Set on the first connected check so initDate, and the whole startup chain, runs once per
	 * activity instance.
	 */
	private boolean mIsStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mHandler = new Handler();
		setContentView(R.layout.welcome);
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		// Only wires the views here; configuration loading waits for the network check in
		// onResume.
		getViews();

	}

	private void initDate() {
		tv_copyright = ((TextView) findViewById(R.id.tv_copyright));

		String copyright = ConfigureUtils.parseValue("splash",
				"splashCopyRightText");
		if (!TextUtils.isEmpty(copyright)) {
			tv_copyright.setText(copyright);
			tv_copyright.setTextColor(ConfigureUtils.parseColor("splash",
					"splashCopyRightTextColor"));
			tv_copyright.setTextSize(ConvertUtils.toFloat(ConfigureUtils
					.parseValue("splash", "splashCopyRightTextSize"), 10f));
		}
		ConfigureUtils.init(new ConfigureUtils.InItCallBack() {

			@Override
			public void onFinish(String jsonstr) {
				// An empty string from ConfigureUtils.init means success. A non-empty one is an
				// error text, shown in a dialog whose only button closes the screen.
				if (TextUtils.isEmpty(jsonstr)) {
					// Runs in this order: base init, the analytics online-config update, the
					// welcome timer, then the configuration download.
					init();
					initUmeng();
					displayWelcome();
					WriteConfigures.downloadConfigures(mContext);
				} else {
					MyDialog dialog = new MyDialog(mContext);
					dialog.setTitle("配置文件解析错误");
					dialog.setMessage(jsonstr);
					dialog.addButton("退出", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					dialog.show();
				}

			}
		});

	}

	private void getViews() {
		mAdLayout = (FrameLayout) findViewById(R.id.ad_layout);
		mAdImg = (ImageView) findViewById(R.id.ad_img);
		mAdDownloadBtn = (ImageView) findViewById(R.id.ad_download);
		mAdDownloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the cached ad.png into FILE_PATH under a name built from "app_" and the
				// current milliseconds, so repeated saves get distinct files.
				FileHelper.copyFile(Variable.AD_PATH, "ad.png",
						Variable.FILE_PATH, "app_"
								+ System.currentTimeMillis() + ".png");
				Toast.makeText(mContext, R.string.download_success,
						Toast.LENGTH_SHORT).show();
			}
		});

		mAdLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap does nothing without a stored AD_LINK. With one, it starts the main
				// activity, opens the link's detail page, and marks the welcome as finished so the
				// ad timer skips its own navigation.
				String url=SharedPreferenceService.getInstance(WelcomeActivity.this).get("AD_LINK", "");
				if(!TextUtils.isEmpty(url)){
					mIsFinishWelcome=true;
					Intent intent=new Intent(WelcomeActivity.this,ConfigureUtils.getMainActivity());
					startActivity(intent);
					ConfigureUtils.gotoDetail(WelcomeActivity.this, null, null, null, url);
					finish();
				}
				
			}
		});
	}

	/**
	 * 加载欢迎页面
	 */
	private void displayWelcome() {
		// 有广告图就显示广告，否则首次打开进入引导页，非首次进入主画面
		mAdLayout.setVisibility(View.GONE);
		// After a fixed 1000 ms pause, the presence of ad.png decides the route: show the ad, else
		// the guide on first open, else the main screen.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (FileHelper.fileExist(Variable.AD_PATH, "ad.png")) {
					displayAddPicture();
				} else {
					if (Variable.IS_FIRST_OPEN) {
						startGuide();
					} else {
						go2Main();
					}
				}
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		// Every resume repeats the check; the startup chain runs only on the first connected one.
		checkNet();
		// Cleared on every resume, so only an ad tap made since the latest resume blocks the ad
		// timer.
		mIsFinishWelcome=false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 欢迎动画效果
	 */
	protected void displayAddPicture() {
		Animation anim_fade_in = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_fade_in);
		mAdLayout.setVisibility(View.VISIBLE);
		mAdLayout.setAnimation(anim_fade_in);

		// 获取广告图片的显示时间
		File file = new File(Variable.AD_PATH, "ad.png");
		InputStream is;
		// AD_TIME holds seconds as text and defaults to "3". A non-numeric value leaves
		// displayTime at 3, so "5" gives a 5000 ms delay and "x" gives 3000 ms.
		String time = mSharedPreferenceService.get("AD_TIME", "3");

		try {
			is = new FileInputStream(file);
			Bitmap bitmap = Util.getBackgroundResouceBitMap(is);
			mAdImg.setImageBitmap(bitmap);
			int displayTime = 3;
			try {
				displayTime = Integer.parseInt(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// When an ad tap has already navigated, the timer only clears IS_FIRST_OPEN
					// instead of opening the guide.
					if(!mIsFinishWelcome){// 防止重复跳转
						if (Variable.IS_FIRST_OPEN) {
							startGuide();
						} else {
							go2Main();
						}
					}else{
						if(Variable.IS_FIRST_OPEN){
							Variable.IS_FIRST_OPEN=false;
						}
					}
					
				}
			}, displayTime * 1000);
		} catch (FileNotFoundException e) {
		}


	}

	private void initUmeng() {
		// umeng 在线更新
		MobclickAgent.updateOnlineConfig(this);
	}

	/**
	 * 开启引导页
	 */
	protected void startGuide() {
		showStausBar();
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 正常程序入口
	 */
	private void go2Main() {

		try{
			
			showStausBar();
			// Reusing the launching intent with only its class changed passes its extras and data
			// on to the main activity.
			Intent intent = getIntent();
			if (intent == null)
				intent = new Intent();
			intent.setClass(this, ConfigureUtils.getMainActivity());
			startActivity(intent);
			finish();
		}catch(Exception e){
			e.printStackTrace();
		}


	}

	/**
	 * 基础参数设置
	 */
	private void init() {
		InitUtil.init(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Values 1 to 4 pick the fade, left, right or zoom exit animations; any other number
		// leaves the default transition.
		int appFinishAnim = ConvertUtils.toInt(ConfigureUtils.parseValue(
				"splash", "splashFinishAnim"), 1);
		switch (appFinishAnim) {
		case 1:// 渐变
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case 2:// 左滑
			overridePendingTransition(android.R.anim.fade_in,
					R.anim.spalsh_left_fadeout);
			break;
		case 3:// 右滑
			overridePendingTransition(android.R.anim.fade_in,
					R.anim.spalsh_right_fadeout);
			break;
		case 4:// 缩放
			overridePendingTransition(android.R.anim.fade_in,
					R.anim.spalsh_zoomout_fadeout);
			break;
		}
	}

	private void showStausBar() {
		// Undoes the full-screen window state so the next screen starts with the status bar
		// visible; startGuide and go2Main both call this before leaving.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attr);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * 检查网络
	 */
	private void checkNet() {
		if (!Util.isConnected()) {
			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After the user comes back from the settings screen, onResume runs this check
					// again.
					Util.openNet(mContext);
				}
			};
			DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The quit choice stops the broadcast service and resets the saved playback
					// state before ending the process.
					stopService(new Intent(mContext, BroadcastService.class));
					mSharedPreferenceService.put("broadcast_module", "");
					mSharedPreferenceService.put("broadcast_play", "");
					mSharedPreferenceService.put("live_play_zone", 0);
					mSharedPreferenceService.put("live_play_position", -1);
					mSharedPreferenceService.put("live_play_id", "");
					mSharedPreferenceService.put("play_program", "");
					mSharedPreferenceService.put("vod_play_position", -1);
					mSharedPreferenceService.put("vod_play_id", "");
					finish();
					System.exit(0);
					RadioNotification rn = new RadioNotification(mContext);
					rn.remove();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			};
			MMAlert.showAlert(mContext, "是否打开网络连接？", "提示", "打开", "退出",
					positiveListener, negativeListener);
		} else if (!mIsStarted) {
			mIsStarted = true;
			initDate();
		}
	}
}
