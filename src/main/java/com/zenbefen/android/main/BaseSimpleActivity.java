/*
 * Base activity that sets up shared app state and services before a subclass builds its screen. It
 * also offers swipe handling, toasts, a loading/content/failure view switch and animated screen
 * transitions. onCreate first fills in missing global screen and system settings. If no app id is
 * loaded, it starts the welcome screen and kills the process; otherwise it opens the HTTP client,
 * database, preferences, both image loaders and the Volley queue, reads the module sign and
 * registers a connectivity receiver. The view-switch methods need mRequestLayout and
 * mLoadingFailureLayout, which onStart or initBaseViews binds; onDestroy cancels tagged requests
 * and unregisters the receiver.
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
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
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
import com.lib.actionbar.HogeActionBarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class BaseSimpleActivity extends HogeActionBarActivity {
	/**
	 * mContext and mActivity both point at this activity; onCreate sets them before anything else,
	 * so the helpers below that take a context can use them.
	 */
	public Context mContext;
	protected Activity mActivity;
	public SharedPreferenceService mSharedPreferenceService = null;

	public FinalHttp fh;
	public FinalDb fdb;
	public ImageLoader loader;
	public LinearLayout mRequestLayout;
	public LinearLayout mLoadingFailureLayout;
	/**
	 * Set only by netChangeListener, so it stays null until a connectivity broadcast has arrived,
	 * and it is null again whenever no network is active.
	 */
	protected NetworkInfo networkInfo;
	/**
	 * These gate the swipe callbacks in dispatchTouchEvent; for example, setting mCanL2R = false
	 * stops a rightward swipe from finishing the activity.
	 */
	protected boolean mCanR2L = true;
	protected boolean mCanL2R = true;

	public com.android.volley.toolbox.ImageLoader mImageLoader;
	public RequestQueue mRequestQueue;
	// What the classes under com.zenbefen.android.factory read: the module sign handed on in the
	// "extra" bundle (arguments, for a fragment), that module's data and api maps, and their
	// request helper.
	public Bundle bundle;
	public String sign;
	public Map<String, String> module_data, api_data;
	public DataRequestUtil mDataRequestUtil;
	protected void log(String msg, Object... args) {
		Util.log(msg, args);
	}

	/**
	 * Passes every connectivity change to netChangeListener, which subclasses can override to
	 * react to network changes.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
				netChangeListener();
			}
		}
	};

	/**
	 * getActiveNetworkInfo returns null when no network is connected, so code reading networkInfo
	 * must handle null.
	 */
	protected void netChangeListener() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		
		// The global width stays 0 until it is first measured, so only the first screen to be
		// created pays for the measurement.
		if (Variable.WIDTH == 0) {
			ScreenUtil.initScreenProperties(this);
		}
		if (TextUtils.isEmpty(Constants.API_HOST)) {
			SystemPropertyUtil.initSystemProperties(this, null);
		}
		// Without an app id nothing below can be set up, so the welcome screen is started in a new
		// task and the current process is killed; none of the fields below get set on this path.
		if (TextUtils.isEmpty(ConfigureUtils.app_id)) {
			Intent intent =new Intent(this,WelcomeActivity.class);
            intent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
		}else {
			fh = Util.getFinalHttp();
	        // A failure to open the database is printed and swallowed, and fdb then stays null.
	        try {
	            fdb =FinalDb.create(this, Variable.DATABASE_NAME,Variable.IS_DEBUG,Variable.DATABASE_VERSION, new FinalDb.DbUpdateListener()
	            {
	                @Override
	                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	                {
	                	// Upgrades only log the version pair, for example "-->1,2"; no tables are
	                	// migrated here.
	                	Util.log("-->"+oldVersion+","+newVersion);
	                }
	            });
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
			loader=ImageLoader.getInstance();
			mRequestQueue = VolleyRequestUtil.getInstance(this).getRequestQueue();
			mImageLoader = VolleyRequestUtil.getInstance(this).getImageLoader();
			// sign stays null when the intent has no "extra" bundle or the bundle has no "sign"
			// entry.
			bundle = getIntent().getBundleExtra("extra");
			if (bundle != null) {
				sign = bundle.getString("sign");
			}
			module_data = ConfigureUtils.app_datas.get(sign);
			// module_data maps strings to strings, so its "api" entry is a string that
			// ConfigureUtils.toMap turns into its own map; api_data is null whenever module_data
			// is.
			api_data = module_data == null ? null : ConfigureUtils.toMap(module_data.get("api"));
			mDataRequestUtil = DataRequestUtil.getInstance(this);

			// Registered last and only on this branch; onDestroy unregisters it.
			registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			
		}
	}

	/**
	 * Binds the two layouts from the activity's content view; initBaseViews(View) searches inside
	 * a given view instead.
	 */
	public void initBaseViews() {
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
	}

	public void initBaseViews(View view) {
		mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
	}

	/**
	 * Coordinates of the last ACTION_DOWN (x1, y1) and ACTION_UP (x2, y2), kept across the two
	 * events so a swipe can be measured.
	 */
	float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A swipe counts when vertical drift is under 50 and horizontal travel is over 200.
		// Example: down at (500, 300) and up at (250, 320) give dy 20 and dx 250, and since x1 >
		// x2, right2Left runs if mCanR2L is set. Every event still goes on to super, so child
		// views get all touches.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = ev.getX();
			y1 = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// The up coordinates are truncated to whole numbers, while the down coordinates keep
			// their fractions.
			x2 = (int) ev.getX();
			y2 = (int) ev.getY();
			if (Math.abs(y1 - y2) < 50 && Math.abs(x1 - x2) > 200) {
				if (x1 > x2) {
					if(mCanR2L)right2Left();
				} else {
					if(mCanL2R)left2Right();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * By default a left-to-right swipe closes this screen, while right2Left does nothing unless a
	 * subclass overrides it.
	 */
	protected void left2Right() {
		log("left2Right");
		finish();
	}

	protected void right2Left() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, after the subclass's onCreate has set its content view. It rebinds
		// both layouts from the activity's content view, replacing anything initBaseViews(View)
		// bound, and leaves them null if the layout lacks those ids.
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
	}

	/**
	 * Every toast goes through CustomToast with mContext; the overloads without a time use
	 * Toast.LENGTH_SHORT.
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

	@Override
    protected void onDestroy() {
        // Cancels only requests tagged with this class's runtime name, so a request must carry
        // getClass().getName() as its tag to be dropped when the screen closes.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(getClass().getName());
        }
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
	
	/**
	 * Each of the three show methods moves the loading layout, the failure layout and the given
	 * content view into one state. A view is changed, and faded if asked, only when its visibility
	 * actually differs, so repeated calls don't replay animations. Both layouts must already be
	 * bound; here a null content view is skipped.
	 */
	protected void showContentView(boolean isNeedFadeAnim, View mContentLayout) {
		if (mRequestLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			}
			mRequestLayout.setVisibility(View.GONE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			}
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		if (mContentLayout != null && mContentLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			}
			mContentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the loading layout visible and hides the failure layout and the content view; a null
	 * content view is skipped.
	 */
	protected void showProgressView(boolean isNeedFadeAnim, View mContentLayout) {
		if (mRequestLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			}
			mRequestLayout.setVisibility(View.VISIBLE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			}
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		if (mContentLayout != null && mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			}
			mContentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the other two methods, this one needs a non-null content view, because it reads the
	 * view's visibility without a check.
	 */
	protected void showLoadingFailureContainer(boolean isNeedFadeAnim, View mContentLayout) {
		if (mRequestLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mRequestLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			}
			mRequestLayout.setVisibility(View.GONE);
		}
		if (mLoadingFailureLayout.getVisibility() == View.GONE) {
			if (isNeedFadeAnim) {
				mLoadingFailureLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			}
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
		if (mContentLayout.getVisibility() == View.VISIBLE) {
			if (isNeedFadeAnim) {
				mContentLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			}
			mContentLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * overridePendingTransition has to come right after startActivity or finish to apply to that
	 * switch; here the new screen slides in from the right while this one fades out.
	 */
	public void startActivitySR_FO(Intent it) {
		super.startActivity(it);
		overridePendingTransition(com.dingdone.lib.R.anim.slide_in_right,
				R.anim.anim_fade_out);
	}

	/**
	 * The new screen slides up from the bottom; goBackT2B is the matching exit.
	 */
	public void startActivityB2T(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_null);
	}

	/**
	 * The closing screen slides out through the bottom.
	 */
	public void goBackT2B() {
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
	}

	/**
	 * The reverse of startActivitySR_FO: the screen underneath fades in while this one slides out
	 * to the right.
	 */
	public void goBackFI_SR() {
		finish();
		overridePendingTransition( R.anim.anim_fade_in,com.dingdone.lib.R.anim.slide_out_right);
	}
}
