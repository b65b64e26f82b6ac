/*
 * Shows one hospital department as two swipeable tabs: a paged doctor list and a department
 * description. At start, after a 500 ms delay through mLoadDataHandler, the department detail is
 * requested by the intent's id. Only a successful parse of that detail fills hospital_id and
 * department_id and then schedules the doctor list load, which shows any cached copy before
 * refreshing from the network. Both requests save valid responses in the local database, keyed by
 * their URL. The radio buttons, pager and sliding cursor stay in step: a checked button moves the
 * pager, and a page change moves the cursor, checks its button and starts a load for that page if
 * it has none yet.
 */
package com.zenbefen.android.main.detail.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.zenbefen.android.main.bean.HospitalDoctorBean;
import com.zenbefen.android.main.common.Variable;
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

public class HospitalDoctorSelectActivity extends BaseSimpleActivity {
	private ModuleData moduleData;
	/**
	 * Raw department detail JSON, set only after it parses; while it is empty, selecting the
	 * second tab requests the detail again.
	 */
	private String detail_data;
	
	private ViewPager mPager;
	private RadioGroup mRadioGroup;
	private ImageView mCursorBtn;
	private FrameLayout mTagLayout;
	/**
	 * Page views for the pager in tab order: index 0 is the doctor list and index 1 the department
	 * detail; getViews fills it and setTags hands it to the pager.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * Tab labels, indexed to match the radio button ids 0 and 1 and the pages in views.
	 */
	private String[] tags = { "选择医生", "科室简介" };

    private XListView mDoctorList;
    private LinearLayout mDoctorRequestLayout;
    private LinearLayout mDoctorLoadingFailureLayout;
    
    private TextView mDepartmentDetailHospitalName;
	private TextView mDepartmentDetailLocation;
	private TextView mDepartmentDetailBrief;
	private RelativeLayout mDepartmentDetailHospitalLayout;
	private LinearLayout mDepartmentDetailLocationLayout;
	private LinearLayout mDepartmentDetailBriefLayout;
	private ScrollView mDepartmentDetailLayout;
	private LinearLayout mDepartmentDetailRequestLayout;
    private LinearLayout mDepartmentDetailLoadingFailureLayout;
    
    /**
     * Tab the cursor was last moved to; scrollLine starts its animation from this button's left
     * edge.
     */
    private int oldIndex;
    /**
     * Tab buttons in index order, built by setTags; scrollLine and onPageSelected index into it,
     * so setTags must have run first.
     */
    private ArrayList<RadioButton> childs;
    
    /**
     * Department id from the launching intent, used only in the detail request URL.
     */
    private String id;
    private String name;
    private String hospital_name;
    private String position;
    private String introduction;
    /**
     * Both ids come from the parsed department detail and are part of every doctor list URL, which
     * is also the cache key.
     */
    private String hospital_id;
    private String department_id;
    /**
     * Null until the first non-empty doctor list arrives; selecting the doctor tab loads data only
     * while it is null, and load-more and item clicks do nothing while it is null.
     */
    private MyAdapter adapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The nav bar colour comes from the hospital module settings, and this module's sign and
		// module id also build every request URL.
		moduleData = ConfigureUtils.getSignData("hospital");
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		View convertView = getLayoutInflater().inflate(R.layout.hospital_department, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		// getViews must run before setListeners, which attaches to the views it finds; id is read
		// before setTags because setTags schedules the detail request that uses it.
		getViews();
		setListeners();
		id = getIntent().getStringExtra("id");
		setTags();
	}
	
	private void getViews() {
		mRadioGroup = (RadioGroup) findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.cursor_btn);
		mTagLayout = (FrameLayout) findViewById(R.id.tag_layout);
		mPager = (ViewPager) findViewById(R.id.pager);
		
		View mDoctorView = getLayoutInflater().inflate(R.layout.hospital_tag_list_layout, null);
		mDoctorList = (XListView) mDoctorView.findViewById(R.id.list_view);
		mDoctorList.init(0, 0);
		mDoctorRequestLayout = (LinearLayout) mDoctorView.findViewById(R.id.request_layout);
	    mDoctorLoadingFailureLayout = (LinearLayout) mDoctorView.findViewById(R.id.loading_failure_layout);
	    views.add(mDoctorView);
	    
