/*
 * Search entry screen for goods: a search box placed in the action bar above a list of past search
 * keywords kept in a FinalDb table. A keyword can be submitted from the keyboard's search action,
 * a history row or a hot-word chip. Each submission is first stored in history, with older copies
 * of the same keyword removed and the current time saved, and then SearchResultActivity is opened
 * with it under SEARCH_KEY. onLoadMore reads the table into dbRecordList and the adapter, and adds
 * a footer whose click clears the history. The load runs 500 ms after onStart until the list has
 * been filled once, and refreshList asks the list layout to refresh after changes. Each resume
 * opens the soft keyboard after a 500 ms delay.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.adapter.HomeSearchHistoryListAdapter;
import com.zenbefen.android.main.bean.SearchWordsHistoryBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.AutoScaleView;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

/**
 * 搜索商品详情
 */
public class SearchGoodsActivity extends BaseSimpleActivity implements DataLoadListener, ModuleBackEvent, View.OnClickListener {

	public static final int DETAULT_COUNT = 10;
	/**
	 * Set once onLoadMore has filled the list so later onStart calls skip the delayed load;
	 * deleteSerachHistory resets it.
	 */
	private boolean dataIsInView = false;

	private LayoutInflater mInflater;

	/*************** SearchView **********************/
	private LinearLayout searchViewTop;
	private EditText home_search_ed;// 搜索框
	private TextView home_cancle_tv;

	private RelativeLayout mContentView;

	/************* ListView **********************/
	private ListViewLayout listViewLayout;
	private HomeSearchHistoryListAdapter adapter;
	private View mFooterView;
	/**
	 * Keywords in the order findAll returns them by the time column; row clicks index into it, so
	 * it must match what the adapter shows.
	 */
	private ArrayList<String> dbRecordList = new ArrayList<String>();
	private ArrayList<String> hotWordsList = new ArrayList<String>();

