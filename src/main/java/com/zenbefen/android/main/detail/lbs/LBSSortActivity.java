/*
 * Shows a paged list of nearby places for one category, filtered through two dropdown tabs:
 * area/distance and category. onCreate starts a location fix, adds a map text button to the action
 * bar, and fetches the category and area tree with tag 3. That tag-3 fetch sets the initial tab
 * labels and distance_id, shows the cached list from the local database, then refreshes from the
 * network. Picks in the three dropdown ListViews write the shared fields id, area_id and
 * distance_id and call getData, which rebuilds the list adapter. Load-more appends pages of 10,
 * using the adapter's row count as the offset. tab_state decides which filter a dropdown pick
 * writes to.
 */
package com.zenbefen.android.main.detail.lbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.LBSCategoryBean;
import com.zenbefen.android.main.bean.LBSSortBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.LBSJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.zenbefen.android.widget.uikit.MMAlert.OnAlertSelectId;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * LBS分类列表
 *
 */
public class LBSSortActivity extends BaseSimpleActivity {
	private XListView mListView;
	private FrameLayout mNoDataLayout;
	private LinearLayout mRequestLayout, mFailedLayout;
	private TextView mCommentImg;
	private LinearLayout mSortList, mSortListLayout;
	/**
	 * Slide animations for the dropdown panel, played by show() and hide() only when its
	 * visibility actually changes.
	 */
	private Animation anim_top_in, anim_top_out;
	private ListView mSortList1, mSortList2, mSortList3;
	private LinearLayout mDistanceBtn, mCategoryBtn;// 列表上层按钮
	private TextView mDistanceText, mCategoryText;
	private ImageView mDistanceIcon, mCategoryIcon;// 按钮text右侧的表示打开还是关闭的小图标
	private int tab_state = 0;// 0表示选择地区 1表示选择某一种分类
	/**
	 * Both lists are parsed from the same lbs_sort_all response. They stay null until the first
	 * successful fetch, and the tab buttons use that null to decide whether to fetch first.
	 */
	private List<LBSCategoryBean> categorys, areas;
	/**
	 * id, area_id and distance_id go into every list URL. Choosing a first-level area clears
	 * distance_id, and choosing a second-level area entry clears area_id, so only one of the two
	 * is non-empty after an area pick. distance_id starts as "1" until the initial fetch may
	 * replace it.
	 */
	private String id, area_id = "", distance_id = "1", fid;
	private MyAdapter adapter;
	private String title;
	/**
	 * A category position of -1 means the user has not picked a category yet, so setCategoryData
	 * falls back to the row the server marks selected. The area position defaults to the first
	 * area.
	 */
	private int category_cur_position = -1, area_cur_position = 0;
	private ListAdapter1 mListAdapter1;
	private ListAdapter2 mListAdapter2;
	private ListAdapter3 mListAdapter3;
	/**
	 * Remembers the highlighted second-level row for each subset list, keyed by the list object.
	 * List keys compare by their elements, so an equal subset finds the stored position.
	 */
	private Map<List<TagBean>, Integer> map = new HashMap<List<TagBean>, Integer>();
	/**
	 * isShowTab1 is the area dropdown and isShowTab2 the category dropdown. Every handler assigns
	 * both, so at most one is true.
	 */
	private boolean isShowTab1 = false, isShowTab2 = false;
	/**
	 * Menu id under which the map text button is registered in onCreate and matched in
	 * onMenuClick.
	 */
	private final int MENU_RIGHT = 3;
	/**
	 * The first page parsed in setData. MyAdapter keeps a reference to this same list, so pages
	 * appended by load-more also end up here and are passed to the map screen.
	 */
	private ArrayList<LBSSortBean> items;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Location is requested before any UI is built. The result only updates Variable.LAT/LNG
		// asynchronously, so each URL uses whatever coordinates are stored when it is built.
		location();
		// 为Home图标的添加设置向左的箭头
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		mCommentImg = new TextView(this);
		mCommentImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mCommentImg.setText("地图查看");
		// Color states are matched in order. The pressed state comes first, and the empty state
		// set matches anything, so the text is #eeeeee while pressed and white otherwise.
		int normal = Color.parseColor("#ffffff");
		int checked = Color.parseColor("#eeeeee");
		int[] colors = new int[] { checked, normal };
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] {};
		ColorStateList sl = new ColorStateList(states, colors);
		mCommentImg.setTextColor(sl);
		mCommentImg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mCommentImg.setPadding(Util.toDip(15), 0, Util.toDip(15), 0);
		mCommentImg.setGravity(Gravity.CENTER);
		mCommentImg.setBackgroundResource(0);
		// Registering the view under MENU_RIGHT is what routes its taps to onMenuClick.
		actionBar.addCustomerMenu(MENU_RIGHT, mCommentImg);
		View convertView = getLayoutInflater().inflate(R.layout.lbs_sort, null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		// Views must be found before setListeners attaches handlers to them.
		getViews();
		setListeners();
		// The intent extras are read before getCategoryData(3), which builds its URL from id and
		// fid.
		id = getIntent().getStringExtra("id");
		fid = getIntent().getStringExtra("fid");
		title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = "身边";
		}
		actionBar.setTitle(title);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		// Tag 3 is the initial-load path: it sets the labels, loads the cache and then the network
		// list.
		getCategoryData(3);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// -2 is the back arrow set up by setActionView.
		case -2:// 返回
			finish();
			break;
		case MENU_RIGHT:
			// The map screen opens only when at least one place is loaded.
			if (items != null && items.size() > 0) {
				Intent intent = new Intent(this, LBSMapActivity.class);
				intent.putParcelableArrayListExtra("data", items);
				intent.putExtra("title", title);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	public void getViews() {
		anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(Util.toDip(33), 0);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mNoDataLayout = (FrameLayout) findViewById(R.id.lbs_sort_nodata_layout);

		mDistanceBtn = (LinearLayout) findViewById(R.id.lbs_sort_distance_btn);
		mCategoryBtn = (LinearLayout) findViewById(R.id.lbs_sort_category_btn);

		mDistanceText = (TextView) findViewById(R.id.lbs_sort_distance_text);
		mCategoryText = (TextView) findViewById(R.id.lbs_sort_category_text);

		mDistanceIcon = (ImageView) findViewById(R.id.lbs_sort_distance_icon);
		mCategoryIcon = (ImageView) findViewById(R.id.lbs_sort_category_icon);

		mSortListLayout = (LinearLayout) findViewById(R.id.lbs_sort_list_layout);
		mSortList = (LinearLayout) findViewById(R.id.lbs_sort_list);
		mSortList1 = (ListView) findViewById(R.id.list_view1);
		mSortList2 = (ListView) findViewById(R.id.list_view2);
		mSortList3 = (ListView) findViewById(R.id.list_view3);

		// The panel spans the screen width, and its height is width/2*1.8125. For example, WIDTH
		// 720 gives 360*1.8125 = 652.5, which is cast to 652 px.
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Variable.WIDTH,
				(int) (Variable.WIDTH / 2 * 1.8125));
		mSortList.setLayoutParams(params);
	}

	public void setListeners() {
		// Tapping the backdrop around the lists closes whichever dropdown is open.
		mSortListLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide(mCategoryText, mDistanceText, mCategoryIcon, mDistanceIcon);
				isShowTab1 = false;
				isShowTab2 = false;
			}
		});

		// A first-level pick highlights the row, fills the second column with its subset, and
		// writes the pick to the area filter or the category filter depending on tab_state.
		mSortList1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListAdapter1 != null) {
					mListAdapter1.setSelected(position);
					LBSCategoryBean bean = (LBSCategoryBean) mListAdapter1.getItem(position);
					// 处理地区二级标签位置
					List<TagBean> sub = bean.getSubset();
					Log.d("LBSSort", "sub = " + sub);
					setSubData(sub);
					if (tab_state == 0) {
						mDistanceText.setText(bean.getName());
						// An area pick clears distance_id so only area_id filters the query.
						area_id = bean.getId();
						distance_id = "";
						area_cur_position = position;
					} else {
						mCategoryText.setText(bean.getName());
						LBSSortActivity.this.id = bean.getId();
						category_cur_position = position;
					}

					// 没有二级标签时直接加载数据并收起
					if (sub == null || sub.size() <= 0) {
						getData();
						hide(mCategoryText, mDistanceText, mCategoryIcon, mDistanceIcon);
						isShowTab1 = false;
						isShowTab2 = false;
					}
				}
			}
		});

		// A second-level pick always runs the query and closes the panel.
		mSortList2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListAdapter2 != null) {
					TagBean bean = (TagBean) mListAdapter2.getItem(position);
					if (tab_state == 0) {// 地区
						mDistanceText.setText(bean.getName());
						// A distance-style pick clears area_id, the reverse of the first-level
						// rule.
						distance_id = bean.getId();
						area_id = "";
						getData();
					} else {
						mCategoryText.setText(bean.getName());
						LBSSortActivity.this.id = bean.getId();
						getData();
					}
					hide(mCategoryText, mDistanceText, mCategoryIcon, mDistanceIcon);
					isShowTab1 = false;
					isShowTab2 = false;
					// Stores this row under the subset now shown, so reopening the same parent
					// restores the highlight through setSubData.
					if (cur_sub != null && cur_sub.size() > 0) {
						map.put(cur_sub, position);
					}
				}
			}
		});
		// Single-column list, shown only when no category has a subset. A pick here always queries
		// at once.
		mSortList3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListAdapter3 != null) {
					mListAdapter3.setSelected(position);
					LBSCategoryBean bean = (LBSCategoryBean) mListAdapter3.getItem(position);
					if (tab_state == 0) {
						mDistanceText.setText(bean.getName());
						area_id = bean.getId();
						distance_id = "";
						area_cur_position = position;
					} else {
						mCategoryText.setText(bean.getName());
						LBSSortActivity.this.id = bean.getId();
						category_cur_position = position;
					}
					getData();
					hide(mCategoryText, mDistanceText, mCategoryIcon, mDistanceIcon);
					isShowTab1 = false;
					isShowTab2 = false;
				}
			}
		});

		// Pull-down reloads the first page; pull-up fetches the next page.
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});

		// Rows before position 2 open nothing. The id used below is this callback's row id, which
		// shadows the field and comes from MyAdapter.getItemId.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position - 2 >= 0) {
					Intent intent = new Intent(LBSSortActivity.this, LBSDetailActivity.class);
					intent.putExtra("id", id + "");
					startActivity(intent);
				}
			}
		});

		// The area tab toggles its dropdown. Opening it also makes it the active tab for list
		// picks.
		mDistanceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_state = 0;
				if (isShowTab1) {// 显示，这个时候隐藏
					hide(mDistanceText, mCategoryText, mDistanceIcon, mCategoryIcon);
					isShowTab1 = false;
					isShowTab2 = false;
				} else {
					// With no areas yet, a tag-1 fetch fills the columns on success; the panel is
					// shown right away and stays empty until then.
					if (areas == null) {
						getCategoryData(1);
					} else {
						setAreaData();
					}
					show(mDistanceText, mCategoryText, mDistanceIcon, mCategoryIcon);
					isShowTab1 = true;
					isShowTab2 = false;
				}
			}
		});

		// Same toggle for the category tab, using a tag-2 fetch when categorys is still null.
		mCategoryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_state = 1;
				if (isShowTab2) {// 显示，这个时候隐藏
					hide(mDistanceText, mCategoryText, mDistanceIcon, mCategoryIcon);
					isShowTab1 = false;
					isShowTab2 = false;
				} else {

					if (categorys == null) {
						getCategoryData(2);
					} else {
						setCategoryData();
					}
					show(mCategoryText, mDistanceText, mCategoryIcon, mDistanceIcon);
					isShowTab2 = true;
					isShowTab1 = false;
				}
			}
		});

		// Tapping the failure view switches back to the progress view and retries the list
		// request.
		mFailedLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFailedLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}

	// 定位
	private void location() {
		// A successful fix is kept both in Variable, which the URLs read, and in shared
		// preferences.
		LocationUtil.getLocation(LBSSortActivity.this, true, new CurrentLocationListener() {

			@Override
			public void onReceiveLocationSuccess(String latitude, String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				Variable.LAT = latitude;
				Variable.LNG = longitude;
				mSharedPreferenceService.put("latitude", latitude);
				mSharedPreferenceService.put("longitude", longitude);
			}

			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
			}

			@Override
			public void onGetAccurateLocation(List<String> addresses, String cityName) {

			}
		});
	}

	// 取DB中数据
	private void getDataFromDB() {
		// Builds exactly the URL getData uses, so the cache record saved by a previous response to
		// that request can be found.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_lbs", "lbs", "");
		url += ("&count=" + 10 + "&sort_ids=" + id + "&distance_id=" + distance_id + "&area_id="
				+ area_id + "&local_baidu_longitude=" + Variable.LNG + "&local_baidu_latitude=" + Variable.LAT);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			// Cached rows are shown first, and the network request then always follows.
			setData(bean.getData(), bean.getSave_time());
		}
		getData();
	}

	/**
	 * 获取本地生活分类列表信息
	 */
	private void getData() {
		// Progress is shown, and a missing connection only produces a toast; the request is still
		// sent.
		mListView.showRefreshProgress(Util.toDip(80));
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_lbs", "lbs", "");
		url += ("&count=" + 10 + "&sort_ids=" + id + "&distance_id=" + distance_id + "&area_id="
				+ area_id + "&local_baidu_longitude=" + Variable.LNG + "&local_baidu_latitude=" + Variable.LAT);
		Log.d("LBSSort", "url = " + url);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				// A valid response is saved under its URL, then rendered with the current time in
				// milliseconds as the refresh time.
				if (Util.isValidData(t)) {
					Util.save(fdb, DBListBean.class, t, url);
					setData(t, System.currentTimeMillis() + "");
				} else {
					mListView.setAdapter(new MyAdapter(null));
					mListView.setPullLoadEnable(false);
					mCommentImg.setVisibility(View.GONE);
					mNoDataLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// The failure view appears only when nothing is on screen, so a failed refresh
				// keeps earlier rows visible.
				if (items == null || items.size() <= 0) {
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void getMoreData() {
		// Without an adapter, no first page has been shown yet, and load-more does nothing.
		if (adapter != null) {
			if (!Util.isConnected()) {
				showToast(R.string.no_connection);
			}
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_lbs", "lbs", "");
			url += ("&count=" + 10 + "&sort_ids=" + id + "&distance_id=" + distance_id + "&area_id="
					+ area_id + "&local_baidu_longitude=" + Variable.LNG + "&local_baidu_latitude=" + Variable.LAT
					+ "&offset=" + adapter.getCount());
			Log.d("LBSSort", "url = " + url);

			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					mListView.stopLoadMore();
					if (Util.isValidData(t)) {
						List<LBSSortBean> bean = LBSJsonParse.getLBSSortData(t);
						if (bean != null && bean.size() > 0) {
							adapter.appendItem(bean);
							// Pages hold 10 rows. A full page keeps load-more enabled; a shorter
							// one, such as 6, ends paging.
							mListView.setPullLoadEnable(bean.size() >= 10);
						} else {
							mListView.setPullLoadEnable(false);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					mListView.stopLoadMore();
					mListView.setPullLoadEnable(false);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	private void setData(String t, String time) {
		mRequestLayout.setVisibility(View.GONE);
		// Replaces items with the parsed rows, which may be null or empty.
		items = (ArrayList<LBSSortBean>) LBSJsonParse.getLBSSortData(t);
		mListView.setRefreshTime(time);
		mListView.setVisibility(View.VISIBLE);
		if (items != null && items.size() > 0) {
			adapter = new MyAdapter(items);
			mListView.setAdapter(adapter);
			// Exactly 10 rows enables load-more, 7 rows does not. The map button is shown only
			// when rows exist.
			mListView.setPullLoadEnable(items.size() >= 10);
			mCommentImg.setVisibility(View.VISIBLE);
		} else {
			// An adapter over null shows zero rows and clears the previous list before the no-data
			// view appears.
			mListView.setAdapter(new MyAdapter(null));
			mListView.setPullLoadEnable(false);
			mCommentImg.setVisibility(View.GONE);
			mNoDataLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Assigned only in setCategoryData. Once true, it stays true for later calls.
	 */
	private boolean isHasSub = false;

	// 获取分类数据
	private void getCategoryData(int tag) {
		// Without fid, id is sent as fid and an empty id is sent. For example, id "5" with no fid
		// gives fid=5&id=.
		if (TextUtils.isEmpty(fid)) {
			getCategoryData(id, "", tag);
		} else {
			getCategoryData(fid, id, tag);
		}
	}

	/**
	 * The city name is UTF-8 encoded into the URL. The tag only selects what happens after both
	 * lists are parsed.
	 */
	private void getCategoryData(String fid, String id, final int tag) {
		String url = "";
		try {
			url = ConfigureUtils.getModuleDataUrl("moduleapi_lbs", "lbs_sort_all", "")
					+ ("&a=get_all_sort&fid=" + fid + "&id=" + id + "&city=" + Util.enCodeUtf8(Variable.CITY_NAME));
		} catch (UnsupportedEncodingException e) {
		}
		Log.d("LBSSort", "url = " + url);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				// Every successful call re-parses both categorys and areas, whatever the tag.
				if (Util.isValidData(t)) {
					categorys = LBSJsonParse.getCategoryData(t);
					areas = LBSJsonParse.getAreaData(t);
					// Tag 1 comes from the area tab, tag 2 from the category tab, and any other
					// value runs the initial-load branch.
					if (tag == 1) {
						setAreaData();
					} else if (tag == 2) {
						setCategoryData();
					} else {
						if (categorys != null && categorys.size() > 0) {
							for (LBSCategoryBean bean : categorys) {
								// Each category marked "1" sets the tab label, so the last marked
								// one wins.
								if (bean.getSelected().equals("1")) {
									mCategoryText.setText(bean.getName());
								}
							}
						}
						if (areas != null && areas.size() > 0) {
							// The first area becomes the label. When it has children, the first
							// child's id replaces distance_id; otherwise distance_id keeps its
							// current value.
							mDistanceText.setText(areas.get(0).getName());
							if (areas.get(0).getSubset() != null && areas.get(0).getSubset().size() > 0) {
								distance_id = areas.get(0).getSubset().get(0).getId();
							}
						}
						// The list load starts only after the filters above are set.
						getDataFromDB();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// Only the initial load shows the failure view; a failed tab fetch leaves the
				// panel empty.
				if (tag == 3) {
					mRequestLayout.setVisibility(View.GONE);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
					mFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// 加载分类数据列表
	private void setCategoryData() {
		// Uses two columns when any category has a subset, and otherwise the single ListAdapter3
		// column.
		if (categorys != null) {
			for (LBSCategoryBean bean : categorys) {
				if (bean.getSubset() != null && bean.getSubset().size() > 0) {
					isHasSub = true;
					break;
				}
			}
			if (isHasSub) {
				mSortList1.setVisibility(View.VISIBLE);
				mSortList2.setVisibility(View.VISIBLE);
				mSortList3.setVisibility(View.GONE);
				// ListAdapter1 and ListAdapter2 are shared with the area tab, so the category list
				// is swapped in here and the selection is applied again each time.
				if (mListAdapter1 == null) {
					mListAdapter1 = new ListAdapter1(categorys);
					mSortList1.setAdapter(mListAdapter1);
				} else {
					mListAdapter1.setItems(categorys);
				}
				if (categorys.size() > 0) {
					// A category the user already picked takes priority over the one the server
					// marks selected.
					if (category_cur_position >= 0) {// 说明已点击过
						LBSCategoryBean bean = categorys.get(category_cur_position);
						mListAdapter1.setSelected(category_cur_position);
						setSubData(bean.getSubset());
					} else {
						int size = categorys.size();
						for (int i = 0; i < size; i++) {
							LBSCategoryBean bean = categorys.get(i);
							if (bean.getSelected().equals("1")) {
								mListAdapter1.setSelected(i);
								setSubData(bean.getSubset());
							}
						}
					}
				}
			} else {
				mSortList1.setVisibility(View.GONE);
				mSortList2.setVisibility(View.GONE);
				mSortList3.setVisibility(View.VISIBLE);
				if (mListAdapter3 == null) {
					mListAdapter3 = new ListAdapter3(categorys);
					mSortList3.setAdapter(mListAdapter3);
				} else {
					mListAdapter3.setItems(categorys);
				}
				if (categorys.size() > 0) {
					// Same priority rule for the single-column layout.
					if (category_cur_position >= 0) {
						mListAdapter3.setSelected(category_cur_position);
					} else {
						int size = categorys.size();
						for (int i = 0; i < size; i++) {
							LBSCategoryBean bean = categorys.get(i);
							if (bean.getSelected().equals("1")) {
								mListAdapter3.setSelected(i);
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Areas always use two columns. ListAdapter1 gets the area list swapped back in, and the area
	 * position is applied again.
	 */
	private void setAreaData() {
		mSortList1.setVisibility(View.VISIBLE);
		mSortList2.setVisibility(View.VISIBLE);
		mSortList3.setVisibility(View.GONE);
		if (areas != null) {
			if (mListAdapter1 == null) {
				mListAdapter1 = new ListAdapter1(areas);
				mSortList1.setAdapter(mListAdapter1);
			} else {
				mListAdapter1.setItems(areas);
			}
			if (areas.size() > 0) {
				// area_cur_position defaults to 0, so the first area and its children are shown
				// until the user picks another.
				mListAdapter1.setSelected(area_cur_position);
				setSubData(areas.get(area_cur_position).getSubset());
			}
		}
	}

	/**
	 * The subset currently in the second column, and the key used when a second-level pick is
	 * remembered.
	 */
	private List<TagBean> cur_sub;

	/**
	 * Swaps the subset into the second column and highlights the remembered row, or row 0 if there
	 * is none. For example, after picking row 3 under one parent, reopening that parent highlights
	 * row 3 again.
	 */
	private void setSubData(List<TagBean> sub) {
		cur_sub = sub;
		if (mListAdapter2 == null) {
			mListAdapter2 = new ListAdapter2(sub);
			mSortList2.setAdapter(mListAdapter2);
		} else {
			mListAdapter2.setItems(sub);
		}
		if (sub != null && sub.size() > 0) {
			Log.d("LBSSort", "map = " + map);
			if (map.get(sub) == null) {
				mListAdapter2.setSelected(0);
			} else {
				int p = map.get(sub);
				Log.d("LBSSort", "p = " + p);
				mListAdapter2.setSelected(p);
			}
		}
	}

	/**
	 * Colors the active tab blue and the other gray, and sets the open icon on the active tab. The
	 * panel animates in only when it was hidden, so switching tabs with the panel open does not
	 * replay the animation.
	 */
	private void show(TextView tabText, TextView otherText, ImageView tabIcon, ImageView otherIcon) {
		tabText.setTextColor(Color.parseColor("#3b9ac6"));
		otherText.setTextColor(Color.parseColor("#6a6a6a"));
		tabIcon.setImageResource(R.drawable.lbs_list_selection_open_2x);
		otherIcon.setImageResource(R.drawable.lbs_list_selection_default_2x);
		if (mSortListLayout.getVisibility() == View.GONE) {
			mSortListLayout.setVisibility(View.VISIBLE);
			mSortListLayout.startAnimation(anim_top_in);
		}
	}

	/**
	 * Both tabs get the same gray color and default icon, so argument order does not change the
	 * result. The exit animation plays only if the panel was visible.
	 */
	private void hide(TextView tabText, TextView otherText, ImageView tabIcon, ImageView otherIcon) {
		tabText.setTextColor(Color.parseColor("#6a6a6a"));
		otherText.setTextColor(Color.parseColor("#6a6a6a"));
		tabIcon.setImageResource(R.drawable.lbs_list_selection_default_2x);
		otherIcon.setImageResource(R.drawable.lbs_list_selection_default_2x);
		if (mSortListLayout.getVisibility() == View.VISIBLE) {
			mSortListLayout.setVisibility(View.GONE);
			mSortListLayout.startAnimation(anim_top_out);
		}
	}

	/**
	 * Place list adapter. Its list is the same object as items, so appendItem grows that list too.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<LBSSortBean> list;

		public MyAdapter(List<LBSSortBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Parses the place id as a long for the row-click intent; a non-numeric id throws
			// NumberFormatException.
			return Long.parseLong(list.get(position).getId());
		}

		public void appendItem(List<LBSSortBean> bean) {
			list.addAll(bean);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so every field below is rewritten on each
			// bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.lbs_sort_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.distance = (TextView) convertView.findViewById(R.id.item_distance);
				holder.address = (TextView) convertView.findViewById(R.id.item_address);
				holder.distance_icon = (ImageView) convertView.findViewById(R.id.item_distance_icon);
				holder.map_btn = (LinearLayout) convertView.findViewById(R.id.item_map_btn);
				holder.tel_btn = (LinearLayout) convertView.findViewById(R.id.item_tel_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final LBSSortBean bean = list.get(position);

			if (!TextUtils.isEmpty(bean.getTitle())) {
				// Rows are numbered from 1, so position 0 shows "1." followed by the title.
				holder.name.setText((position + 1) + "." + bean.getTitle());
			} else {
				holder.name.setText("");
			}
			if (!TextUtils.isEmpty(bean.getAddress())) {
				holder.address.setText(bean.getAddress());
			} else {
				holder.address.setText("");
			}
			// An empty distance hides both the text and its icon.
			if (!TextUtils.isEmpty(bean.getDistance())) {
				holder.distance.setText(bean.getDistance());
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance_icon.setVisibility(View.VISIBLE);
			} else {
				holder.distance.setVisibility(View.GONE);
				holder.distance_icon.setVisibility(View.GONE);
			}

			// Listeners are set again on each bind because a recycled row now holds a different
			// bean.
			holder.map_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Navigation opens only when both coordinates are present.
					if (!TextUtils.isEmpty(bean.getBaidu_longitude())
							&& !TextUtils.isEmpty(bean.getBaidu_latitude())) {
						Intent intent = new Intent(LBSSortActivity.this, LBSNavActivity.class);
						intent.putExtra("lng", bean.getBaidu_longitude());
						intent.putExtra("lat", bean.getBaidu_latitude());
						intent.putExtra("name", bean.getTitle());
						startActivity(intent);
					}
				}
			});

			holder.tel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bean.getTel() != null && bean.getTel().size() > 0) {
						// Offers the place's numbers in a chooser dialog. Indexes at or past the
						// array length are ignored, and a valid pick starts ACTION_CALL directly.
						final String[] tels = bean.getTel().toArray(new String[bean.getTel().size()]);
						MMAlert.showAlert(mContext, "选择电话", tels, null, new OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								if (whichButton < tels.length) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tels[whichButton]));
									startActivity(intent);
								}
							}
						});
					}
				}
			});
			return convertView;
		}

	}

	static class ViewHolder {
		TextView name, distance, address;
		LinearLayout map_btn, tel_btn;
		ImageView distance_icon;
	}

	/**
	 * First-column adapter, used for both areas and categories. Each row is inflated fresh rather
	 * than recycled; the selected row gets a white background and blue text.
	 */
	private class ListAdapter1 extends BaseAdapter {
		private List<LBSCategoryBean> list;
		private int selected = 0;

		public ListAdapter1(List<LBSCategoryBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelected(int position) {
			selected = position;
			// Invalidating redraws every row, so the previous highlight clears.
			notifyDataSetInvalidated();
		}

		public void setItems(List<LBSCategoryBean> items) {
			list = items;
			notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.lbs_category_list_item, null);
			LinearLayout mItemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			TextView mItemName = (TextView) convertView.findViewById(R.id.item_name);
			mItemName.setGravity(Gravity.CENTER_VERTICAL);
			mItemName.setPadding(Util.dip2px(mContext, 14), 0, 0, 0);
			convertView.findViewById(R.id.item_line).setVisibility(View.GONE);
			LBSCategoryBean bean = list.get(position);
			mItemName.setText(bean.getName());
			if (position == selected) {
				mItemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				mItemName.setTextColor(Color.parseColor("#58a9ce"));
			} else {
				mItemLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
				mItemName.setTextColor(Color.parseColor("#565656"));
			}
			return convertView;
		}
	}

	/**
	 * Second-column adapter for subset tags. The selected row gets a blue text and underline
	 * color, the others gray.
	 */
	private class ListAdapter2 extends BaseAdapter {
		private List<TagBean> list;
		private int selected = 0;

		public ListAdapter2(List<TagBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelected(int position) {
			selected = position;
			notifyDataSetInvalidated();
		}

		public void setItems(List<TagBean> items) {
			list = items;
			// A null list is accepted; getCount then returns 0 and the column is empty.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.lbs_category_list_item, null);
			LinearLayout mItemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			mItemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			TextView mItemName = (TextView) convertView.findViewById(R.id.item_name);
			mItemName.setGravity(Gravity.CENTER);
			View mItemLine = convertView.findViewById(R.id.item_line);
			TagBean bean = list.get(position);
			mItemName.setText(bean.getName());
			if (position == selected) {
				mItemLine.setBackgroundColor(Color.parseColor("#58a9ce"));
				mItemName.setTextColor(Color.parseColor("#58a9ce"));
			} else {
				mItemLine.setBackgroundColor(Color.parseColor("#cbcbcb"));
				mItemName.setTextColor(Color.parseColor("#9d9d9d"));
			}
			return convertView;
		}
	}

	/**
	 * Single-column adapter for categories when none has a subset. Its row padding is removed and
	 * its divider is light gray.
	 */
	private class ListAdapter3 extends BaseAdapter {
		private List<LBSCategoryBean> list;
		private int selected = 0;

		public ListAdapter3(List<LBSCategoryBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelected(int position) {
			selected = position;
			notifyDataSetInvalidated();
		}

		public void setItems(List<LBSCategoryBean> items) {
			list = items;
			notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.lbs_category_list_item, null);
			LinearLayout mItemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			TextView mItemName = (TextView) convertView.findViewById(R.id.item_name);
			mItemLayout.setPadding(0, 0, 0, 0);
			mItemName.setGravity(Gravity.CENTER);
			View mItemLine = convertView.findViewById(R.id.item_line);
			mItemLine.setBackgroundColor(Color.parseColor("#dddddd"));
			LBSCategoryBean bean = list.get(position);
			mItemName.setText(bean.getName());
			if (position == selected) {
				mItemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				mItemName.setTextColor(Color.parseColor("#58a9ce"));
			} else {
				mItemLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
				mItemName.setTextColor(Color.parseColor("#565656"));
			}
			return convertView;
		}
	}
}
