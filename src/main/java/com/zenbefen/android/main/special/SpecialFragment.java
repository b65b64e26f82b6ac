/*
 * Shows a pull-to-refresh list of special topics for one module and opens a detail screen when a
 * row is tapped. onCreateView reads the module config from the arguments and then calls
 * super.onCreateView. getContentView styles the layout from that config and connects a
 * ListViewLayout to the inner adapter, with this fragment as the load callback. Half a second
 * after onStart, a refresh runs until a response has been handled. onLoadMore first shows any
 * cached page stored under the same URL, then fetches the page and replaces or appends rows. The
 * action bar buttons and the menu click handling depend on the configured template name.
 */
package com.zenbefen.android.main.special;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.SpecialBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class SpecialFragment extends BaseSimpleFragment implements
		DataLoadListener, ModuleBackEvent {
	/**
	 * Page size sent as count on each request. A page with at least this many items leaves
	 * pull-to-load-more enabled.
	 */
	public static final int DETAULT_COUNT = 10;
	private final int MENU_INFO = 1;
	private MyAdapter adapter;
	private WeatherView weather;
	private ListViewLayout listViewLayout;
	private RelativeLayout mContentView;
	/**
	 * Set in onCreateView. getModuleData falls back to the "special" sign config until one is set.
	 */
	private ModuleData moduleData;
	/**
	 * Set to true in the finally block of onSuccess, so onStart stops scheduling the automatic
	 * refresh once a response has been handled. A network failure leaves it false, so the next
	 * onStart tries again.
	 */
	private boolean dataIsInView = false;

	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	public ModuleData getModuleData() {
		return moduleData == null ? ConfigureUtils.getSignData("special")
				: moduleData;
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Reads moduleData without a null check, so onCreateView must set it before the view is
		// built.
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout,
				null);
		// 如果有间隙的时候，不显示listview背景色，为了显示mainactivity背景
		if (moduleData.getCard_horizontal_space() <= 0) {
			mContentView.setBackgroundColor(moduleData.getListBackground());
		} else {
			mContentView
					.setBackgroundColor(ConfigureUtils.globalBackground);
		}

		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		// The tabbed template passes 65dp as the second size to ListViewLayout and the others pass
		// 0dp; the first size is 45dp in both cases.
		if ("tabbed".equals(ConfigureUtils.temp_name)) {
			listViewLayout = new ListViewLayout(mContext, null,
					Util.toDip(45), Util.toDip(65));
		} else {
			listViewLayout = new ListViewLayout(mContext, null,
					Util.toDip(45), Util.toDip(0));
		}
		// The list gets the module background only when the cards have no spacing in either
		// direction; otherwise the container colour shows through the gaps between cards.
		if (moduleData.getCard_vertical_space() <= 0
				&& moduleData.getCard_horizontal_space() <= 0) {
			listViewLayout.getView().setBackgroundColor(
					moduleData.getListBackground());
		}
		listViewLayout.setListLoadCall(this);
		adapter = new MyAdapter();
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText("无相关数据");
		// Load-more starts off; onSuccess turns it on only after a full page arrives.
		listViewLayout.getListView().setPullLoadEnable(false);
		// Index 0 puts the list first among the children, below the request and failure layouts in
		// drawing order.
		mContentView.addView(listViewLayout, 0);

		listViewLayout.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The click position counts two rows before the first data row, so
						// position 2 maps to item 0 and lower positions are ignored.
						int i = position - 2;
						if (i < 0 || adapter == null) {
							return;
						}
						SpecialBean bean = (SpecialBean) adapter.getItem(i);
						Intent it = new Intent(mContext,
								SpecialDetailActivity.class);
						it.putExtra("id", bean.getId());
						Bundle bundle = new Bundle();
						// The detail screen receives the item id and the whole module config
						// wrapped in a bundle.
						bundle.putSerializable("module", moduleData);
						it.putExtra("bundle", bundle);
						getActivity().startActivity(it);
					}
				});
		return mContentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before super.onCreateView, because getContentView reads moduleData directly.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar() {
		// Each template name chooses its own left action view and right menu; other names get only
		// the title and colours set below.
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
				ImageView img = new ImageView(mActivity);
				// The logo width scales a 35dp base by the configured navigation margin factor.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Util.toDip(35)
						* ConfigureUtils.navigate_magin_percent,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				img.setLayoutParams(lp);
				img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setActionView(img);
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		// The title uses the nav bar title and falls back to the module name.
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(
				moduleData.getNavBarTitle(), moduleData.getName()));
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData
					.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// In the tabbed activity, the back button returns home from the more module. Otherwise it
		// opens the weather screen, but only when weather is shown, available and already loaded.
		// Elsewhere it goes home.
		switch (mid) {
		case -2: // 返回按钮
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) { // tabbed页面
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) { // 更多页面
					((HomeEvent) getActivity()).toHome();
				} else {
					if (ConfigureUtils.showWeather) { // 如果首页有天气
						if (ConfigureUtils.isHasWeather()
								&& null != weather && weather.isLoaded()) { // 如果天气加载成功，可以弹出天气
							getActivity().startActivity(
									new Intent(getActivity(),
											WeatherActivity.class));
						}
					}
				}
			} else {
				((HomeEvent) getActivity()).toHome();// 默认直接回到首页
			}
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		}
	}

	/**
	 * Holds the rows paged in by onLoadMore. Each row shows a banner image and a title. Card
	 * margins and card colour are added when the module sets card spacing.
	 */
	private class MyAdapter extends DataListAdapter {

		private int width = 0, height = 0;
		private LayoutInflater mInflater;
		private LinearLayout.LayoutParams params;

		public MyAdapter() {
			width = Variable.WIDTH;
			// The image keeps a 586:242 aspect ratio against the screen width. For example, a
			// width of 1080 gives 1080*242/586 = 446 after integer division.
			height = width * 242 / 586;
			mInflater = LayoutInflater.from(mContext);
			params = new LinearLayout.LayoutParams(width, height);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void appendData(ArrayList data) {
			items.addAll(data);
			notifyDataSetChanged();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void clearData() {
			// Unlike appendData, this does not notify the list; callers follow it with appendData,
			// which does.
			items.clear();
		}

		class ViewHolder {
			ImageView img1;
			TextView title1;
			LinearLayout special_item_layout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.special_list_item,
						null);
				holder.img1 = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.title1 = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.special_item_layout = (LinearLayout) convertView
						.findViewById(R.id.special_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// One params object is shared by every row and sizes the image to the computed width
			// and height; the image URL requests that same size.
			holder.img1.setLayoutParams(params);
			SpecialBean bean = (SpecialBean) items.get(position);
			holder.title1.setText(bean.getTitle());
			loader.displayImage(
					Util.getImageUrlByWidthHeight(bean.getImgUrl(), width,
							height), holder.img1, ImageOption.def_50,
					animateFirstListener);
			// Horizontal spacing becomes the left and right margins and vertical spacing the top
			// margin, each scaled by parseSize320; the bottom margin stays 0.
			if (moduleData.getCard_horizontal_space() > 0
					|| moduleData.getCard_vertical_space() > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(
						Util.parseSize320(moduleData
								.getCard_horizontal_space()),
						Util.parseSize320(moduleData.getCard_vertical_space()),
						Util.parseSize320(moduleData
								.getCard_horizontal_space()), 0);
				holder.special_item_layout
						.setBackgroundColor(moduleData.getCard_color());
				holder.special_item_layout.setLayoutParams(lp);
			}
			return convertView;
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!dataIsInView) {
			// The 500ms delay runs the first refresh after the fragment starts; this repeats on
			// each start until dataIsInView is true.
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
	public void onLoadMore(final DataListView xListLayout,
			final boolean isRefresh) {
		final MyAdapter adapter = (MyAdapter) xListLayout.getAdapter();
		// A refresh asks from offset 0. Load-more continues after the rows already held, so 20
		// rows give offset=20.
		int offset = !isRefresh ? adapter.getCount() : 0;
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(),
				"special", "");
		url += "&count=" + DETAULT_COUNT + "&offset=" + offset;
		// The cache key is the full URL, including count and offset. Cached rows are shown only
		// when a refresh finds the list empty, so rows already on screen are not replaced by older
		// cached ones.
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<SpecialBean> specialItems = null;
				try {
					specialItems = JsonUtil.getSpecialList(bean.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (specialItems != null) {
					adapter.clearData();
					adapter.appendData(specialItems);
					xListLayout.setRefreshTime(bean.getSave_time());
				}
			}
		}

		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				try {
					if (ValidateHelper.isValidData(mActivity, t)) {
						// Only refresh responses are saved, under the offset-0 URL that the cache
						// lookup above reads.
						if (isRefresh) {
							Util.save(fdb, DBListBean.class, t, url);
						}
						ArrayList<SpecialBean> specialItems = JsonUtil
								.getSpecialList(t);
						// An empty page turns load-more off. The toast appears only for load-more,
						// so an empty refresh keeps whatever rows are already shown.
						if (specialItems.size() == 0) {
							if (!isRefresh) {
								CustomToast.showToast(mContext, "没有更多数据");
							}
							listViewLayout.getListView().setPullLoadEnable(
									false);
						} else {
							if (isRefresh) {
								adapter.clearData();
								xListLayout.updateRefreshTime();
							}
							adapter.appendData(specialItems);
							xListLayout.setRefreshTime(System
									.currentTimeMillis() + "");
							// A page shorter than DETAULT_COUNT is taken as the last one, so 7
							// items turn load-more off while 10 keep it on.
							listViewLayout
									.getListView()
									.setPullLoadEnable(
											specialItems.size()
													>= DETAULT_COUNT);
						}
					}
				} catch (Exception e) {
					
				} finally {
					// Runs even when validation fails or parsing throws, so the list leaves its
					// loading state and onStart stops scheduling refreshes.
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
			}

		});
	}

	@Override
	public void back() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the addIngoreView call made in onStart.
		if (mContentView != null) {
			ConfigureUtils.removeIngoreView(mContentView);
		}
	}

}