	private LinearLayout mHotWordsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		LinearLayout mContentView = (LinearLayout) mInflater.inflate(R.layout.search_history_layout, null);
		mContentView.setBackgroundColor(Color.parseColor("#eeeeee"));
		setContentView(mContentView);
		// History is local, so pull-to-load and pull-to-refresh are both turned off below.
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0), Util.toDip(0));
		listViewLayout.setListLoadCall(this);
		adapter = new HomeSearchHistoryListAdapter(mContext);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("  ");
		listViewLayout.getListView().setPullLoadEnable(false);
		listViewLayout.getListView().setPullRefreshEnable(false);
		// initTopView must run first because initActionBar places the searchViewTop it inflates
		// into the action bar.
		initTopView();
		initActionBar();
		LinearLayout.LayoutParams listpar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mContentView.addView(listViewLayout, listpar);
		// Created before onStart's delayed load and before any submission, both of which read or
		// write history through fdb.
		fdb = FinalDb.create(this);
		setListener();
	}

	private void initActionBar() {
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleView(searchViewTop);
	}

	/*************************** SearchView ***********************************/
	private void initTopView() {
		searchViewTop = (LinearLayout) mInflater.inflate(R.layout.order_home_searchview, null);
		home_search_ed = (EditText) searchViewTop.findViewById(R.id.order_home_search_ed);
		home_cancle_tv = (TextView) searchViewTop.findViewById(R.id.home_cancle_tv);
		home_cancle_tv.setVisibility(View.VISIBLE);
		searchViewTop.findViewById(R.id.home_saoyisao_iv).setVisibility(View.GONE);
		home_cancle_tv.setOnClickListener(SearchGoodsActivity.this);

	}

	private void setListener() {
		home_search_ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The label doubles as state: onClick reads it to choose between clearing the text
				// and closing the screen.
				if (s.length() == 0) {
					home_cancle_tv.setText("取消");
				} else {
					home_cancle_tv.setText("清除");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		home_search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action submits, and blank input is ignored; returning false
				// leaves the event to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = home_search_ed.getText().toString();
					if (!TextUtils.isEmpty(keyword)) {
						checkSerachHistory(keyword);
						toSearchGoods(keyword);
					}
				}
				return false;
			}
		});

		listViewLayout.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats the first two list positions as non-data rows, so position 2
				// maps to index 0; lower positions are ignored, and an out-of-range index is
				// swallowed by the catch.
				position = position - 2;
				if (position >= 0) {
					try {
						toSearchGoods(dbRecordList.get(position));
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!dataIsInView) {
			// The first load waits 500 ms after onStart; once dataIsInView is set, later starts do
			// not reload.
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

	/******************************* 历史搜索列表 **********************************/
	@Override
	public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
		HomeSearchHistoryListAdapter adapter = (HomeSearchHistoryListAdapter) xListLayout.getAdapter();
		// When the table has no rows, getDataFromDB leaves dbRecordList as it was.
		getDataFromDB();
		try {
			// The old footer is removed first so repeated loads never stack footers; any exception
			// from the removal is ignored.
			listViewLayout.getListView().removeFooterView(mFooterView);
		} catch (Exception e) {
		}
		// An empty history hides the list; otherwise the adapter's data is replaced with the
		// current keywords and a new footer is added.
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
		// A fresh footer is inflated on every load, and clicking it clears the whole history.
		mFooterView = mInflater.inflate(R.layout.order_home_list_footer, null);
		View list_footer_null = mFooterView.findViewById(R.id.list_footer_null);
		TextView list_footer_tv = (TextView) mFooterView.findViewById(R.id.list_footer_tv);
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

		// Rows come back ordered by the time column, which holds millisecond strings; strings of
		// equal length sort the same as the numbers they hold.
		ArrayList<SearchWordsHistoryBean> wordlist = (ArrayList<SearchWordsHistoryBean>) fdb.findAll(
				SearchWordsHistoryBean.class, "time");
		if (wordlist != null && wordlist.size() > 0) {
			dbRecordList.clear();
			for (SearchWordsHistoryBean searchWordsHistoryBean : wordlist) {
				dbRecordList.add(searchWordsHistoryBean.getKeyword());
			}
		} else {
			// Leaving early keeps the previous contents, so callers that need an empty list must
			// clear it themselves.
			return;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mContentView != null) {
			ConfigureUtils.removeIngoreView(mContentView);
		}
	}

	/******************* 事件处理 *****************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_cancle_tv:
			if ("清除".equals(home_cancle_tv.getText().toString())) {
				home_search_ed.setText("");
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void back() {
	}

	private void refreshList() {
		// The list refresh is deferred 200 ms so it runs after the current database change and
		// click handling finish.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				listViewLayout.onRefresh();
			}
		}, 200);

	}

	private void checkSerachHistory(String record) {
		ArrayList<SearchWordsHistoryBean> wordlist = (ArrayList<SearchWordsHistoryBean>) fdb
				.findAll(SearchWordsHistoryBean.class);

		// Every stored row with the same keyword is deleted before the new one is saved, so
		// searching one word twice leaves one row with the newer time.
		if (wordlist != null && wordlist.size() > 0) {
			for (SearchWordsHistoryBean searchWordsHistoryBean : wordlist) {
				if (record.equals(searchWordsHistoryBean.getKeyword())) {
					fdb.delete(searchWordsHistoryBean);
				}
			}
		}
		SearchWordsHistoryBean saveRecord = new SearchWordsHistoryBean();
		saveRecord.setKeyword(record);
		saveRecord.setTime(System.currentTimeMillis() + "");
		fdb.save(saveRecord);
		refreshList();
	}

	private void deleteSerachHistory() {
		for (String string : dbRecordList) {
			fdb.deleteByWhere(SearchWordsHistoryBean.class, "");
		}
		try {
			listViewLayout.getListView().removeFooterView(mFooterView);
		} catch (Exception e) {
		}
		// Cleared by hand because getDataFromDB keeps old contents when the table is empty, and
		// the footer click would otherwise leave stale rows.
		dbRecordList.clear();
		adapter.clearData();
		dataIsInView = false;
		listViewLayout.showData(true);
		refreshList();
	}

	private void toSearchGoods(String searchname) {
		Intent intent = new Intent(mContext, SearchResultActivity.class);
		intent.putExtra("SEARCH_KEY", searchname);
		// After the results screen opens, the box is set to the submitted keyword with the cursor
		// at its end, which also flips the cancel label to its clear state.
		startActivityForResult(intent, 101);
		home_search_ed.setText(searchname);
		home_search_ed.setSelection(searchname.length());
	}

	/**************** 回调处理 **************************/

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1020 from the launched screen empties the box; other results leave the text
		// in place.
		if (1020 == resultCode) {
			home_search_ed.setText("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one tappable chip per hot word inside an AutoScaleView. Each chip's tag holds its
	 * word, and a click stores and submits that word like a typed search; nothing is added when
	 * the list is empty.
	 */
	private void setWordsView() {
		if (hotWordsList.size() > 0) {
			AutoScaleView mAutoScaleView = new AutoScaleView(mContext);
			for (int i = 0; i < hotWordsList.size(); i++) {
				final TextView mHotWordsTv = (TextView) mInflater.inflate(R.layout.hotwords_item, null);
				mHotWordsTv.setText(hotWordsList.get(i));
				mHotWordsTv.setTag(hotWordsList.get(i));
				mHotWordsTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						checkSerachHistory((String) v.getTag());
						toSearchGoods((String) v.getTag());
					}
				});
				mAutoScaleView.addView(mHotWordsTv);
			}
			LinearLayout.LayoutParams autoPar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The top margin is negative, 20 scaled by Variable.DESITY, pulling the chip group up
			// into the space above it.
			autoPar.setMargins(0, (int) (-Variable.DESITY * 20), 0, 0);
			mHotWordsView.addView(mAutoScaleView, autoPar);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, 500 ms later, so returning from the results screen also brings the
		// keyboard back.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				openInput();
			}
		}, 500);
	}

	private void openInput() {
		// The box is made focusable in both modes before requestFocus, since showSoftInput targets
		// the focused view; the forced toggle that follows opens the keyboard even if
		// showSoftInput had no effect.
		home_search_ed.setFocusable(true);
		home_search_ed.setFocusableInTouchMode(true);
		home_search_ed.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(home_search_ed, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

}
