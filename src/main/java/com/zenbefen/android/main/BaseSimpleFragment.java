/*
 * Base fragment that repeats the base activity's setup for fragment screens. onCreate takes its
 * context from the host activity and fills in missing global screen and system settings. It then
 * either restarts the app through the welcome screen when no app id is loaded, or opens the HTTP
 * client, database, preferences, image loaders and Volley queue and reads the module sign from the
 * fragment's arguments. The connectivity receiver is registered on the host activity and removed
 * from it in onDestroy. Subclasses set mContentView and call initBaseViews before using the
 * loading/content/failure switch methods, because nothing here binds those layouts on start.
 */
package com.zenbefen.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ScreenUtil;
import com.zenbefen.android.main.util.SystemPropertyUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.VolleyRequestUtil;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.lib.actionbar.HogeActionBarFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class BaseSimpleFragment extends HogeActionBarFragment {
	public Context mContext;
	protected Activity mActivity;
	public SharedPreferenceService mSharedPreferenceService = null;
	/**
	 * The root view the subclass inflates; initBaseViews() looks the two layouts up inside it, so
	 * it must be set first.
	 */
	public View mContentView;

	public FinalHttp fh;
	public FinalDb fdb;
	public ImageLoader loader;
	
	public LinearLayout mRequestLayout;
	public LinearLayout mLoadingFailureLayout;
	/**
	 * Stays null until netChangeListener has run with an attached host, and is null whenever no
	 * network is active.
	 */
	protected NetworkInfo networkInfo;

	public com.android.volley.toolbox.ImageLoader mImageLoader;
	public RequestQueue mRequestQueue;
	// What the classes under com.zenbefen.android.factory read: the module sign handed on in the
	// "extra" bundle (arguments, for a fragment), that module's data and api maps, and their
	// request helper.
	public Bundle bundle;
	public String sign;
	public Map<String, String> module_data, api_data;
	public DataRequestUtil mDataRequestUtil;
	/**
	 * Created with the fragment and bound to the looper of the thread that constructs it;
	 * subclasses can post work through it.
	 */
	protected Handler mHandler = new Handler();

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
				netChangeListener();
			}
		}
	};

	protected void netChangeListener() {
		// Skips the lookup while the fragment is detached or its host is finishing, so a late
		// broadcast never reaches for a missing activity.
		if (getActivity() != null && !getActivity().isFinishing()) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			networkInfo = connectivityManager.getActiveNetworkInfo();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is attached by onCreate, so getActivity() returns the host, and both fields
		// hold it.
		mContext = getActivity();
		mActivity = getActivity();
		if (Variable.WIDTH == 0) {
			ScreenUtil.initScreenProperties(mContext);
		}
		if (TextUtils.isEmpty(Constants.API_HOST)) {
			SystemPropertyUtil.initSystemProperties(mContext, null);
		}
		// The same guard as in the base activity: with no app id the welcome screen starts in a
		// new task, the process is killed, and no field below is set.
		if (TextUtils.isEmpty(ConfigureUtils.app_id)) {
			Intent intent =new Intent(getActivity(),WelcomeActivity.class);
	        intent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
	        android.os.Process.killProcess(android.os.Process.myPid());
		}else {
			fh = Util.getFinalHttp();
	        // Database errors are only logged here, for example "BaseFragment fdb.create error :
	        // ..."; fdb then stays null.
	        try {
	            fdb =FinalDb.create(mContext, Variable.DATABASE_NAME,Variable.IS_DEBUG,Variable.DATABASE_VERSION, new FinalDb.DbUpdateListener()
	            {
	                // An empty upgrade callback, so a version change migrates nothing here.
	                @Override
	                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	                {
	                }
	            });
	        } catch (Exception e) {
	            Util.log("BaseFragment fdb.create error : "+e);
	        }
			mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
			loader=ImageLoader.getInstance();
			mRequestQueue = VolleyRequestUtil.getInstance(mContext).getRequestQueue();
			mImageLoader = VolleyRequestUtil.getInstance(mContext).getImageLoader();
			// A fragment reads its module sign from its arguments rather than from an intent
			// extra; with no arguments, sign stays null, and api_data is null whenever module_data
			// is.
			bundle = getArguments();
			if (bundle != null) {
				sign = bundle.getString("sign");
			}
			module_data = ConfigureUtils.app_datas.get(sign);
			api_data = module_data == null ? null : ConfigureUtils.toMap(module_data.get("api"));
			mDataRequestUtil = DataRequestUtil.getInstance(mContext);
			
			// Registered on the host activity rather than on the fragment, so onDestroy must
			// unregister it from the same activity.
			getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));	
				
		}
	}
	
	/**
	 * Needs mContentView to be set; initBaseViews(View) works with any other root view.
	 */
	public void initBaseViews() {
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
	}

	/** Leaves the module: back to the home module of the main screen. */
	public void back() {
		// Does nothing when the host activity does not implement HomeEvent.
		if (getActivity() instanceof HomeEvent) {
			((HomeEvent) getActivity()).toHome();
		}
	}

	public void initBaseViews(View view) {
		mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
	}

	@Override
	public void onDestroy() {
		// Cancels only requests tagged with this fragment's runtime class name.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(getClass().getName());
		}
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Builds an image view for an action bar slot. Sizes go through Util.toDip: 45 for each side
	 * and 10 - 3 = 7 for every padding, leaving about 31 for the image itself.
	 */
	public View getActionView(int resId) {
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(resId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.toDip(45), Util.toDip(45));
		int padding = Util.toDip(10 - 3);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setLayoutParams(lp);
		return imageView;
	}
	
	/**
	 * The toasts use the host activity as their context, so they need the fragment to be past
	 * onCreate.
	 */
	public void showToast(String str) {
		CustomToast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String str, int time) {
		CustomToast.makeText(mContext, str, time).show();
	}

	public void showToast(int resId) {
		CustomToast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId, int time) {
		CustomToast.makeText(mContext, resId, time).show();
	}

	/**
	 * Works like the base activity's version; the animations are loaded with getActivity(), so the
	 * fragment must be attached, and a null content view is skipped.
	 */
	protected void showContentView(boolean isNeedFadeAnim, View mContentLayout) {
		if (mRequestLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mRequestLayout.setVisibility(View.GONE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		if (mContentLayout != null && mContentLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			mContentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the loading layout visible and hides the failure layout and the content view, changing
	 * only views whose visibility differs.
	 */
	protected void showProgressView(boolean isNeedFadeAnim, View mContentLayout) {
		if (mRequestLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			mRequestLayout.setVisibility(View.VISIBLE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		if (mContentLayout != null && mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mContentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs a non-null content view, because this method reads its visibility without a check.
	 */
	protected void showLoadingFailureContainer(boolean isNeedFadeAnim, View mContentLayout) {
		if (mRequestLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mRequestLayout.setVisibility(View.GONE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
		if (mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mContentLayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Swipe hooks for subclasses: the base right2Left only logs and left2Right does nothing.
	 */
	public void right2Left() {
		Util.log("Base", "right2Left");
	}
	
	public void left2Right(){
		
	}
	
}
