/*
 * Shows a module's news items as full-screen pages in a pull-to-refresh ViewPager, with a seek bar
 * that both follows and drives the current page. On start, loadTab fetches the column (tag) list,
 * from the URL-keyed cache in fdb first and then from the network, and each success calls
 * onLoadMore to fetch news. Pulling down reloads from offset 0 and replaces the items; pulling up
 * appends items fetched from an offset equal to the current count. moduleData is read from the
 * arguments before the base class's onCreateView runs, and getContentView, initActionBar and both
 * loaders dereference it.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PTRViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.views.PagerSeekBar;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.zenbefen.android.main.viewstyle.items.ItemSys04;
import com.zenbefen.android.main.weather.WeatherView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Serves as the refresh listener for both pull directions; back from ModuleBackEvent does nothing
 * here.
 */
public class PagerFragment extends BaseSimpleFragment implements
		PullToRefreshBase.OnRefreshListener2<PTRViewPager>, ModuleBackEvent {
	private RelativeLayout mContentView;
	private ModuleData moduleData;
	private ArrayList<TagBean> tag_list;
	private PullToRefreshViewPager ptrViewPager;
	private ViewPager viewPager;
	private PagerSeekBar seer_bar;
	private SamplePagerAdapter adapter;
	/**
	 * Read only by the home-button handler, which opens the weather screen only when this is
	 * non-null and reports itself loaded.
	 */
	WeatherView weather;
	/**
	 * Becomes true in the finally block of a news response, so an invalid response also sets it;
	 * while false, every onStart shows the loading layout and schedules loadTab again.
	 */
	private boolean dataIsInView = false;
	private int pageCount = 10;
	/**
	 * Menu id added by initActionBar and routed by onMenuClick to the activity's rightClick.
	 */
	private final int MENU_INFO = 1;

	/**
	 * Adapts list items for ItemSys04; every method casts to NewsBean, so the adapter must hold
	 * only NewsBean objects.
	 */
	private ViewDataMapping mapping = new ViewDataMapping() {
		@Override
		public ImageData getImg(Object data) {
			return ((NewsBean) data).getImg();
		}

		@Override
		public String getTitle(Object data) {
			return ((NewsBean) data).getTitle();
		}

		@Override
		public String getBrief(Object data) {
			return ((NewsBean) data).getBrief();
		}

		@Override
		public boolean getRead(Object data) {
			return ((NewsBean) data).isRead();
		}

		@Override
		public String getOutlink(Object data) {
			return ((NewsBean) data).getOutlink();
		}

		@Override
		public String getId(Object data) {
			// Vote items are identified by their content_fromid rather than their own id.
			return "vote".equals(getModuleid(data)) ? ((NewsBean) data)
					.getContent_fromid() : ((NewsBean) data).getId();
		}

		@Override
		public String getModuleid(Object data) {
			return ((NewsBean) data).getModule_id();
		}

		@Override
		public boolean isSlide(Object data) {
			return ((NewsBean) data).isSlide();
		}

		@Override
		public String getPublishTimeAndSource(Object data) {
			// Joins time and source with two spaces, so a time of "10:00" and a source of "Desk"
			// give "10:00  Desk".
			return new StringBuilder()
					.append(((NewsBean) data).getPublish_time()).append("  ")
					.append(((NewsBean) data).getSource()).toString();
		}

	};

	public PagerFragment() {

	}

	/**
	 * Picks the left action view and the right menu by template name, then chooses a logo or a
	 * text title, then sets the bar colour.
	 */
	@Override
	protected void initActionBar() {
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)
				|| "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter()) {
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
				} else {
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
				}
				if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
					actionBar.setActionView(R.drawable.back_selector);
				}else{
					ImageView img = new ImageView(mActivity);
					// Width is 35dp multiplied by the integer navigate_magin_percent, with height
					// filling the bar.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent,ViewGroup.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
				
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		// A value of "1" shows the logo image, except that app modules still get a text title.
		if(moduleData.getShouldShowNavLogo().equals("1")){
			if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(),moduleData.getName()));
				
			}else{
				LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(Util.toDip(40) * ConfigureUtils.navigate_magin_percent,Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		}else{
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(),moduleData.getName()));
		}
		// An empty module colour falls back to the global navBarBackground.
		if(TextUtils.isEmpty(moduleData.getNavBarBackground())){
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else{
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
	}

	/**
	 * Joins tag ids with commas and drops the trailing one, so ids 3 and 7 give "3,7"; a null or
	 * empty list gives "".
	 */
	public String getTagIds() {
		StringBuilder sb = new StringBuilder();
		if (tag_list != null) {
			for (int i = 0; i < tag_list.size(); i++) {
				sb.append(tag_list.get(i).getId() + ",");
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	protected View getContentView(LayoutInflater inflater) {
		mContentView = (RelativeLayout) inflater.inflate(
				R.layout.main_pager_layout, null);
		// The bottom margin is shown only for a tabbed template whose module is not a "more"
		// module.
		View bottomMargin = mContentView.findViewById(R.id.bottomMargin);
		if ("tabbed".equals(ConfigureUtils.temp_name)
				&& !ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
			bottomMargin.setVisibility(View.VISIBLE);
		} else {
			bottomMargin.setVisibility(View.GONE);
		}
		mContentView.setBackgroundColor(moduleData.getListBackground());
		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);
		ptrViewPager = (PullToRefreshViewPager) mContentView
				.findViewById(R.id.ptr_viewpager);
		ptrViewPager.setOnRefreshListener(this);
		seer_bar = (PagerSeekBar) mContentView.findViewById(R.id.seek_bar);
		viewPager = ptrViewPager.getRefreshableView();
		adapter = new SamplePagerAdapter();
		viewPager.setAdapter(adapter);
		// Must come after mLoadingFailureLayout, viewPager and seer_bar are assigned, because
		// setListener dereferences all three.
		setListener();
		return mContentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// home button of the action bar
		case -2:

			// Under MainTabActivity, "more" and app modules go home; other modules may open the
			// weather screen and otherwise do nothing.
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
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
			((HomeEvent) getActivity()).rightClick();
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!dataIsInView) {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			// loadTab runs 500 ms later on the main thread; the loading layout is shown at once so
			// the gap is not blank.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadTab();
				}
			}, 500);

		}

		if (mContentView != null) {
			// Paired with removeIngoreView in onDestroy.
			ConfigureUtils.addIngoreView(mContentView);
		}

	}

	protected void setListener() {
		// Retry hides the failure layout and shows the loading one while loadTab runs again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);

			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (viewPager != null) {
					ConfigureUtils.addIngoreView(viewPager);
				}
				// The thumb text is 1-based, so page position 0 shows "1".
				seer_bar.setProgress(position, false);
				seer_bar.setThumbText(new StringBuilder().append(position + 1)
						.toString());
			}

			@Override
			public void onPageScrolled(int currentPosition,
					float currentPositionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Moving the bar changes the page, which fires onPageSelected and updates the bar's
		// progress and text in turn.
		seer_bar.setChangeListener(new PagerSeekBar.SeekChangeListener() {
			@Override
			public void change(int progress, int max) {
				viewPager.setCurrentItem(progress);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<PTRViewPager> refreshView) {
		onLoadMore(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<PTRViewPager> refreshView) {
		onLoadMore(false);
	}

	/**
	 * Requests 20 items at a time; with 15 items loaded, pulling up sends offset=15 and pulling
	 * down sends offset=0.
	 */
	private void onLoadMore(final boolean isRefresh) {
		int offset = 0;
		StringBuilder params = new StringBuilder();
		if (!isRefresh) {
			offset = adapter.getCount();
		}
		params.append("&c_id=").append(moduleData.getColumn_id());
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "content_url", moduleData.getModule_id()) + "&count=" + 20
				+ "&offset=" + offset + params.toString();
		// 如果列表为空
		if (isRefresh && adapter.getCount() == 0) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class,
					url);
			if (bean != null) {
				ArrayList<NewsBean> newItems = JsonUtil
						.getNewsBeanList(fdb, bean.getData());
				adapter.clearData();
				adapter.appendData(newItems);
			}
		}

		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String content, String url) {
				try {
					if (!ValidateHelper.isValidData(mActivity, content)) {
						// Returning here still runs the finally block, so the seek bar is updated
						// and the refresh spinner stops.
						return;
					}
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, content, url);
					}
					ArrayList<NewsBean> newItems = JsonUtil
							.getNewsBeanList(fdb, content);
					// An empty refresh keeps the current items; an empty load-more shows a toast
					// instead.
					if (newItems.size() == 0) {
						if (!isRefresh) {
							CustomToast.showToast(mContext, "没有更多数据");
						}
					} else {
						if (isRefresh) {
							// clearData does not notify, so the notify in the following appendData
							// covers both steps.
							adapter.clearData();
						}
						adapter.appendData(newItems);
					}
				} catch (Exception e) {

				} finally {
					// The bar's maximum tracks the item count, and its text is recomputed because
					// the item count may have changed.
					seer_bar.setMaxSize(adapter.getCount());
					seer_bar.setThumbText(new StringBuilder()
							.append(viewPager.getCurrentItem() + 1).toString());
					dataIsInView = true;
					ptrViewPager.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable error, String strMsg, String url) {
				// dataIsInView stays false here, so the next onStart loads again.
				ValidateHelper.showFailureError(mActivity, strMsg);
				ptrViewPager.onRefreshComplete();
			}
		});
	}

	@Override
	public void back() {

	}

	/**
	 * Builds a new ItemSys04 for each page and returns its holder view as the page key, which is
	 * why isViewFromObject compares by identity.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		protected List items = new ArrayList();

		@Override
		public int getCount() {
			return items.size();
		}

		public void appendData(ArrayList data) {
			items.addAll(data);

			notifyDataSetChanged();
		}

		/**
		 * Does not call notifyDataSetChanged; a caller must append or notify afterwards before the
		 * pager sees the change.
		 */
		public void clearData() {
			items.clear();

		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ItemSys04 itemView = new ItemSys04();
			itemView.init(mContext, mapping, animateFirstListener, fdb,
					moduleData);
			itemView.setData(position, items.get(position));
			container.addView(itemView.holder, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return itemView.holder;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mContentView != null) {
			ConfigureUtils.removeIngoreView(mContentView);
		}
	}

	/**
	 * Uses the column URL with fid set to the module's column id; cached tags trigger an immediate
	 * news load and hide both status layouts, and the network request is still sent in every case.
	 */
	public void loadTab() {

		StringBuilder param = new StringBuilder();
		param.append("&fid=").append(moduleData.getColumn_id());
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "column_url", moduleData.getModule_id()) + param.toString();
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			try {
				tag_list = JsonUtil.getTagBeanList(bean.getData());
				onLoadMore(true);
			} catch (Exception e3) {

			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String content, String url) { 
				 
				try {
					if (!ValidateHelper.isValidData(mActivity, content)) {
						return;
					}
					Util.save(fdb, DBListBean.class, content, url);
					tag_list = JsonUtil.getTagBeanList(content);
					// With no columns returned, a single tag carrying the module's own column id
					// is added and the module's open-column flag is cleared.
					if (tag_list.size() == 0) {
						TagBean def = new TagBean();
						def.setId(moduleData.getColumn_id());
						moduleData.setOpenColumn(false);
						tag_list.add(def);
					}
					if (tag_list == null || tag_list.size() == 0) {
						CustomToast.showToast(mContext, "无栏目数据");
						return;
					}
					onLoadMore(true);
					

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onFailure(Throwable error, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
				mRequestLayout.setVisibility(View.GONE);
				// Tags parsed earlier from the cache still allow a news load; without them the
				// retry layout is shown.
				if (tag_list == null || tag_list.size() == 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				} else {
					onLoadMore(true);
				}
			}
		});
	
	}
	/**
	 * Assigned when the fragment is constructed, so it is set before any page is instantiated and
	 * shared by every ItemSys04.
	 */
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
}
