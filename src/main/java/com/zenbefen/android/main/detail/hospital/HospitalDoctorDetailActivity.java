/*
 * Shows one hospital doctor in a two-tab pager: page 0 lists the doctor's appointment schedule,
 * and page 1 shows the profile. onCreate finds the views, wires the listeners, reads the doctor id
 * from the intent, then builds the tabs, which post a delayed profile request. When the profile
 * parses, its hospital, department and doctor ids are stored in fields, and the schedule request
 * built from those ids is sent. The favour button follows or unfollows the doctor and then reloads
 * the profile, which in turn reloads the schedule list.
 */
package com.zenbefen.android.main.detail.hospital;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.MyPagerAdapter;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HospitalDoctorReserveBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HospitalJsonParse;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses actionBar, mRequestQueue, mImageLoader, fdb and showToast inherited from
 * BaseSimpleActivity; every network callback here runs through mRequestQueue and updates views
 * directly.
 */
public class HospitalDoctorDetailActivity extends BaseSimpleActivity {

	/**
	 * Doctor id from the launching intent's "id" extra; it is used only in the doctor_detail URL,
	 * while later requests use the ids parsed from the response.
	 */
	private String id;
	
	private RelativeLayout mLayout;
	private View mLoginLayout;
	private Button mLoginBtn;
	
	private RadioGroup mRadioGroup;
	private FrameLayout mTagLayout;
	private ImageView mCursorBtn;
	private ViewPager mPager;
	private ArrayList<RadioButton> childs;
	/**
	 * Tab index the cursor last moved to; it starts at 0, so the first scrollLine(0) animates tab
	 * 0 onto itself.
	 */
	private int oldIndex;
	/**
	 * Pager pages in tab order: index 0 is the schedule list and index 1 is the profile, matching
	 * tags and the radio button ids set in setTags.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * Null until the first non-empty schedule response; while it is null, selecting page 0
	 * reloads, load-more does nothing and list clicks are ignored.
	 */
	private MyAdapter adapter;
	/**
	 * Filled from the profile response and appended to the schedule and follow URLs, so those
	 * requests depend on a profile having been parsed first.
	 */
	private String doctor_id;
	private String department_id;
	/**
	 * Raw profile response from the last successful parse; once it is non-empty, swiping to page 1
	 * no longer refetches.
	 */
	private String detail_data;
	private String hospital_id;

	private ScrollView mDoctorDetailLayout;
	private TextView mDoctorName;
	private TextView mDoctorLevel;
	private TextView mHospitalName;
	private TextView mDepartmentName;
	private NetworkImageView mHeader;
	private ImageView mFavorBtn;
	/**
	 * "1" means the user already follows this doctor; attention_id is the record id that the
	 * cancel request sends back.
	 */
	private String attention_tag;
	private String attention_id;
	private String name;
	private String title;
	private String speciality;
	private String brief;
	private String hospital_name;
	private String department_name;
	private RelativeLayout mDoctorDetailHospitalLayout;
	private TextView mDoctorDetailHospitalName;
	private LinearLayout mDoctorDetailDepartmentLayout;
	private TextView mDoctorDetailDepartmentName;
	private LinearLayout mDoctorDetailSpecialityLayout;
	private TextView mDoctorDetailSpeciality;
	private LinearLayout mDoctorDetailBriefLayout;
	private TextView mDoctorDetailBrief;
	/**
	 * Header image URL assembled in parseDoctorDetailData from the indexpic object's parts.
	 */
	private String indexpic;

