/*
 * Builds a list screen for one module with three parts: a slideshow header of featured items, a
 * list of columns that each carry a grid of sub-column links, and an action bar styled by the app
 * template. The header and the column list each show any copy cached in fdb first. They then fetch
 * the same URL over the network and redraw. Every column fetched starts its own sub-column
 * request; the raw JSON is kept in the shared map and read back by MyAdapter when rows are bound.
 * onStart keeps queuing the first list load until a successful response sets dataIsInView.
 */
package com.zenbefen.android.main.vod;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.VodBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.MyGridView;
import com.zenbefen.android.main.detail.VodDetailActivity;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.SlideImageView;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.lib.util.MLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's DataLoadListener, so ListViewLayout calls back into onLoadMore. It is also
 * a ModuleBackEvent, whose back handling does nothing here.
 */
public class VodFragment2 extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {

	private ListViewLayout listViewLayout;
	private RelativeLayout mContentView;
	private ImageView leftBtn, rightBtn;
	private ArrayList<VodBean> header_items;
	private SlideImageView slideImageView;
	private ModuleData moduleData;
	/**
	 * Read only in onMenuClick. While it is null, the branch that opens the weather screen is
	 * skipped.
	 */
	WeatherView weather;
	// 是否数据加载完成全部显示在界面了
	private boolean dataIsInView = false;

	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Id of the right-hand action bar item; onMenuClick handles it as case 1.
	 */
	private final int MENU_INFO = 1;

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		// moduleData must already be set here, which onCreateView does before calling the
		// superclass.
		mContentView.setBackgroundColor(moduleData.getListBackground());
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);

		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(45), Util.toDip(64));

		slideImageView = new SlideImageView(mContext, null, moduleData.getShouldShowSlideTitle());
		// The header is full screen width and half as tall; for example, a width of 720 px gives a
		// 360 px slideshow.
		slideImageView.setSize(Variable.WIDTH, Variable.WIDTH / 2);
		slideImageView.setLayoutId(R.layout.vod_header);
		leftBtn = (ImageView) slideImageView.findView(R.id.vod_header_left_btn);
		rightBtn = (ImageView) slideImageView.findView(R.id.vod_header_right_btn);

		listViewLayout.setListLoadCall(this);
		// onLoadMore later gets this adapter back from xListLayout and casts it to MyAdapter to
		// load sub-columns, so it must stay a MyAdapter.
		listViewLayout.setAdapter(new MyAdapter());
		listViewLayout.setEmptyText("无相关数据");
		// Pull-up paging is off because onLoadMore always requests the same single ccolumn URL.
		listViewLayout.getListView().setPullLoadEnable(false);
		listViewLayout.showRefreshProgress((int) (60 * Variable.DESITY));
		// Index 0 places the list first in drawing order, beneath the request and failure layouts
		// already in the inflated layout.
		mContentView.addView(listViewLayout, 0);

		// Must run after leftBtn, rightBtn and the failure layout are assigned, since it attaches
		// a listener to each.
		setListener();

		return mContentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before delegating to the superclass, because getContentView and initActionBar
		// both dereference moduleData.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {
		// The template name picks the action view and menu. Drawer gets a modules icon plus an
		// info or settings item. Magazine, aihangzhou and wifisz get a back button. For tabbed,
		// the result depends on how the module is reached.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			// A module in the more list gets only a back button. Otherwise the tab shows the info
			// or settings item, then a back button for app modules or the logo image for the rest.
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
				}
				if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					ImageView img = new ImageView(mActivity);
					// The logo is 35 dip wide scaled by navigate_magin_percent, fills the bar's
					// height and has 5 dip of vertical padding.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35)*ConfigureUtils.navigate_magin_percent, LinearLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}

		// A value of "1" means a logo title, except that app modules still get a text title.
		// getShouldShowNavLogo must not be null, or equals throws.
		if (moduleData.getShouldShowNavLogo().equals("1")) {
			if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40)*ConfigureUtils.navigate_magin_percent, Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		} else {
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		}
		// An empty per-module color falls back to the app-wide navBarBackground; otherwise the
		// module's color string is parsed.
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// Case 1 matches MENU_INFO. Case -2 is the only other id handled, and it routes home or to
		// the weather screen.
		switch (mid) {
		case -2:
			// Under MainTabActivity, more and app modules go home. Other modules open
			// WeatherActivity only when weather is enabled, present and loaded, and otherwise
			// nothing happens. Any other main activity always goes home.
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				} else if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null) {
					if (weather.isLoaded()) {
						getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
					}
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case 1:
			((HomeEvent) getActivity()).rightClick();
			break;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Until a successful list response sets dataIsInView, every start shows the loading layout
		// and queues a refresh.
		if (!dataIsInView) {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			// The handler binds to the calling thread's looper, so after 500 ms the refresh runs
			// on that same thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Passing true makes onLoadMore save the response to the cache and replace the
					// rows rather than append to them.
					onLoadMore(listViewLayout, true);
				}
			}, 500);
		}
		if (mContentView != null) {
			ConfigureUtils.addIngoreView(mContentView);
		}

	}

	protected void setListener() {
		// Retries only the header request. Its success path ends in setHeader, which starts the
		// list through firstLoad.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadHeader();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}

		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both arrows go through the handler, so paging uses the same bounds checks.
				handler.sendEmptyMessage(0);
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1);
			}
		});
	}

	// 0: previous header slide, 1: next header slide
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 stops at position 0. Message 1 moves only while the current position is
			// below the header item count.
			if (msg.what == 0) {
				if (slideImageView.getCurrentPos() > 0)
					slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() - 1);
			} else if (msg.what == 1) {
				if (header_items != null && slideImageView.getCurrentPos() < header_items.size())
					slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() + 1);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Fetches the sub-columns of column fid, stores the raw JSON under fid in map, then redraws so
	 * getView can render the grid. Failures are ignored and the row keeps its grid hidden.
	 */
	private void loadSubColumn(final String fid, final MyAdapter adapter) {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "sub_column", moduleData.getModule_id()) + "&fid=" + fid;
		map = new HashMap<String, String>();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				// An empty body stores nothing, so getView keeps this column's grid hidden.
				if (TextUtils.isEmpty(t))
					return;

				map.put(fid, t);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {

			}
		});
	}

	// sub-column JSON keyed by parent column id
	private Map<String, String> map = null;

	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		// The ccolumn URL also serves as the fdb cache key, so the cached read and the later save
		// refer to the same entry.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "ccolumn", moduleData.getModule_id());
		final DataListAdapter adapter = xListLayout.getAdapter();
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// A cached list is shown immediately and both overlays are hidden. The network call below
		// still runs and may replace it. Parse errors in the cached data are swallowed.
		if (bean != null) {
			try {
				ArrayList<VodBean> newItems = JsonUtil.getVodList(bean.getData());
				adapter.clearData();
				adapter.appendData(newItems);
				listViewLayout.setRefreshTime(bean.getSave_time());
			} catch (Exception e) {
			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}

		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					// Returning here still runs the finally block, so invalid data also marks
					// dataIsInView and shows the list.
					if (!ValidateHelper.isValidData(mActivity, t)) {
						return;
					}
					// Only refreshes overwrite the cache and the displayed refresh time.
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, t, url);
						listViewLayout.setRefreshTime(System.currentTimeMillis() + "");
					}
					ArrayList<VodBean> newItems = JsonUtil.getVodList(t);
					// An empty reply keeps whatever is shown, including cached rows. The toast
					// appears only for non-refresh loads.
					if (newItems.size() == 0) {
						if (!isRefresh) {
							CustomToast.showToast(mContext, "没有更多数据");
						}
						return;
					}

					// One sub-column request per column, so five columns give five requests. Each
					// reply calls notifyDataSetChanged, and rows gain their grids as replies
					// arrive.
					for (VodBean b : newItems) {
						loadSubColumn(b.getId(), (MyAdapter) adapter);
					}
					// Clearing happens only after a non-empty result, so an empty reply never
					// blanks the cached rows.
					if (isRefresh) {
						adapter.clearData();
					}
					adapter.appendData(newItems);
				} catch (Exception e) {
				} finally {
					// Set even when parsing throws, so later onStart calls stop queuing loads.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// Only the error is shown. dataIsInView stays false, so the next onStart retries.
				ValidateHelper.showFailureError(mActivity, strMsg);
			}

		});
	}

	@Override
	public void back() {
	}

	/**
	 * Header slides come from the column endpoint named with getEnglish_name, while the list uses
	 * getSign. The cached copy is shown first and replaced when the network answers.
	 */
	public void loadHeader() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getEnglish_name(), "column", moduleData.getModule_id());
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			try {
				header_items = JsonUtil.getVodList(bean.getData());
				MLog.log("list:%0", header_items);
				setHeader();
			} catch (Exception e) {
			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					if (!ValidateHelper.isValidData(mActivity, t)) {
						return;
					}
					// Header responses are cached on every success, unlike the list, which saves
					// only on refresh.
					Util.save(fdb, DBListBean.class, t, url);
					header_items = JsonUtil.getVodList(t);
					setHeader();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
				mRequestLayout.setVisibility(View.GONE);
				// With no header items at all, the failure layout is offered for a retry;
				// otherwise the list is still started through firstLoad.
				if (header_items == null || header_items.size() == 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				} else {
					listViewLayout.firstLoad();
				}
			}

		});
	}

	/**
	 * Binds header_items to the slideshow when there are any, then always calls firstLoad, so an
	 * empty header still lets the list load.
	 */
	private void setHeader() {
		if (header_items != null && header_items.size() > 0) {
			slideImageView.setImageSelectedCallback(new SlideImageView.ImageSelectedCallback() {

				@Override
				public void imageSelected(int posCur, int posNext, View holder) {
					String time = "";
					try {
						SimpleDateFormat sf = new SimpleDateFormat("MM月dd日");
						// content_update_time is in seconds and is multiplied by 1000 for Date;
						// for example, 1000000000 becomes 1000000000000 ms. A missing or
						// non-numeric value leaves time empty, and only the bracketed name shows.
						time = " 更新至" + sf.format(new Date(Long.parseLong(header_items.get(posNext).getContent_update_time()) * 1000));
					} catch (Exception e) {
					}
					((TextView) holder.findViewById(R.id.vod_header_name)).setText("《" + header_items.get(posNext).getName() + "》" + time);
				}
			});
			slideImageView.setImages(header_items.size(), new SlideImageView.LoadImageCallback() {
				@Override
				public void loadImage(int pos, ImageView imageView) {
					loader.displayImage(header_items.get(pos).getIcon(), imageView, ImageOption.def_50, animateFirstListener);
					// The bean is stored as the tag so the click handler reads the item belonging
					// to the image that was tapped.
					imageView.setTag(header_items.get(pos));
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							VodBean bean = (VodBean) v.getTag();
							// Audio items do not open a detail screen. getIs_audio must not be
							// null.
							if (!bean.getIs_audio().equals("1")) {
								Intent intent = new Intent(mContext, VodDetailActivity.class);
								intent.putExtra("id", bean.getId());
								intent.putExtra("name", bean.getName());
								intent.putExtra(Variable.MODULE_DATE, moduleData);
								startActivity(intent);
							}
						}
					});
				}
			});
		}
		listViewLayout.firstLoad();
	}

	/**
	 * Holds the column rows in items. getItem always returns null, so rows are read straight from
	 * items by position.
	 */
	private class MyAdapter extends DataListAdapter {

		private ArrayList<VodBean> items = new ArrayList<VodBean>();

		/**
		 * Appends and redraws at once. clearData only empties the list and relies on the following
		 * appendData to redraw.
		 */
		@Override
		public void appendData(ArrayList data) {
			items.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder kept in the view tag, so each field below is set
			// again for the new position.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.vod_2_list_item, null);
				holder.mLayout = (LinearLayout) view.findViewById(R.id.item_layout01);
				holder.mImage = (ImageView) view.findViewById(R.id.item_img01);
				holder.mName = (TextView) view.findViewById(R.id.item_name01);
				holder.mGridView = (MyGridView) view.findViewById(R.id.vod_item_gridview);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			int w = (Variable.WIDTH - Util.toDip(50)) / 3;
			int width = w >> 0;

			new LinearLayout.LayoutParams((int) (Variable.DESITY * 75), (int) (Variable.DESITY * 60));
			final VodBean bean = items.get(position);
			holder.mName.setText(bean.getName());
			loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIcon(), (int) (Variable.DESITY * 75), (int) (Variable.DESITY * 60)), holder.mImage, ImageOption.def_50,
					animateFirstListener);

			// No entry exists until this id's sub-column request answers, so the grid stays hidden
			// until notifyDataSetChanged rebinds the row.
			String t = map == null ? null : map.get(bean.getId());
			if (!TextUtils.isEmpty(t)) {
				try {
					JSONArray array = new JSONArray(t);
					final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
					for (int i = 0, len = array.length(); i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						// The grid is made visible only inside the loop, so an empty array leaves
						// it with whatever visibility the view already had.
						holder.mGridView.setVisibility(View.VISIBLE);
						// This local map shadows the map field for the rest of the loop body.
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", JsonUtil.parseJsonBykey(obj, "id"));
						map.put("name", JsonUtil.parseJsonBykey(obj, "name"));
						data.add(map);
					}
					// Each cell shows only the name; the id stays in data for the click handler.
					holder.mGridView.setAdapter(new SimpleAdapter(mContext, data, R.layout.vod_channel_gridview_item, new String[] { "name" }, new int[] { R.id.vod_2_item_gridview_item_name }));
					holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
							Intent intent = new Intent(mContext, VodDetailActivity.class);
							intent.putExtra("id", data.get(pos).get("id"));
							intent.putExtra("name", data.get(pos).get("name"));
							intent.putExtra(Variable.MODULE_DATE, moduleData);
							mContext.startActivity(intent);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON hides the grid instead of failing the whole row.
					holder.mGridView.setVisibility(View.GONE);
				}
			} else {
				holder.mGridView.setVisibility(View.GONE);
			}

			holder.mImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks up items at click time using the position captured when the row was
					// bound.
					VodBean bean01 = items.get(position);
					Intent intent = new Intent(mContext, VodDetailActivity.class);
					intent.putExtra("id", bean01.getId());
					intent.putExtra("name", bean01.getName());
					intent.putExtra(Variable.MODULE_DATE, moduleData);
					mContext.startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Keeps a row's child views in the view tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView mImage;
		TextView mName;
		LinearLayout mLayout;
		MyGridView mGridView;
	}
}