		View mDepartmentDetailView = getLayoutInflater().inflate(R.layout.hospital_department_detail, null);
		mDepartmentDetailLayout = (ScrollView) mDepartmentDetailView.findViewById(R.id.department_detail_layout);
		mDepartmentDetailHospitalLayout = (RelativeLayout) mDepartmentDetailView.findViewById(R.id.department_detail_hospital_layout);
		mDepartmentDetailHospitalName = (TextView) mDepartmentDetailView.findViewById(R.id.department_detail_hospital_name);
		mDepartmentDetailLocationLayout = (LinearLayout) mDepartmentDetailView.findViewById(R.id.department_detail_location_layout);
		mDepartmentDetailLocation = (TextView) mDepartmentDetailView.findViewById(R.id.department_detail_location);
		mDepartmentDetailBriefLayout = (LinearLayout) mDepartmentDetailView.findViewById(R.id.department_detail_brief_layout);
		mDepartmentDetailBrief = (TextView) mDepartmentDetailView.findViewById(R.id.department_detail_brief);
		mDepartmentDetailRequestLayout = (LinearLayout) mDepartmentDetailView.findViewById(R.id.request_layout);
	    mDepartmentDetailLoadingFailureLayout = (LinearLayout) mDepartmentDetailView.findViewById(R.id.loading_failure_layout);
	    views.add(mDepartmentDetailView);
	}
	
	private void setListeners() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkId) {
				// setTags gave the buttons ids 0 and 1, so the checked id is used directly as the
				// page index.
				mPager.setCurrentItem(checkId);
			}
		});
	
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				scrollLine(position);
				// Keeps the tab buttons in step when the page is swiped rather than tapped.
				childs.get(position).setChecked(true);
				switch (position) {
				case 0:
					if (adapter == null) {
						// The message's what equals the page index, so 0 loads the doctor list and
						// 1 the detail, each after a 500 ms delay.
						mLoadDataHandler.sendEmptyMessageDelayed(position , 500);
					}
					break;
				case 1:
					if (Util.isEmpty(detail_data)) {
						mLoadDataHandler.sendEmptyMessageDelayed(position , 500);
					}
					break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		mDoctorList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh fetches the first page again, and setDoctorData then replaces
				// the adapter, dropping appended pages.
				getDoctorData();
			}

			@Override
			public void onLoadMore() {
				getMoreDoctorData();
			}
		});
		
		mDoctorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					// skip the list's header rows
					int i = position - 2;
					// With two header rows, a tap at position 2 opens the doctor at adapter index
					// 0; taps on positions 0 and 1 are ignored.
					if (i >= 0) {
						HospitalDoctorBean bean = (HospitalDoctorBean) adapter.getItem(i);
						Intent intent = new Intent(HospitalDoctorSelectActivity.this, HospitalDoctorDetailActivity.class);
						intent.putExtra("id", bean.getId());
						startActivity(intent);
					}
				}
			}
		});
		
		mDoctorLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the failure view and shows the spinner; the response handlers hide
				// the spinner again.
				mDoctorLoadingFailureLayout.setVisibility(View.GONE);
				mDoctorRequestLayout.setVisibility(View.VISIBLE);
				getDoctorData();
			}
		});
		
		mDepartmentDetailLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail content is hidden too, so only the spinner shows until the detail
				// request answers.
				mDepartmentDetailLoadingFailureLayout.setVisibility(View.GONE);
				mDepartmentDetailRequestLayout.setVisibility(View.VISIBLE);
				mDepartmentDetailLayout.setVisibility(View.GONE);
				getDepartmentDetailData();
			}
		});
	}
	
	private void setTags() {
		mRadioGroup.removeAllViews();
		// Each of the two tabs and the cursor take half the screen width.
		int width = Variable.WIDTH / 2;
		childs = new ArrayList<RadioButton>();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(lp);
		for (int i = 0; i < 2; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			// The id must equal the index, because onCheckedChanged passes it straight to
			// setCurrentItem.
			rb.setId(i);
			rb.setText(tags[i]);
		}
		// oldIndex starts at 0, so this first call animates from tab 0 to itself.
		scrollLine(0);
		childs.get(0).setChecked(true);
		mTagLayout.setVisibility(View.VISIBLE);
		mPager.setAdapter(new MyPagerAdapter(views));
		// Only the department detail is requested first; the doctor list waits for it because its
		// URL needs the ids the detail provides.
		mLoadDataHandler.sendEmptyMessageDelayed(1, 500);
	}
	
	private void getDoctorDataFromDB() {
    	String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(),
				"doctor_list",moduleData.getModule_id());
    	// Built the same way as in getDoctorData, so the row that getDoctorData saved is found
    	// under this key.
    	url += "&count=10&hospital_id=" + hospital_id + "&department_id=" + department_id;
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// A cached list is shown at once with its saved time, and a network request follows either
		// way to refresh it.
		if (bean != null) {
			mDoctorRequestLayout.setVisibility(View.GONE);
			setDoctorData(bean.getData(), bean.getSave_time());
		}
		getDoctorData();
    }
	
	private void getDoctorData() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(),
				"doctor_list",moduleData.getModule_id());
    	url += "&count=10&hospital_id=" + hospital_id + "&department_id=" + department_id;
    	Log.d("wuxi", "url = " + url);
		final String mUrl = url;
		// On success a valid response is cached under the URL and replaces the list; an invalid
		// one leaves whatever is already shown.
		StringRequest sRequest = new StringRequest(mUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				mDoctorList.stopRefresh();
				mDoctorRequestLayout.setVisibility(View.GONE);
				if (Util.isValidData(result)) {
					Util.save(fdb, DBListBean.class, result, mUrl);
					// The current time in milliseconds, as a string, becomes the list's refresh
					// time.
					setDoctorData(result, String.valueOf(System.currentTimeMillis()));
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mDoctorList.stopRefresh();
				mDoctorRequestLayout.setVisibility(View.GONE);
				// The toast appears only while connected; offline failures are silent and any
				// cached list stays on screen.
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}
	
	private void getMoreDoctorData() {
		if (adapter != null) {
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(),
					"doctor_list",moduleData.getModule_id());
	    	// offset is the number of doctors already loaded, so with 10 shown the next request
	    	// starts at offset 10.
	    	url += "&count=10&hospital_id=" + hospital_id + "&department_id=" + department_id + "&offset=" + adapter.getCount();
			StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					mDoctorList.stopLoadMore();
					if (Util.isValidData(result)) {
						List<HospitalDoctorBean> list = HospitalJsonParse.getDoctorList(result);
						if (list != null && list.size() > 0) {
							adapter.appendItem(list);
							// A full page of 10 keeps load-more on; for example, 7 results means
							// the end was reached, so it is turned off.
							mDoctorList.setPullLoadEnable(list.size() > 9 ? true : false);
						} else {
							mDoctorList.setPullLoadEnable(false);
						}
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					mDoctorList.stopLoadMore();
					// A failed page turns load-more off, so paging resumes only after a refresh
					// sets it again.
					mDoctorList.setPullLoadEnable(false);
					if(Util.isConnected()){
						showToast(R.string.error_connection);
					}
				}
			});
			mRequestQueue.add(sRequest);
		}
	}
	
	private void setDoctorData(String result, String saveTime) {
		mDoctorList.setRefreshTime(saveTime);
		List<HospitalDoctorBean> list = HospitalJsonParse.getDoctorList(result);
		// A non-empty list gets a new adapter; an empty or unparsable one shows the failure view
		// but leaves any adapter already set.
		if (list != null && list.size() > 0) {
			mDoctorList.setVisibility(View.VISIBLE);
			mDoctorLoadingFailureLayout.setVisibility(View.GONE);
			adapter = new MyAdapter(list);
			mDoctorList.setAdapter(adapter);
			mDoctorList.setPullLoadEnable(list.size() > 9 ? true : false);
		} else {
			mDoctorLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}
    
    private void getDepartmentDetailData() {
    	String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(),
				"depart_detail",moduleData.getModule_id());
    	url += "&id=" + id;
		final String mUrl = url;
		StringRequest sRequest = new StringRequest(mUrl, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String result) {
				mDepartmentDetailRequestLayout.setVisibility(View.GONE);
				if (Util.isValidData(result)) {
					// Saved as a DBListBean under the request URL, the same key the error handler
					// reads back.
					Util.save(fdb, DBListBean.class, result, mUrl);
					setDepartmentDetailData(result);
				}
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				mDepartmentDetailRequestLayout.setVisibility(View.GONE);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// On failure a copy cached by an earlier success is shown instead; with none, the
				// retry view appears.
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, mUrl);
				if (bean != null) {
					setDepartmentDetailData(bean.getData());
				} else {
					mDepartmentDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		mRequestQueue.add(sRequest);
    }
    
    /**
     * Returns true only if result is a JSON array whose first element is an object; anything else,
     * including an empty array, throws and yields false. The fields go into members rather than
     * being returned.
     */
    private boolean parseDepartmentDetailData(String result) {
    	boolean state = false;
    	try {
    		JSONArray array = new JSONArray(result);
			JSONObject object = array.getJSONObject(0);
			name = JsonUtil.parseJsonBykey(object, "name");
			hospital_name = JsonUtil.parseJsonBykey(object, "hospital_name");
			position = JsonUtil.parseJsonBykey(object, "position");
			introduction = JsonUtil.parseJsonBykey(object, "introduction");
			hospital_id = JsonUtil.parseJsonBykey(object, "hospital_id");
			department_id = JsonUtil.parseJsonBykey(object, "department_id");
			state = true;
		} catch (Exception e) {
		}
    	return state;
    }
    
    private void setDepartmentDetailData(String result) {
    	if (parseDepartmentDetailData(result)) {
    		// Storing result marks the detail as loaded, so reselecting this tab skips a new
    		// request; the doctor list load is scheduled only now that hospital_id and
    		// department_id are set.
    		detail_data = result;
    		mLoadDataHandler.sendEmptyMessageDelayed(0, 500);
    		mDepartmentDetailLoadingFailureLayout.setVisibility(View.GONE);
			mDepartmentDetailLayout.setVisibility(View.VISIBLE);
			// The department name becomes the screen title only when present.
			if (!Util.isEmpty(name)) {
				actionBar.setTitle(name);
			}
			// Each optional field hides its whole row when empty rather than showing a blank
			// label.
			if (Util.isEmpty(hospital_name)) {
				mDepartmentDetailHospitalLayout.setVisibility(View.GONE);
			} else {
				mDepartmentDetailHospitalLayout.setVisibility(View.VISIBLE);
				mDepartmentDetailHospitalName.setText(hospital_name);
			}
			if (Util.isEmpty(position)) {
				mDepartmentDetailLocationLayout.setVisibility(View.GONE);
			} else {
				mDepartmentDetailLocationLayout.setVisibility(View.VISIBLE);
				mDepartmentDetailLocation.setText(position);
			}
			if (Util.isEmpty(introduction)) {
				mDepartmentDetailBriefLayout.setVisibility(View.GONE);
			} else {
				mDepartmentDetailBriefLayout.setVisibility(View.VISIBLE);
				mDepartmentDetailBrief.setText(introduction);
			}
    	} else {
    		mDepartmentDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Maps the message's what to a load: 0 fetches the doctor list from cache and then the
     * network, 1 the department detail, and other values are ignored. Every message in this class
     * is posted with a 500 ms delay.
     */
    private Handler mLoadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case 0:
				getDoctorDataFromDB();
				break;
				
			case 1:
				getDepartmentDetailData();
				break;

			default:
				break;
			}
		}
	};
    
    /**
     * Backs the doctor list with the parsed beans; appendItem grows that same list in place for
     * load-more, and getCount is what getMoreDoctorData uses as the next offset.
     */
    private class MyAdapter extends BaseAdapter {
    	private List<HospitalDoctorBean> list;
    	
    	public MyAdapter(List<HospitalDoctorBean> list) {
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
			// Ids are not used; item clicks look beans up by position instead.
			return 0;
		}
		
		public void appendItem(List<HospitalDoctorBean> list) {
        	this.list.addAll(list);
            notifyDataSetChanged();
        }

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Inflates a row and finds its views only when there is no view to recycle; recycled
			// rows reuse the ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.hospital_doctor_select_list_item, null);
				holder.img = (NetworkImageView) convertView.findViewById(R.id.item_img);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.level = (TextView) convertView.findViewById(R.id.item_level);
				holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
				// The default logo shows while the image loads and when loading fails.
				holder.img.setDefaultImageResId(R.drawable.default_logo_50);
				holder.img.setErrorImageResId(R.drawable.default_logo_50);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HospitalDoctorBean bean = list.get(position);
			holder.img.setImageUrl(bean.getIndex_pic(), mImageLoader);
			holder.name.setText(bean.getName());
			holder.level.setText(bean.getTitle());
			holder.brief.setText(bean.getSpeciality());			
			return convertView;
		}
    	
    }
    
    /**
     * Holds a row's child views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
    	NetworkImageView img;
    	TextView name;
    	TextView level;
    	TextView brief;
    }
    
    /**
     * Slides the cursor from the previous tab's left edge to the new one's; going from tab 0 to
     * tab 1 moves it one tab width. fillAfter keeps it there after the 500 ms animation, and
     * updating oldIndex makes the next move start from here.
     */
    private void scrollLine(int index) {
        RadioButton view = childs.get(index);
        RadioButton oldView = childs.get(oldIndex);
        Animation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);
        oldIndex = index;
        showAction.setFillAfter(true);
        showAction.setFillEnabled(true);
        showAction.setDuration(500);
        mCursorBtn.startAnimation(showAction);
    }
	
	/**
	 * Overrides the base class hook with an empty body, so it does nothing on this screen.
	 */
	@Override
	public void left2Right() {
	}

}
