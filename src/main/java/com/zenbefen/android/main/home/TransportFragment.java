/*
 * Shows a vertical list of tappable images, one per trip type fetched from this module's data URL,
 * and opens TransportActivity for the tapped type. onCreateView stores the "module" argument in
 * moduleData before delegating to the base class, and loadImage reads moduleData, so moduleData
 * must be set before getContentView runs. getContentView binds the loading, failure and content
 * views and then starts the request. initActionBar builds the navigation bar from
 * ConfigureUtils.temp_name and the module's settings, and onMenuClick forwards button presses to
 * the host activity, which must implement HomeEvent.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.trans.TransportActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherView;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransportFragment extends BaseSimpleFragment{
	/**
	 * Static, so it is shared by every instance and holds whichever module was set last.
	 */
	public static ModuleData moduleData;
	/**
	 * Trip types keyed by their en value; a later entry with the same en replaces an earlier one.
	 */
	private HashMap<String,Item> items = new HashMap<String, Item>();
	private LinearLayout mTripLayout;
	int width,height;
	WeatherView weather;
	private View scrollView;
	/**
	 * Id of the right-hand menu button added in initActionBar and handled in onMenuClick.
	 */
	private final int MENU_INFO = 1;
	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Only the views needed to switch between the loading, failure and content states are
		// kept; the request starts before the view is returned.
		RelativeLayout mContentView = (RelativeLayout)inflater.inflate(R.layout.transport_main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		scrollView = mContentView.findViewById(R.id.scrollView);
		mTripLayout =(LinearLayout) mContentView.findViewById(R.id.trip_layout);
		loadImage();
		return mContentView;
	}
	@Override
	protected boolean isBelowActionBar() {
		return false;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		moduleData = (ModuleData) getArguments().getSerializable(
				"module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	protected void initActionBar() {
		// Each template name gets its own left action view; a name that matches none of these
		// branches gets no action view or menu here.
		if ("drawer".equals(ConfigureUtils.temp_name)) {// 菜单
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)
				|| "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			// In the tabbed template, a module listed under "more" only gets a back button; other
			// modules also get the info or settings menu.
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_settingselector);
				}
				if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					ImageView img = new ImageView(mActivity);
					// The logo width is the 35 dip base multiplied by navigate_magin_percent,
					// while the height fills the bar.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		// With "1", app modules still show a text title and only other modules show the logo image
		// in its place.
		if (moduleData.getShouldShowNavLogo().equals("1")) {
			if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
				// outFirstNotEmpty prefers the nav bar title and falls back to the module name.
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Util.toDip(40) * ConfigureUtils.navigate_magin_percent,
						Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		} else {
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(),moduleData.getName()));
		}
		// An empty module background falls back to the global nav bar color.
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())){
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else{
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		// The alpha is set after the color so it applies to the background that was just set.
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}
 
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// With MainTabActivity as the main activity, more and app modules go home and other
		// modules open the weather screen only when weather is enabled, present and loaded; any
		// other main activity always goes home.
		case -2:
			if (ConfigureUtils.getMainActivity()
					.equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())
						|| ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					if(ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()){
						getActivity().startActivity(new Intent(getActivity(),WeatherActivity.class));
					}
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		default:
			break;
		}
	}
	
	private void loadImage(){
		mLoadingFailureLayout.setVisibility(View.GONE);
		mRequestLayout.setVisibility(View.VISIBLE);
		// The endpoint is built from "moduleapi_" plus the module sign, with the "trip_types"
		// path.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "trip_types", "");
		fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t, String url) {
						try {
							// A body that is empty or is only a pair of quote characters counts as
							// no data; the return still runs the finally block, so the spinner is
							// hidden.
							if(TextUtils.isEmpty(t) || TextUtils.equals(t, "\"\"")){
								showToast("无数据");
								return;
							}
							items.clear();
							JSONArray array = new JSONArray(t);
							
							for (int i = 0; i < array.length(); i++) {
								final Item item = new Item();
								JSONObject object = array.getJSONObject(i);
								item.en = JsonUtil.parseJsonBykey(object,"en");
								item.zh = JsonUtil.parseJsonBykey(object,"zh");
								// A missing or malformed logo throws here and is caught, so the
								// item keeps a null url and still gets an image view.
								try {
									JSONObject oPic = object.getJSONObject("logo");
									if(oPic != null){
										item.url = JsonUtil.parseJsonBykey(oPic,"host")
												+ JsonUtil.parseJsonBykey(oPic,"dir") +
												JsonUtil.parseJsonBykey(oPic,"filepath") +
												JsonUtil.parseJsonBykey(oPic,"filename");
									}
								} catch (Exception e) { 
									e.printStackTrace();
								} 
			
								ImageView imageView = new ImageView(mContext);
								// Each image is the screen width minus 50 dp and keeps a fixed
								// aspect ratio; for example, a width of 1080 px at density 3 gives
								// 1080 - 150 = 930 px and a height of (int)(930 * 0.43333334) =
								// 403 px.
								width = Variable.WIDTH  - (int)(50 * Variable.DESITY);
								height = (int)(width * 1.0f * 0.43333334f);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
								imageView.setLayoutParams(lp);
								// lp is already attached to the view, so changing its top margin
								// afterwards still spaces the images 20 dp apart.
								lp.setMargins(0, (int)(20 * Variable.DESITY), 0, 0);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								
								// The image URL is resized to the computed pixel width and height
								// before loading.
								loader.displayImage(Util.getImageUrlByWidthHeight(item.url, width, height),
										imageView);
								items.put(item.en,item);
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// The listener captures this item's final values, so each
										// image opens its own trip type.
										setOnclick(item.en, item.zh);
									}
								});
								mTripLayout.addView(imageView);
							}
							// The list becomes visible only after every entry has been added; a
							// parse error skips this and shows the toast below.
							scrollView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							showToast("数据异常");
						} finally{
							mRequestLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// The connectivity check picks between a no-connection message and a
						// general error message.
						if (!Util.isConnected()) {
							showToast(R.string.no_connection);
						} else {
							showToast(R.string.error_connection);
						}
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
						// Tapping the failure layout retries the whole request, which resets both
						// layouts first.
						mLoadingFailureLayout
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										loadImage();
									}
								});
					}
				});
	}
	/**
	 * One trip type parsed from the response; url is the logo's host, dir, filepath and filename
	 * joined in that order.
	 */
	private class Item{
		public String en;
		public String zh;
		public String url;
	}
	
	/**
	 * Passes en as "index" and zh as "name", then plays the slide-in-from-right transition after
	 * starting the activity.
	 */
	public void setOnclick(String en,String zh){
		Intent intent = new Intent();
				intent.putExtra("index", en);
				intent.putExtra("name", zh);
				intent.setClass(getActivity(), TransportActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(
				com.dingdone.lib.R.anim.slide_in_right, com.dingdone.lib.R.anim.slide_out_left);
	}

}
