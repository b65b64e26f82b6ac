/*
 * Shows one bike notice or announcement, chosen by the notice_id and from extras. onCreate builds
 * the views and calls getDataFromDB, which loads any cached copy into bikeBean, then getData,
 * which requests the same URL. A successful response is cached and rendered, while a failure falls
 * back to the cached bean or to a retry screen. The from extra picks both the endpoint and the
 * renderer: empty uses get_notice with the bike coordinates and setData, non-empty uses
 * get_announcement and setCarParkData. The share button sends the title field, which setData
 * fills.
 */
package com.zenbefen.android.main.bike;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.BikeBean;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.share.AuthUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.http.AjaxCallBack;

public class BikeNoticeDetailActivity extends BaseSimpleActivity {

	private String notice_id;
	/**
	 * Overwritten in onCreate by the intent extra, so it can be null; every check uses
	 * TextUtils.isEmpty, which treats null and empty alike.
	 */
	private String from = "";
	
	private RelativeLayout mBikeDetailLayout;
	private TextView mTitle;
	private TextView mTime;
	private TextView mName;
	private TextView mStation;
	private TextView mContent;
	private ImageView mShareImg;
	/**
	 * Holds the cached entry after getDataFromDB and is replaced by the first item of each
	 * successful response; onFailure renders it whenever it is not null.
	 */
	private BikeBean bikeBean;
	private LinearLayout mCongtentLayout;
	/**
	 * Filled only by setData; title doubles as the share text, so sharing stays unavailable until
	 * setData has run with a non-empty title.
	 */
	private String title = "", region = "", staionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notice_id = getIntent().getStringExtra("notice_id");
		from = getIntent().getStringExtra("from");
		initActionBar();
		RelativeLayout mContentView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.main_layout, null);
		setContentView(mContentView, false);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);

		mBikeDetailLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.bike_notice_detail, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mBikeDetailLayout.setLayoutParams(layoutParams);
		mTitle = (TextView) mBikeDetailLayout.findViewById(R.id.bike_notice_detail_title);
		mTime = (TextView) mBikeDetailLayout.findViewById(R.id.bike_notice_detail_time);
		mName = (TextView) mBikeDetailLayout.findViewById(R.id.bike_notice_detail_name);
		mStation = (TextView) mBikeDetailLayout.findViewById(R.id.bike_notice_detail_station);
		mContent = (TextView) mBikeDetailLayout.findViewById(R.id.bike_notice_detail_content);
		mCongtentLayout = (LinearLayout) mBikeDetailLayout.findViewById(R.id.bike_notice_content_layout);
		mShareImg = (ImageView) mBikeDetailLayout.findViewById(R.id.share_img);
		// Index 0 places the detail layout behind the request and failure layouts already in
		// main_layout, so those can cover it.
		mContentView.addView(mBikeDetailLayout, 0);

		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		setListener();
		// Must come after the layouts are looked up, since getData's callbacks toggle
		// mRequestLayout, mLoadingFailureLayout and mCongtentLayout.
		getDataFromDB();
	}

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("公告");
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			left2Right();
			break;
		default:
			break;
		}
	}

	private void setListener() {
		mShareImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty title shows a toast instead of opening the share sheet.
				if (!TextUtils.isEmpty(title)) {
					new AuthUtils().share(BikeNoticeDetailActivity.this, title, title + " " + getString(R.string.share_by_user), "","","");
				} else {
					showToast("无分享内容");
				}
			}
		});
	}

	/**
	 * The URL is built exactly as in getData because it is the cache key onSuccess stores the body
	 * under; if the two differ, the lookup misses. A parse error or an empty cached list leaves
	 * bikeBean null.
	 */
	private void getDataFromDB() {
		String url = "";
		if (TextUtils.isEmpty(from)) {
			url = ConfigureUtils.getModuleDataUrl("moduleapi_" + BikeFragment.moduleData.getSign(),"get_notice", "")+"&baidu_latitude="+BikeFragment.BIKE_LAT+"&baidu_longitude="+BikeFragment.BIKE_LNG+"&id="+notice_id;
		}else {
			url = ConfigureUtils.getModuleDataUrl("moduleapi_" + BikeFragment.moduleData.getSign(),"get_announcement", "")+"&id="+notice_id;
		}
		DBDetailBean dbBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (dbBean != null) {
			try {
				bikeBean = JsonUtil.getBikeList(dbBean.getData()).get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		// The cached bean is not drawn here; it only appears if the request below fails.
		getData();
	}

	protected void getData() {
		String url = "";
		if (TextUtils.isEmpty(from)) {
			url = ConfigureUtils.getModuleDataUrl("moduleapi_" + BikeFragment.moduleData.getSign(),
					"get_notice", "")+"&baidu_latitude="+BikeFragment.BIKE_LAT+"&baidu_longitude="+BikeFragment.BIKE_LNG+"&id="+notice_id;
		}else {
			url = ConfigureUtils.getModuleDataUrl("moduleapi_" + BikeFragment.moduleData.getSign(),
					"get_announcement", "")+"&id="+notice_id;
		}
		fh.get(url,new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t, String url) {
						try {
							// The raw body is cached under the request URL before parsing, so
							// getDataFromDB can find it on the next open.
							Util.save(fdb, DBDetailBean.class, t, url);
							List<BikeBean> tempList = JsonUtil.getBikeList(t);
							// An empty list (also from an unreadable body) falls back as on a
							// failed request.
							if (tempList.isEmpty()) {
								onFailure(null, t);
								return;
							}
							bikeBean = tempList.get(0);
							if (TextUtils.isEmpty(from)) {
								setData(bikeBean);
							}else {
								setCarParkData(bikeBean);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						if (!Util.isConnected()) {
							showToast(getResources().getString(
									R.string.no_connection));
						} else {
							showToast(getResources().getString(
									R.string.error_connection));
						}
						// With a cached or earlier bean, its content is still shown after the
						// toast; without one, the failure layout becomes a tap-to-retry button
						// that shows the loading layout and calls getData again.
						if (bikeBean != null) {
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.GONE);
							mCongtentLayout.setVisibility(View.VISIBLE);
							if (TextUtils.isEmpty(from)) {
								setData(bikeBean);
							}else {
								setCarParkData(bikeBean);
							}
						} else {
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
							mCongtentLayout.setVisibility(View.GONE);
							mLoadingFailureLayout
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mRequestLayout
													.setVisibility(View.VISIBLE);
											mCongtentLayout
													.setVisibility(View.GONE);
											mLoadingFailureLayout
													.setVisibility(View.GONE);
											getData();
										}
									});
						}
					}
				});
	}

	private void setData(BikeBean bean){
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mCongtentLayout.setVisibility(View.VISIBLE);
		region = bean.getRegionName();
		staionName = bean.getStationName();
		title = bean.getTitle();
		// The literal string "null" counts as missing, like an empty value, and hides the row.
		if (!TextUtils.isEmpty(region) && !region.equals("null")) {
			mName.setVisibility(View.VISIBLE);
			mName.setText(region);
		}else {
			mName.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(staionName) && !staionName.equals("null")) {
			mStation.setVisibility(View.VISIBLE);
			mStation.setText(staionName);
		}else {
			mStation.setVisibility(View.GONE);
		}
		// An empty title leaves whatever mTitle already shows.
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		}
		mContent.setText(bean.getContent());
		if (!TextUtils.isEmpty(bean.getCreate_time()) && !bean.getCreate_time().equals("null")) {
			mTime.setVisibility(View.VISIBLE);
			// Example: a 10-digit create_time gets "000" appended and is read as milliseconds; a
			// 13-digit value is used as is. A non-numeric value makes Long.parseLong throw.
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			// timestamps shorter than 13 digits are in seconds; pad them to milliseconds
			String time = format1.format(new Date(Long.parseLong(bean.getCreate_time().length()<13?bean.getCreate_time()+"000":bean.getCreate_time())));
			mTime.setText(time);
		}else {
			mTime.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Announcement mode writes district, car park name and the raw create_time straight into the
	 * views, without setData's empty or "null" checks and date formatting, and does not assign
	 * title.
	 */
	private void setCarParkData(BikeBean bean){
			mRequestLayout.setVisibility(View.GONE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			mCongtentLayout.setVisibility(View.VISIBLE);
			mTitle.setText(bean.getTitle());
			mName.setText(bean.getDistrictName());
			mStation.setText(bean.getCarparkName());
			mContent.setText(bean.getContent());
			mTime.setText(bean.getCreate_time());
	}

}