	private ModuleData moduleData;
	/**
	 * Tab labels, in the same order as views.
	 */
	private String[] tags = {"医生号源", "医生简介"};
	private XListView mDoctorReserveList;
	private LinearLayout mDoctorReserveLoadingFailureLayout;
	private LinearLayout mDoctorReserveRequestLayout;
	private LinearLayout mDoctorDetailLoadingFailureLayout;
	private LinearLayout mDoctorDetailRequestLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Module config that sets the bar colour and, through getShowOrderFunctions, whether the
		// rules menu, the favour button and booking from the list are enabled.
		moduleData = ConfigureUtils.getSignData("hospital");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		if (moduleData.getShowOrderFunctions().equals("1")) {
			// MENU_COMMENTS is a compile-time constant, so its value is fixed here even though the
			// field is declared further down.
			actionBar.addMenu(MENU_COMMENTS, R.drawable.navbar_icon_jifen_2x);
		}
		View convertView = getLayoutInflater().inflate(
				R.layout.hospital_doctor, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		// Views must be found before listeners attach to them, and id must be read before setTags
		// posts the profile request that appends it.
		getViews();
		setListeners();
		id = getIntent().getStringExtra("id");
		setTags();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private final int MENU_COMMENTS = 4;
	@Override
	public void onMenuClick(int mid, View v) {
		// Id -2 finishes the activity; MENU_COMMENTS, which is added only when ordering is on,
		// opens HospitalRulesActivity.
		switch (mid) {
			case -2:
				finish();
				break;
			case MENU_COMMENTS:
				Intent commentIntent = new Intent (this, HospitalRulesActivity.class);
				startActivity(commentIntent);
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public void left2Right() {
	}
	/**
	 * Each pager page is inflated separately and has its own request_layout and
	 * loading_failure_layout with identical ids, so those are looked up inside each page rather
	 * than through the activity.
	 */
	private void getViews(){
		mRadioGroup = (RadioGroup)findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.cursor_btn);
		mTagLayout = (FrameLayout)findViewById(R.id.tag_layout);
		mPager = (ViewPager)findViewById(R.id.pager);
		mHeader = (NetworkImageView)findViewById(R.id.doctor_detail_header);
		mHeader.setDefaultImageResId(R.drawable.default_logo_50);
		mHeader.setErrorImageResId(R.drawable.default_logo_50);
		mDoctorName = (TextView) findViewById(R.id.doctor_detail_doctor_name);
		mDoctorLevel = (TextView) findViewById(R.id.doctor_detail_doctor_level);
		mHospitalName = (TextView) findViewById(R.id.doctor_detail_hospital_name);
		mDepartmentName = (TextView) findViewById(R.id.doctor_detail_department_name);
		mFavorBtn = (ImageView)findViewById(R.id.doctor_detail_favor_btn);
		mLayout = (RelativeLayout)findViewById(R.id.doctor_detail_layout);
		mLoginLayout = findViewById(R.id.login_layout);
		mLoginBtn = (Button)mLoginLayout.findViewById(R.id.submit_login_btn);
		
		View mDoctorReserveView = getLayoutInflater().inflate(R.layout.hospital_tag_list_layout, null);
		mDoctorReserveList = (XListView) mDoctorReserveView.findViewById(R.id.list_view);
		mDoctorReserveList.init(0, 0);
		mDoctorReserveRequestLayout = (LinearLayout) mDoctorReserveView.findViewById(R.id.request_layout);
		mDoctorReserveLoadingFailureLayout = (LinearLayout) mDoctorReserveView.findViewById(R.id.loading_failure_layout);
		views.add(mDoctorReserveView);
		
		final View mDoctorDetailView = getLayoutInflater().inflate(R.layout.hospital_doctor_detail, null);
		mDoctorDetailLayout = (ScrollView) mDoctorDetailView.findViewById(R.id.doctor_detail_layout);
		mDoctorDetailHospitalLayout = (RelativeLayout) mDoctorDetailView.findViewById(R.id.doctor_detail_hospital_layout);
		mDoctorDetailHospitalName = (TextView) mDoctorDetailView.findViewById(R.id.doctor_detail_hospital_name);
		mDoctorDetailDepartmentLayout = (LinearLayout) mDoctorDetailView.findViewById(R.id.doctor_detail_department_layout);
		mDoctorDetailDepartmentName = (TextView) mDoctorDetailView.findViewById(R.id.doctor_detail_department_name);
		mDoctorDetailSpecialityLayout = (LinearLayout) mDoctorDetailView.findViewById(R.id.doctor_detail_speciality_layout);
		mDoctorDetailSpeciality = (TextView) mDoctorDetailView.findViewById(R.id.doctor_detail_speciality);
		mDoctorDetailBriefLayout = (LinearLayout) mDoctorDetailView.findViewById(R.id.doctor_detail_brief_layout);
		mDoctorDetailBrief = (TextView) mDoctorDetailView.findViewById(R.id.doctor_detail_brief);
		mDoctorDetailRequestLayout = (LinearLayout) mDoctorDetailView.findViewById(R.id.request_layout);
		mDoctorDetailLoadingFailureLayout = (LinearLayout) mDoctorDetailView.findViewById(R.id.loading_failure_layout);
		views.add(mDoctorDetailView);
		// The favour button appears only when ordering functions are "1"; any other value hides
		// it.
		if (moduleData.getShowOrderFunctions().equals("1")) {
			mFavorBtn.setVisibility(View.VISIBLE);
		} else {
			mFavorBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Wires login, tab and pager sync, follow toggling, list refresh and paging, booking clicks,
	 * and tap-to-retry on both failure layouts.
	 */
	private void setListeners(){
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalDoctorDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids were set to 0 and 1 in setTags, so the checked id is also the page
				// index.
				mPager.setCurrentItem(checkedId);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Moves the cursor and checks the matching tab, then lazily loads the page after
				// 500 ms through mLoadDataHandler, using the page index as the message code.
				scrollLine(index);
				childs.get(index).setChecked(true);
				switch (index) {
				case 0:
					if (adapter == null) {
						mLoadDataHandler.sendEmptyMessageDelayed(index, 500);
					}
					break;
				case 1:
					if (Util.isEmpty(detail_data)) {
						mLoadDataHandler.sendEmptyMessageDelayed(index, 500);
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mFavorBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Following requires a login token; without one the user is sent to LoginActivity
				// and nothing is requested.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					showToast("请先登录");
					Intent intent = new Intent(HospitalDoctorDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					return;
				}
				// A followed doctor is unfollowed using attention_id; anything other than "1",
				// including null, sends a follow request.
				if ("1".equals(attention_tag)) {
					attentionCancel();
				} else {
					attention();
				}
			}
		});
		mDoctorReserveList.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh reloads the first page and replaces the adapter; load-more appends the
				// next page to the existing one.
				getDoctorReserveData();
			}
			
			@Override
			public void onLoadMore() {
				getMoreDoctorReserveData();
			}
		});
		mDoctorReserveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					// the two list headers occupy positions 0 and 1
					position = position - 2;
					// Booking is blocked when ordering is "0"; otherwise only rows with
					// order_status "1" open HospitalReservationsActivity with the row's schedule
					// id, e.g. position 3 maps to item 1.
					if (position >= 0 && !moduleData.getShowOrderFunctions().equals("0")) {
						HospitalDoctorReserveBean bean = (HospitalDoctorReserveBean) adapter.getItem(position);
						if (bean.getOrder_status().equals("1")) {
							Intent intent = new Intent(HospitalDoctorDetailActivity.this, HospitalReservationsActivity.class);
							intent.putExtra("id", bean.getId());
							startActivity(intent);
						}
					}
				}
			}
		});
		mDoctorReserveLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry swaps the failure layout for the loading layout and repeats the first-page
				// request.
				mDoctorReserveLoadingFailureLayout.setVisibility(View.GONE);
				mDoctorReserveRequestLayout.setVisibility(View.VISIBLE);
				getDoctorReserveData();
			}
		});
		mDoctorDetailLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same retry pattern for the profile page.
				mDoctorDetailLoadingFailureLayout.setVisibility(View.GONE);
				mDoctorDetailRequestLayout.setVisibility(View.VISIBLE);
				getDoctorDetailData();
			}
		});
	}
	
	/**
	 * Builds the two tabs, each half the screen width, and a cursor of the same width; e.g. with
	 * WIDTH 720 each tab is 360 px and the cursor slides between x=0 and x=360.
	 */
	private void setTags(){
		mRadioGroup.removeAllViews();
		int width = Variable.WIDTH / 2;
		childs = new ArrayList<RadioButton>();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(lp);
		for (int i = 0; i < 2; i++) {
			RadioButton rb = (RadioButton)getLayoutInflater().inflate(R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			// The id is set to the loop index so onCheckedChanged can pass it straight to the
			// pager.
			rb.setId(i);
			rb.setText(tags[i]);
		}
		scrollLine(0);
		childs.get(0).setChecked(true);
		mTagLayout.setVisibility(View.VISIBLE);
		mPager.setAdapter(new MyPagerAdapter(views));
		// The first load is the profile (message 1), even though page 0 is shown; the schedule
		// follows only after the profile parses.
		mLoadDataHandler.sendEmptyMessageDelayed(1, 500);
	}
	
	private void getDoctorDetailData() {
		// URL is the module's doctor_detail endpoint plus the intent id and the current user
		// token, so the reply can carry this user's attention_tag.
		StringBuilder urlBuffer = new StringBuilder(String.valueOf(ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "doctor_detail", moduleData.getModule_id())));
		urlBuffer.append("&id=").append(id).append("&access_token=").append(Variable.SETTING_USER_TOKEN);
		final String url = urlBuffer.toString();
		// The logged URL is cut at the last "&access_token=", so the token is left out of the log.
		Log.d("wuxi", "url = " + url.substring(0, url.lastIndexOf("&access_token=")));
		StringRequest sRequest = new StringRequest(url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						mDoctorDetailRequestLayout.setVisibility(View.GONE);
						if (!Util.isValidData(response)) {
							return;
						}
						setDoctorDetailData(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mDoctorDetailRequestLayout.setVisibility(View.GONE);
						// The connection toast appears only while a network is available; offline
						// failures go straight to the stored copy.
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
						// The stored DBListBean is looked up by the full URL, token included, so a
						// copy is found only for the same doctor and token, and it goes through
						// the same parse path as a live response.
						DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
						if (dbListBean != null) {
							setDoctorDetailData(dbListBean.getData());
						} else {
							mDoctorDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
					}
				});
		mRequestQueue.add(sRequest);
	}

	/**
	 * Expects a JSON array and reads its first object; any error outside the image block returns
	 * false, so the caller shows the failure layout.
	 */
	private boolean parseDoctorDetailData(String response) {
		try {
			JSONObject obj = new JSONArray(response).getJSONObject(0);
			name = JsonUtil.parseJsonBykey(obj, "name");
			title = JsonUtil.parseJsonBykey(obj, "title");
			doctor_id = JsonUtil.parseJsonBykey(obj, "doctor_id");
			department_id = JsonUtil.parseJsonBykey(obj, "department_id");
			hospital_id = JsonUtil.parseJsonBykey(obj, "hospital_id");
			speciality = JsonUtil.parseJsonBykey(obj, "speciality");
			brief = JsonUtil.parseJsonBykey(obj, "brief");
			hospital_name = JsonUtil.parseJsonBykey(obj, "hospital_name");
			department_name = JsonUtil.parseJsonBykey(obj, "department_name");
			attention_tag = JsonUtil.parseJsonBykey(obj, "attention_tag");
			attention_id = JsonUtil.parseJsonBykey(obj, "attention_id");
			try {
				JSONObject imgobj = obj.getJSONObject("indexpic");
				// The four parts are joined with no separators, so they must already contain any
				// slashes; a missing or malformed indexpic is ignored and keeps the previous
				// value.
				indexpic = JsonUtil.parseJsonBykey(imgobj, "host") + JsonUtil.parseJsonBykey(imgobj, "dir")+ JsonUtil.parseJsonBykey(imgobj, "filepath") + JsonUtil.parseJsonBykey(imgobj, "filename");
			} catch (Exception e) {
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	private void setDoctorDetailData(String response) {
		if (parseDoctorDetailData(response)) {
			// Stored only after a successful parse, so a bad reply leaves page 1 eligible for
			// reload.
			detail_data = response;
			// Runs on every successful profile load, including after follow changes, so the
			// schedule list is re-requested and replaced each time.
			getDoctorReserveData();
			mDoctorDetailLayout.setVisibility(View.VISIBLE);
			mDoctorDetailLoadingFailureLayout.setVisibility(View.GONE);
			if (attention_tag.equals("1")) {
				mFavorBtn.setImageResource(R.drawable.hospital_icon_yuyue_yishoucang_2x);
			} else {
				mFavorBtn.setImageResource(R.drawable.hospital_icon_yuyue_shoucang_2x);
			}
			mHeader.setImageUrl(indexpic, mImageLoader);
			Util.setText(name, mDoctorName);
			Util.setText(title, mDoctorLevel);
			Util.setText(hospital_name, mHospitalName);
			Util.setText(department_name, mDepartmentName);
			
			// These calls also pass the row layout that wraps each profile field.
			Util.setText(hospital_name, mDoctorDetailHospitalName, mDoctorDetailHospitalLayout);
			Util.setText(department_name, mDoctorDetailDepartmentName, mDoctorDetailDepartmentLayout);
			Util.setText(speciality, mDoctorDetailSpeciality, mDoctorDetailSpecialityLayout);
			Util.setText(brief, mDoctorDetailBrief, mDoctorDetailBriefLayout);
		} else {
			mDoctorDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}

	private void getDoctorReserveData() {
		// First page of the schedule: count=10 with no offset and no token, filtered by the ids
		// parsed from the profile.
		StringBuilder urlBuffer = new StringBuilder(String.valueOf(ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "doctor_schedules", moduleData.getModule_id())));
		urlBuffer.append("&count=10");
		urlBuffer.append("&hospital_id=").append(hospital_id);
		urlBuffer.append("&department_id=").append(department_id);
		urlBuffer.append("&doctor_id=").append(doctor_id);
		final String url = urlBuffer.toString();
		Log.d("wuxi", "url = " + url);
		StringRequest sRequest = new StringRequest(url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Stops the pull-to-refresh header on every outcome before checking the
						// response.
						mDoctorReserveList.stopRefresh();
						mDoctorReserveRequestLayout.setVisibility(View.GONE);
						if (!Util.isValidData(response)) {
							return;
						}
						// The current epoch milliseconds, as a string, become the list's refresh
						// time.
						String currentTime = String.valueOf(System.currentTimeMillis());
						setDoctorReserveData(response, currentTime);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mDoctorReserveList.stopRefresh();
						mDoctorReserveRequestLayout.setVisibility(View.GONE);
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
						// Any error shows the failure layout, which can be tapped to retry.
						mDoctorReserveLoadingFailureLayout.setVisibility(View.VISIBLE);
					}
				});
		mRequestQueue.add(sRequest);
	}
	
	private void getMoreDoctorReserveData() {
		// Paging needs an existing adapter; the offset is the number of rows already shown, e.g.
		// 10 loaded rows request offset=10 for the next 10.
		if (adapter != null) {
			StringBuilder urlBuffer = new StringBuilder(String.valueOf(ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "doctor_schedules", moduleData.getModule_id())));
			urlBuffer.append("&count=10");
			urlBuffer.append("&hospital_id=").append(hospital_id);
			urlBuffer.append("&department_id=").append(department_id);
			urlBuffer.append("&doctor_id=").append(doctor_id);
			urlBuffer.append("&offset=").append(adapter.getCount());
			final String url = urlBuffer.toString();
			StringRequest sRequest = new StringRequest(url, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mDoctorReserveList.stopLoadMore();
							if (Util.isValidData(response)) {
								List<HospitalDoctorReserveBean> moreList = HospitalJsonParse.getDoctorResrveList(response);
								if (moreList != null && moreList.size() > 0) {
									adapter.appendItem(moreList);
									// A full page (10 rows, more than 9) leaves load-more on; a
									// short page such as 7 rows turns it off.
									mDoctorReserveList.setPullLoadEnable(moreList.size() > 9);
								} else {
									mDoctorReserveList.setPullLoadEnable(false);
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mDoctorReserveList.stopLoadMore();
							// After an error, load-more stays off until a first-page load enables
							// it again through setDoctorReserveData.
							mDoctorReserveList.setPullLoadEnable(false);
							if (Util.isConnected()) {
								showToast(R.string.error_connection);
							}
						}
					});
			mRequestQueue.add(sRequest);
		}
	}
	
	/**
	 * A non-empty list replaces the adapter, which resets paging to the new rows; an empty or null
	 * list shows the failure layout and keeps the old adapter.
	 */
	private void setDoctorReserveData(String response, String currentTime) {
		mDoctorReserveList.setRefreshTime(currentTime);
		List<HospitalDoctorReserveBean> reserveList = HospitalJsonParse.getDoctorResrveList(response);
		if (reserveList != null && reserveList.size() > 0) {
			mDoctorReserveLoadingFailureLayout.setVisibility(View.GONE);
			mDoctorReserveList.setVisibility(View.VISIBLE);
			adapter = new MyAdapter(reserveList);
			mDoctorReserveList.setAdapter(adapter);
			mDoctorReserveList.setPullLoadEnable(reserveList.size() > 9);
		} else {
			mDoctorReserveLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Message what is the page index: 0 loads the schedule and 1 loads the profile; both are
	 * posted with a 500 ms delay.
	 */
	private Handler mLoadDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getDoctorReserveData();
				break;
			case 1:
				getDoctorDetailData();
				break;
			default:
				break;
			}
		}
	};
	
	private void attention() {
		// Follow request carrying the parsed ids and the user token.
		StringBuilder urlBuffer = new StringBuilder(String.valueOf(ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "attention_doctor", moduleData.getModule_id())));
		urlBuffer.append("&hospital_id=").append(hospital_id);
		urlBuffer.append("&department_id=").append(department_id);
		urlBuffer.append("&doctor_id=").append(doctor_id);
		urlBuffer.append("&access_token=").append(Variable.SETTING_USER_TOKEN);
		final String url = urlBuffer.toString();
		StringRequest sRequest = new StringRequest(url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// On success the icon changes at once, and the profile is refetched so
						// attention_tag and attention_id hold the new values that a later unfollow
						// needs.
						if (Util.isValidData(response)) {
							showToast("关注成功");
							mFavorBtn.setImageResource(R.drawable.hospital_icon_yuyue_yishoucang_2x);
							getDoctorDetailData();
						} else {
							showToast("关注失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// An error always shows the failure toast and, when a network is
						// available, also the connection toast.
						showToast("关注失败");
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
					}
				});
		mRequestQueue.add(sRequest);
	}

	private void attentionCancel() {
		// Unfollow sends only attention_id from the last parsed profile plus the token.
		StringBuilder urlBuffer = new StringBuilder(String.valueOf(ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "attention_cancel", moduleData.getModule_id())));
		urlBuffer.append("&id=").append(attention_id);
		urlBuffer.append("&access_token=").append(Variable.SETTING_USER_TOKEN);
		final String url = urlBuffer.toString();
		StringRequest sRequest = new StringRequest(url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (Util.isValidData(response)) {
							showToast("取消关注成功");
							// The profile is reloaded for the same reason as after a follow.
							mFavorBtn.setImageResource(R.drawable.hospital_icon_yuyue_shoucang_2x);
							getDoctorDetailData();
						} else {
							showToast("取消关注失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("取消关注失败");
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
					}
				});
		mRequestQueue.add(sRequest);
	}

	/**
	 * Slides the cursor from the previous tab's left edge to the selected tab's left edge over 500
	 * ms; fillAfter keeps it at the end, and oldIndex is updated so the next slide starts from
	 * there.
	 */
	private void scrollLine(int index){
		View view = childs.get(index);
		View oldView = childs.get(oldIndex);
		TranslateAnimation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);
		oldIndex = index;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}
	
	/**
	 * Wraps the list it is given; appendItem adds to that same list and then refreshes the rows.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private List<HospitalDoctorReserveBean> list;

		public MyAdapter(List<HospitalDoctorReserveBean> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row returns id 0; the click handler works from position instead.
			return 0;
		}

		public void appendItem(List<HospitalDoctorReserveBean> moreList) {
			list.addAll(moreList);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.hospital_doctor_reserve_list_item, null);
				holder.date = (TextView) convertView.findViewById(R.id.item_date);
				holder.week = (TextView) convertView.findViewById(R.id.item_week);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.price = (TextView) convertView.findViewById(R.id.item_price);
				holder.state = (TextView) convertView.findViewById(R.id.item_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HospitalDoctorReserveBean bean = list.get(position);
			holder.date.setText(bean.getReg_date());
			holder.week.setText(bean.getWeek_day());
			holder.time.setText(bean.getReg_time());
			holder.price.setText("挂号费：" + bean.getPrice());
			holder.state.setText(bean.getOrder_text());
			// Status "1" and status "0" each get their own background and text colours.
			if (bean.getOrder_status().equals("1")) {
				holder.state.setBackgroundColor(Color.parseColor("#3BC697"));
				holder.state.setTextColor(Color.parseColor("#ffffff"));
			} else if (bean.getOrder_status().equals("0")) {
				holder.state.setBackgroundColor(Color.parseColor("#f0f0f0"));
				holder.state.setTextColor(Color.parseColor("#cccccc"));
			}
			return convertView;
		}
		
	}

	/**
	 * Caches a row's five text views so getView avoids repeated findViewById calls on recycled
	 * rows.
	 */
	static class ViewHolder {
		TextView date;
		TextView week;
		TextView time;
		TextView price;
		TextView state;
	}

}
