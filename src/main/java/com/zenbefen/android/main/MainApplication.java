/*
 * Sets up process-wide services once at startup and keeps app-wide state that the activities read
 * and write. onCreate stores the singleton before starting the map SDK, AVOSCloud, JPush, the
 * image loader and the crash handler. Callers store the foreground activity through setActivity,
 * and getEmotionsPics later uses it to size emoticon bitmaps. That bitmap map is filled lazily
 * from SmileyMap asset paths on the first call that finds it empty. exitApp(Activity, String,
 * String) shows a confirmation dialog whose exit button resets the saved playback preferences,
 * sets the exit flag and ends the process.
 */
package com.zenbefen.android.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.avos.avoscloud.AVOSCloud;
import com.baidu.mapapi.SDKInitializer;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.CrashHandler;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.vod.RadioNotification;
import com.zenbefen.android.main.weibo.SmileyMap;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends Application {
	/**
	 * Stays null until onCreate runs, so getInstance returns null if it is called earlier.
	 */
	private static MainApplication mInstance = null;
	/**
	 * Set only through setActivity; getEmotionsTask uses it as the context for converting 26 dp to
	 * pixels, so it must be set before the first emoticon load.
	 */
	private Activity mActivity;
	/**
	 * Only the no-argument exitApp sets this to true, and nothing here sets it back; isExitApp
	 * reports it.
	 */
	private boolean mIsExitApp = false;
	/**
	 * 表情名与对应图片的列表
	 */
	private Map<String, Bitmap> emotionsPic = new LinkedHashMap<String, Bitmap>();


	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any SDK is initialized, so getInstance already returns this object while
		// those initializers run.
		mInstance = this;
		SDKInitializer.initialize(this);
		// The AVOSCloud app id and key come from string resources rather than code.
		AVOSCloud.initialize(this, getResources().getString(R.string.avos_appid), getResources().getString(R.string.avos_appkey));
		// 初始化推送
		JPushInterface.init(this);
		initImageLoader(getApplicationContext());
		//初始化全局异常捕获类
		CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
	}

	public static MainApplication getInstance() {
		return mInstance;
	}

	/**
	 * Returns a context for the separately installed package "com.zenbefen.dingdone.share". If
	 * that package is absent, the NameNotFoundException is swallowed and null is returned, so
	 * callers must check for null.
	 */
	public Context getShareContext(){
		Context context = null;
		try {
			context = getInstance().createPackageContext("com.zenbefen.dingdone.share", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return context;
	}


	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}


	/**
	 * 自定义对话框退出
	 */
	public void exitApp(final Activity mContext,String confirm,String appName) {

		// Declared final so the button's click listener below can reach it after exitApp returns.
		final SharedPreferenceService mSharedPreferenceService=SharedPreferenceService.getInstance(mContext);
		MyDialog dialog = new MyDialog(mContext);
		dialog.setTitle(getString(R.string.exit_tip));
		// confirm is used as a format string with appName filling its placeholder, e.g. "Exit %s?"
		// with "TV" gives "Exit TV?".
		dialog.setMessage(String.format(confirm,appName));
		dialog.addButton("退出", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps run in this order: stop the broadcast service, reset the playback keys to
				// their empty defaults ("" ids, -1 positions, zone 0), set the exit flag, finish
				// the activity and drop the notification. Only then do System.exit and killProcess
				// end the process.
				stopService(new Intent(mContext,BroadcastService.class));
				//vod和广播频道的字段初始化
				mSharedPreferenceService.put("broadcast_module", "");				
				mSharedPreferenceService.put("broadcast_play", "");
				mSharedPreferenceService.put("live_play_zone", 0);
				mSharedPreferenceService.put("live_play_position", -1);
				mSharedPreferenceService.put("live_play_id", "");				
				mSharedPreferenceService.put("play_program", "");				
				mSharedPreferenceService.put("vod_play_position", -1);
				mSharedPreferenceService.put("vod_play_id", "");
				exitApp();
				mContext.finish();
				//通知移除
				new RadioNotification(mContext).remove();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());    

			}
		});
		dialog.addButton("继续看看", null);
		dialog.show();
	}

	/**
	 * Sets up the shared ImageLoader: 5 download threads at priority 4, and an LRU memory cache of
	 * 2 * 524288 = 1048576 bytes (1 MiB). Only one decoded size per image is kept in memory, and
	 * disc cache files are named by MD5. LIFO ordering means the most recently requested images
	 * load first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(4)
				.denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(5)//下载文件使用的线程池大小
				.memoryCache(new LruMemoryCache(2 * 524288))//内存缓存的最大值
				.memoryCacheSize(2 * 524288)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// The ImageLoader singleton must be initialized before any screen asks it to display an
		// image.
		ImageLoader.getInstance().init(config);
	}



	public void exitApp() {
		this.mIsExitApp = true;

	}

	public boolean isExitApp() {
		return mIsExitApp;
	}


	/**
	 * Looks up a drawable id by its resource name; getIdentifier returns 0 when no drawable has
	 * that name.
	 */
	public int getDrawable(String name) {
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}	

	//获得表情中对应的图片
	public synchronized Map<String, Bitmap> getEmotionsPics(){
		// The load runs only while the map is empty, and the synchronized method keeps two callers
		// from loading at once. If every asset fails, the map stays empty and the next call tries
		// again.
		if (emotionsPic==null || emotionsPic.size()<=0) {
			getEmotionsTask();
		}
		return emotionsPic;
	}
	
	private void getEmotionsTask(){
		Map<String, String> emotions = SmileyMap.getInstance().get();
		List<String> index = new ArrayList<String>();
		// The keys are copied into a list and each key's value is used as an asset path.
		index.addAll(emotions.keySet());
		for(String str : index){
			String name = emotions.get(str);
			AssetManager assetManager = MainApplication.getInstance().getAssets();  
			InputStream inputStream;
			try {
				// A missing asset raises IOException, which is logged, and the loop moves on to
				// the next emoticon.
				inputStream = assetManager.open(name);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				// Assets that BitmapFactory cannot decode return null and are left out of the map.
				if(bitmap != null){
					Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, Util.dip2px(mActivity, 26), Util.dip2px(mActivity, 26), true);
					// createScaledBitmap can return the source bitmap itself when the size already
					// matches. Recycling only a distinct source keeps the stored bitmap valid.
					if (bitmap != newBitmap) {
						bitmap.recycle();
						bitmap = newBitmap;
					}
					emotionsPic.put(str, bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
