/*
 * Shows a search screen with a search box on top and a list of past search terms below. The terms
 * are kept in one local database record under the key "getSearchHistory" as a single
 * comma-separated string, newest first. Pressing the keyboard's search action or tapping a
 * hot-word chip adds the term to the history if it is new, then opens SearchResultActivity with
 * it. Tapping a history row only opens the search. onStart schedules the first list load, and
 * onLoadMore rereads the record, refills the adapter and adds a footer whose click erases the
 * whole history.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.HomeSearchHistoryListAdapter;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.SearchResultActivity;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.AutoScaleView;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

public class SearchGoodsFragment extends BaseSimpleFragment implements
		DataLoadListener, ModuleBackEvent, View.OnClickListener {

	private RelativeLayout mContentView;

	/**
	 * Menu id for the right-hand button. onMenuClick handles only this id and -2, and ignores any
	 * other id.
	 */
	private final int MENU_INFO = 1;
	private EditText home_search_ed;
	private TextView home_cancle_tv;
	private LinearLayout searchViewTop;
	private WeatherView weather;
	public static final int DETAULT_COUNT = 10;
	private HomeSearchHistoryListAdapter adapter;
	private View mFooterView;
	private LayoutInflater mInflater;
	/** 之前是否加载过数据,防止重新创建Fragment時重复加载数据 */
	private boolean dataIsInView = false;
	private LinearLayout mHotWordsView;
	/**
	 * History terms in stored order. The item click indexes into this list, and getDataFromDB
	 * refills it only when a record exists.
	 */
	private ArrayList<String> dbRecordList = new ArrayList<String>();
	private ListViewLayout listViewLayout;

	/**
	 * setWordsView turns each entry into a clickable chip. When the list is empty, no view is
	 * added.
	 */
	private ArrayList<String> hotWordsList = new ArrayList<String>();
	public static final String GET_SEARCHHISTORY_URL = "getSearchHistory";
	/**
	 * Static, so every instance shares it and each onCreateView overwrites it.
	 */
	public static ModuleData moduleData;

	@Override
	protected boolean isBelowActionBar() {
			return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must carry a serializable "module", because initActionBar and
		// getContentView both dereference moduleData without a null check.
		moduleData = (ModuleData) getArguments().getSerializable("module");

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {
		// The template name chooses the left action view and whether a MENU_INFO button is added.
		// A template not listed here gets neither.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO,
						R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)
				|| "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO,
							R.drawable.navbar_icon_settingselector);
				}
				if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					ImageView img = new ImageView(mActivity);
					// The logo's width is Util.toDip(35) multiplied by
					// ConfigureUtils.navigate_magin_percent, and its height fills the bar.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util
							.toDip(35) * ConfigureUtils.navigate_magin_percent,
							ViewGroup.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));

					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
				moduleData.getNavBarTitle(), moduleData.getName()));

		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData
					.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		// The bar is configured but then hidden, so the inflated search bar acts as the screen's
		// top.
		actionBar.setVisibility(View.GONE);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = getActivity().getLayoutInflater();
		LinearLayout mContentView = (LinearLayout) inflater.inflate(
				R.layout.search_history_layout, null);
		mContentView.setBackgroundColor(moduleData.getListBackground());

		// Pull-to-load and pull-to-refresh are turned off below, so the list reloads only through
		// onStart's delayed call and refreshList. Both go through this fragment, which is
		// registered as the load callback.
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0),
				Util.toDip(0));
		listViewLayout.setListLoadCall(this);
		adapter = new HomeSearchHistoryListAdapter(mContext);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("  ");
		listViewLayout.getListView().setPullLoadEnable(false);
		listViewLayout.getListView().setPullRefreshEnable(false);

		initTopView();

		// The search bar height is 45 times the density in pixels; at density 2 that is 90 px. It
		// is inserted at index 0, above the list at index 1.
		LinearLayout.LayoutParams toppar = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int) (Variable.DESITY * 45));
		mContentView.addView(searchViewTop, 0, toppar);

		LinearLayout.LayoutParams listpar = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mContentView.addView(listViewLayout, 1, listpar);
		setListener();
		return mContentView;
	}

	private void initTopView() {
		searchViewTop = (LinearLayout) mInflater.inflate(
				R.layout.order_home_searchview, null);
		home_search_ed = (EditText) searchViewTop
				.findViewById(R.id.order_home_search_ed);
		home_cancle_tv = (TextView) searchViewTop
				.findViewById(R.id.home_cancle_tv);
		home_cancle_tv.setVisibility(View.VISIBLE);
		searchViewTop.findViewById(R.id.home_saoyisao_iv).setVisibility(
				View.GONE);
		home_cancle_tv.setOnClickListener(this);
	}

	private void setListener() {
		home_search_ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// count is the number of characters inserted by this change, not the total length.
				// Any deletion (count 0) shows 取消, and any insertion shows 清除. The tag mirrors the
				// label because onClick decides by the tag.
				if (count == 0) {
					home_cancle_tv.setText("取消");
					home_cancle_tv.setTag("取消");
				} else {
					home_cancle_tv.setText("清除");
					home_cancle_tv.setTag("清除");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		home_search_ed
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Only the search action is handled, and an empty keyword is ignored.
						// Returning false lets the editor's default action handling go on.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String keyword = home_search_ed.getText()
									.toString();
							if (!TextUtils.isEmpty(keyword)) {
								checkSerachHistory(keyword);
								toSearchGoods(keyword);
							}
						}
						return false;
					}
				});

		listViewLayout.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The first two list positions are skipped. Position 2 opens
						// dbRecordList.get(0), and a position past the end, such as the footer's,
						// throws and is swallowed.
						int i = position - 2;
						if (i >= 0) {
							try {
								toSearchGoods(dbRecordList.get(i));
							} catch (Exception e) {
							}
						}
					}
				});
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			Util.hideSoftInput(home_search_ed);
			// The keyboard is hidden before leaving. The weather screen opens only when the
			// weather view exists and has loaded.
			if (ConfigureUtils.getMainActivity().equals(
					MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())
						|| ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else {
					if (ConfigureUtils.showWeather
							&& ConfigureUtils.isHasWeather() && weather != null
							&& weather.isLoaded()) {
						getActivity().startActivity(
								new Intent(getActivity(),
										WeatherActivity.class));
					}
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			Util.hideSoftInput(home_search_ed);
			((HomeEvent) getActivity()).rightClick();
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The load waits 500 ms and runs only while dataIsInView is false. deleteSerachHistory
		// resets that flag so the next onStart reloads.
		if (!dataIsInView) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadMore(listViewLayout, true);
				}
			}, 500);
		}

		if (mContentView != null) {
			ConfigureUtils.addIngoreView(mContentView);
		}
	}

	@Override
	public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
		HomeSearchHistoryListAdapter adapter = (HomeSearchHistoryListAdapter) xListLayout
				.getAdapter();
		// If no record exists, dbRecordList keeps its previous contents.
		getDataFromDB();
		try {
			// The previous footer is removed first, so repeated loads do not stack footers. The
			// exception is swallowed when there is none.
			listViewLayout.getListView().removeFooterView(mFooterView);
		} catch (Exception e) {
		}
		// With no history the list view is hidden, and the footer is not re-added.
		if (dbRecordList.size() == 0) {
			listViewLayout.getListView().setVisibility(View.GONE);
		} else {
			listViewLayout.getListView().setVisibility(View.VISIBLE);
			adapter.clearData();
			adapter.appendData(dbRecordList);
			addFooterView();
		}

		dataIsInView = true;
		listViewLayout.showData(true);
	}

	private void addFooterView() {
		// A new footer is inflated on each load. Its text is shown and the placeholder view
		// hidden, and clicking it erases all history.
		mFooterView = mInflater.inflate(R.layout.order_home_list_footer, null);
		View list_footer_null = mFooterView.findViewById(R.id.list_footer_null);
		TextView list_footer_tv = (TextView) mFooterView
				.findViewById(R.id.list_footer_tv);
		list_footer_null.setVisibility(View.GONE);
		list_footer_tv.setVisibility(View.VISIBLE);
		
		listViewLayout.getListView().addFooterView(mFooterView);
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				deleteSerachHistory();
			}
		});
	}

	private void getDataFromDB() {
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				GET_SEARCHHISTORY_URL);
		if (bean != null) {
			dbRecordList.clear();
			// Java's split drops trailing empty strings, so the stored "b,a," yields [b, a].
			String[] search_array = bean.getData().split(",");
			for (String info : search_array) {
				dbRecordList.add(info);
			}
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (mContentView != null) {
			ConfigureUtils.removeIngoreView(mContentView);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home_cancle_tv:
			// 清除 empties the box. That change reaches the watcher with count 0, which switches the
			// label back to 取消. Otherwise the screen returns home.
			if ("清除".equals(home_cancle_tv.getTag())) {
				home_search_ed.setText("");
			} else {
				((HomeEvent)getActivity()).toHome();
			}
			break;
		}
	}

	@Override
	public void back() {

	}

	/**
	 * 
	 * (方法作用描述 )刷新列表界面
	 */
	private void refreshList() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listViewLayout.onRefresh();
			}
		}, 200);
	}

	/**
	 * 
	 * (方法作用描述 )检查搜索历史，历史中不重复
	 */
	private void checkSerachHistory(String record) {
		// A new term is put in front of the stored string. With "a," stored, searching "b" saves
		// "b,a,". A term that is already stored leaves the record as it is, so it does not move to
		// the front. A term containing a comma is split into several entries when reloaded.
		String saveDate = record + ",";
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				GET_SEARCHHISTORY_URL);
		if (bean == null) {
			Util.save(fdb, DBDetailBean.class, saveDate,
					GET_SEARCHHISTORY_URL);
		} else {
			String[] search_array = bean.getData().split(",");
			boolean exists = false;
			for (String info : search_array) {
				if (info.equals(record)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				// The old record is deleted before the longer string is saved, so only one history
				// record exists under the key.
				Util.delete(fdb, DBDetailBean.class, GET_SEARCHHISTORY_URL);
				Util.save(fdb, DBDetailBean.class, saveDate
						+ bean.getData(), GET_SEARCHHISTORY_URL);
			}
		}
		// The refresh runs even when nothing changed, 200 ms later through listViewLayout.
		refreshList();
	}

	/**
	 * 
	 * (方法作用描述 )删除所有历史搜索记录
	 */
	private void deleteSerachHistory() {
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				GET_SEARCHHISTORY_URL);
		if (bean != null) {
			Util.delete(fdb, DBDetailBean.class, GET_SEARCHHISTORY_URL);
		}
		try {
			listViewLayout.getListView().removeFooterView(mFooterView);
		} catch (Exception e) {
		}
		// The in-memory list and adapter are emptied too, because getDataFromDB leaves
		// dbRecordList unchanged once the record is gone.
		dbRecordList.clear();
		adapter.clearData();
		// Clearing the flag lets a later onStart load again.
		dataIsInView = false;
		listViewLayout.showData(true);
		refreshList();
	}

	/**
	 * 搜索结果
	 * 
	 * @param searchname
	 */
	private void toSearchGoods(String searchname) {
		Intent it = new Intent(mContext, SearchResultActivity.class);
		it.putExtra("SEARCH_KEY", searchname);
		// Request code 101 is passed, but onActivityResult checks only the result code.
		startActivityForResult(it, 101);
		// The box is filled after launching, with the cursor at the end. This runs for history-row
		// taps as well, which otherwise never touch the box.
		home_search_ed.setText(searchname);
		home_search_ed.setSelection(searchname.length());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1020 empties the search box, whatever the request code.
		if (1020 == resultCode) {
			home_search_ed.setText("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示热词列表
	 */
	private void setWordsView() {
		if (hotWordsList.size() > 0) {
			AutoScaleView mAutoScaleView = new AutoScaleView(mContext);
			for (int i = 0; i < hotWordsList.size(); i++) {
				TextView mHotWordsTv = (TextView) mInflater.inflate(
						R.layout.hotwords_item, null);
				mHotWordsTv.setText(hotWordsList.get(i));
				mHotWordsTv.setTag(hotWordsList.get(i));
				mHotWordsTv.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkSerachHistory((String) v.getTag());
						toSearchGoods((String) v.getTag());

					}
				}));
				mAutoScaleView.addView(mHotWordsTv);
			}
			LinearLayout.LayoutParams autoPar = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The negative top margin of 20 times the density pulls the chips upward; at density 3
			// that is -60 px.
			autoPar.setMargins(0, (int) (-Variable.DESITY * 20), 0, 0);
			mHotWordsView.addView(mAutoScaleView, autoPar);
		}
	}

}
