/*
 * Shows a vote module as a list with a picture carousel on top and a grid of vote categories below
 * it. `onStart` schedules `loadHeader`. `loadHeader` shows cached "vote_list" data at once and
 * then fetches it from the network. `setHeader` builds up to five carousel pages and calls
 * `firstLoad` on the list layout, which has this fragment as its load callback. `onLoadMore` fills
 * the category rows from cached and then fetched "vote_node" data. A `Timer` advances the carousel
 * through `timerHandler`, and `index` and `mPicViews` are shared between the pager adapter, its
 * page listener and `scrollPoint`.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenbefen.android.main.bean.VoteBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.ChildViewPager;
import com.zenbefen.android.main.component.CustomToast;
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
import com.zenbefen.android.main.vote.VoteDetailActivity2;
import com.zenbefen.android.main.vote.VoteListActivity;
import com.zenbefen.android.main.vote.VoteSortBean;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

public class VoteFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {
	/**
	 * Read from the "module" argument in `onCreateView` before the super call, so it is set by the
	 * time `getContentView` and `initActionBar` use it.
	 */
	private ModuleData moduleData;
	private ListViewLayout listViewLayout;

	private RelativeLayout mContentView;

	/**
	 * Set true only in the `finally` of `onLoadMore`'s success callback; while it stays false,
	 * each `onStart` reloads the header.
	 */
	private boolean dataIsInView = false;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	private ChildViewPager mPicViewPager; // 图片滚动
	private LayoutInflater mInflater;
	private TextView mCursorTextView;
	/**
	 * Carousel pages, rebuilt by `createHeaderViews` with at most five entries;
	 * `IndexPagerAdapter` serves them by position and `scrollPoint` draws one dot per entry.
	 */
	private List<View> mPicViews = new ArrayList<View>();
	private TextView mHeaderTitle;
	private View mHeaderView;

	WeatherView weather;

	/**
	 * Carousel height is 0.487 of screen width, so a 1080 px wide screen gives 1080 * 0.487 =
	 * 525.96, cast to 525 px. The `0 * DESITY` terms add nothing. The list layout must already
	 * exist, because the header is added to its list view.
	 */
	private void initHeader() {

		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
				(int) (Variable.WIDTH - 0 * Variable.DESITY),
				(int) ((Variable.WIDTH - 0 * Variable.DESITY) * 0.487f));
		mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.vote_header_layout, null);
		mPicViewPager = (ChildViewPager) mHeaderView.findViewById(R.id.imgViewPager);
		mPicViewPager.setLayoutParams(mParams);
		mCursorTextView = (TextView) mHeaderView.findViewById(R.id.cursor_point);
		mHeaderTitle = (TextView) mHeaderView.findViewById(R.id.title);
		listViewLayout.getListView().addHeaderView(mHeaderView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Kept for `createHeaderViews`, which inflates carousel pages later, after the network
		// reply.
		mInflater = inflater;
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
				R.layout.main_layout, null);
		mContentView.setBackgroundColor(moduleData.getListBackground());
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);

		listViewLayout = new ListViewLayout(mContext,null,Util.toDip(45), Util.toDip(64));
		// Sized to full width by half width; `leftBtn` and `rightBtn` are looked up inside its
		// layout, and `handler` pages it.
		slideImageView = new SlideImageView(mContext, null, moduleData.getShouldShowSlideTitle());
		slideImageView.setSize(Variable.WIDTH, Variable.WIDTH / 2);
		slideImageView.setLayoutId(R.layout.vod_header);
		leftBtn = (ImageView) slideImageView.findView(R.id.vod_header_left_btn);
		rightBtn = (ImageView) slideImageView.findView(R.id.vod_header_right_btn);

		// Pull-to-load and pull-to-refresh are turned off, so category data is requested only
		// through `firstLoad` after the header is set.
		listViewLayout.setListLoadCall(this);
		listViewLayout.setAdapter(new VoteSortAdapter());
		listViewLayout.setEmptyText("无相关数据");
		listViewLayout.getListView().setPullLoadEnable(false);
		listViewLayout.getListView().setPullRefreshEnable(false);
		listViewLayout.showRefreshProgress((int)(60f * Variable.DESITY));

		// Order matters: `initHeader` needs `listViewLayout`, and `setListener` needs `leftBtn`,
		// `rightBtn` and `mLoadingFailureLayout` already assigned.
		initHeader();
		mContentView.addView(listViewLayout,0);
		setListener();
		return mContentView;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initActionBar() {
		// The left action view depends on the global template name. "drawer" gets a modules icon
		// plus an info or settings menu, "magazine", "aihangzhou" and "wifisz" get a back button,
		// and "tabbed" depends on whether this is a "more" module or an app module.
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if(ConfigureUtils.isHasUserCenter()){
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			}else{
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name) ) {
			actionBar.setActionView(R.drawable.back_selector);
		} else {
			if ("tabbed".equals(ConfigureUtils.temp_name)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					if(ConfigureUtils.isHasUserCenter()){
						actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
					}else{
						actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
					}
					if (ConfigureUtils.isAppModule(moduleData.getModule_id())) {
						actionBar.setActionView(R.drawable.back_selector);
					} else {
						ImageView img = new ImageView(mActivity);
						// Logo width is 35 dp multiplied by the `navigate_magin_percent` factor,
						// at full bar height.
						img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35)*ConfigureUtils.navigate_magin_percent, ViewGroup.LayoutParams.MATCH_PARENT));
						img.setPadding(0,  Util.toDip(5),0,  Util.toDip(5));
						img.setImageResource(R.drawable.daohanglogo);
						actionBar.setActionView(img);
					}
				}
			}else if("wifisz".equals(ConfigureUtils.temp_name)){
				actionBar.setActionView(R.drawable.back_selector);
			}
		}

		// With the nav-logo flag "1", app modules still get a text title while other modules get
		// the logo image; the text title comes from `outFirstNotEmpty` over `navBarTitle` and
		// `name`.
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
		// The module's own bar color, when given, overrides the global `navBarBackground`.
		if(TextUtils.isEmpty(moduleData.getNavBarBackground())){
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else{
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	@Override
	public void onMenuClick(int mid,View v){
		// `MENU_INFO` forwards to the activity's `rightClick`. For id -2 under `MainTabActivity`,
		// "more" and app modules go home. Other modules open `WeatherActivity` only when weather
		// is enabled, present and loaded, and go home otherwise. Any other main activity always
		// goes home.
		switch (mid) {
			case MENU_INFO:
				((HomeEvent) getActivity()).rightClick();
				break;
			case -2:
				if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
					if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id())) {
						((HomeEvent) getActivity()).toHome();
					} else {
						if(ConfigureUtils.showWeather&&ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()){
							getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
						}else{
							((HomeEvent) getActivity()).toHome();
						}
					}
				}else{
					((HomeEvent) getActivity()).toHome();
				}
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The first start shows the request spinner and loads the header 500 ms later; once
		// category data has reached the list, later starts skip the reload.
		if(!dataIsInView){
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadHeader();
				}
			},500);
		}
		if(mContentView!=null){
			ConfigureUtils.addIngoreView(mContentView);
		}
	}

	@Override
	public void onDestroy() {
		// Stopping the timer and dropping queued messages keeps `timerHandler` from paging the
		// carousel after the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void setListener(){
		// Tapping the failure view retries the header load, which in turn leads to the category
		// load.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadHeader();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
		// Messages 0 and 1 go to `handler`, which pages `slideImageView` back or forward.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handler.sendEmptyMessage(0);
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handler.sendEmptyMessage(1);
			}
		});
	}

	@Override
	public void onLoadMore(final DataListView xListLayout,final boolean isRefresh) {
		// Cache first: a stored `DBListBean` for the same URL fills the adapter immediately, then
		// the network reply replaces it. A parse error in the cached data is swallowed, and the
		// spinners are hidden either way.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "vote_node",moduleData.getModule_id());
		final DataListAdapter adapter = xListLayout.getAdapter();
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class,url);
		if(bean!=null){
			try {
				ArrayList<VoteSortBean> sortItems = JsonUtil.getVoteSortList(bean.getData());
				adapter.clearData();
				adapter.appendData(sortItems);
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
					if (!ValidateHelper.isValidData(mActivity, t)) {
						return;
					}
					// The reply is stored in the database only on refresh loads, so a non-refresh
					// load never overwrites the cache.
					if (isRefresh) {
						Util.save(fdb, DBListBean.class, t, url);
					}
					ArrayList<VoteSortBean> sortItems = JsonUtil.getVoteSortList(t);
					// An empty result leaves the cached rows in place; a toast appears only for
					// non-refresh loads. Returning from inside `try` still runs the `finally`, so
					// `dataIsInView` becomes true and the list is shown.
					if (sortItems.size() == 0) {
						if (!isRefresh) {
							CustomToast.showToast(mContext, "没有更多数据");
						}
						return;
					}
					adapter.clearData();
					adapter.appendData(sortItems);
				} catch (Exception e) {
				} finally {
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// On failure `dataIsInView` stays false, so the next `onStart` retries the whole
				// load.
				xListLayout.showFailure();
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});

	}

	@Override
	public void back() {

	}

	public void loadHeader(){
		// Same cache-then-network pattern as `onLoadMore`, but every valid reply is saved. When a
		// cache entry exists, `setHeader` runs twice, once for the cache and once for the network,
		// and each run calls `firstLoad`.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "vote_list",moduleData.getModule_id());
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class,url);
		if(bean!=null){
			try {
				header_items = JsonUtil.getVoteList(bean.getData());
				setHeader(header_items);
			}catch (Exception e){
			}finally {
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
					// Saved before parsing, so the raw reply is stored even if `getVoteList` then
					// throws.
					Util.save(fdb, DBListBean.class, t, url);
					header_items = JsonUtil.getVoteList(t);
					setHeader(header_items);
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
				// If cached header items were already parsed, the category list is still loaded
				// despite the failure; only with no header data does the tappable failure view
				// appear.
				if(header_items != null && header_items.size() != 0){
					listViewLayout.firstLoad();
				}else{
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Category loading starts only after the header pages exist, so list and carousel appear
	 * together.
	 */
	private void setHeader(ArrayList<VoteBean> header_items){
		createHeaderViews(header_items);
		listViewLayout.firstLoad();
	}

	/**
	 * At most one live timer: `change` cancels the previous one before creating a new one, and
	 * `onDestroy` cancels it.
	 */
	private Timer timer;
	private final int MENU_INFO = 1;

	/**
	 * An empty or null list hides the carousel and starts no timer; `setHeader` still loads the
	 * categories. Only the first five items become pages, each image requested at screen width by
	 * 0.486 of it.
	 */
	private void createHeaderViews(final List<VoteBean> data_list) {
		if ((data_list == null) || (data_list.size() == 0)) {
			mPicViewPager.setVisibility(View.GONE);
			return;
		}
		DisplayImageOptions header_options = ImageOption.def_trans;
		mPicViews.clear();
		for (int i = 0, l = data_list.size(); i < l && i < 5; i++) {
			View view = mInflater.inflate(R.layout.news_header_item_layout, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.header_img);

			final VoteBean bean = data_list.get(i);

			loader.displayImage(Util.getImageUrlByWidthHeight(bean.getPicUrl(), Variable.WIDTH, (int)(Variable.WIDTH*0.486)), imageView, header_options);

			mPicViews.add(view);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, VoteDetailActivity2.class);
					// A `status_flag` of "over" opens the detail screen with `isActive` false; any
					// other value, including an empty one, passes true.
					if(!TextUtils.isEmpty(bean.getStatus_flag()) && "over".equals(bean.getStatus_flag())){
						it.putExtra("isActive", false);
					}else{
						it.putExtra("isActive", true);
					}
					it.putExtra("id", bean.getDataID());
					mContext.startActivity(it);
				}
			});
		}

		// A new adapter is set on every rebuild, and `index` reapplies the page last selected
		// before the rebuild.
		mPicViewPager.setAdapter(new IndexPagerAdapter());

		mPicViewPager.setCurrentItem(index);
		scrollPoint(index);

		// The timer gets the page count, capped at five; with 3 items it cycles pages 0, 1, 2, 0.
		if (data_list.size() < 5) {
			change(data_list.size());
		} else {
			change(5);
		}

		// Keeps `index` and the dots and title in step with manual swipes as well as timer moves.
		mPicViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				index = arg0;
				scrollPoint(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 定时改变位置
	private void change(final int listSize) {
		// Cancelling first stops a second header build, from cache then from network, from
		// stacking two timers.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();

		// The first move comes 3 s after scheduling and then every 5 s. `TimerTask` runs off the
		// main thread, so it only sends a message and `timerHandler` changes the page. The page
		// count travels in `msg.what`.
		timer.schedule(new TimerTask() {
			public void run() {
				timerHandler.sendEmptyMessage(listSize);
			}
		}, 3000, 5000);
	}

	/**
	 * Five category icons, picked by the item's flat index modulo 5, so the sixth item reuses the
	 * first icon.
	 */
	private int[] indexs={
			R.drawable.vote_column_icon_0,
			R.drawable.vote_column_icon_1,
			R.drawable.vote_column_icon_2,
			R.drawable.vote_column_icon_3,
			R.drawable.vote_column_icon_4};

	/**
	 * Packs the flat category list into rows of three: row r shows items 3r, 3r+1 and 3r+2.
	 */
	class VoteSortAdapter extends DataListAdapter {
		private ArrayList<VoteSortBean> list = new ArrayList<VoteSortBean>();
		public VoteSortAdapter(){
		}
		@Override
		public void appendData(ArrayList cdata) {
			list.addAll(cdata);
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			// Does not notify the list itself; both callers follow it with `appendData`, which
			// does.
			list.clear();
		}

		@Override
		public int getCount() {
			// Rounds up, so 7 categories give 7 / 3 = 2 plus 1 for the remainder, 3 rows.
			return list.size()%3 == 0 ? (list.size()/3) : (list.size()/3 + 1);
		}

		public int getListSize(){
			return list == null ? 0 : list.size();
		}
		public void addMoreData(ArrayList<VoteSortBean> addList){
			list.addAll(addList);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int arg0) {
			// `arg0` indexes the flat category list, not a row.
			return list == null ? null : list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vote_sort_item, null);
				holder = new ViewHolder();
				holder.mLayout1 = (RelativeLayout) convertView.findViewById(R.id.vote_sort_layout_1);
				holder.mLayout2 = (RelativeLayout) convertView.findViewById(R.id.vote_sort_layout_2);
				holder.mLayout3 = (RelativeLayout) convertView.findViewById(R.id.vote_sort_layout_3);
				holder.mImg1 = (ImageView) convertView.findViewById(R.id.vote_sort_img_1);
				holder.mImg2 = (ImageView) convertView.findViewById(R.id.vote_sort_img_2);
				holder.mImg3 = (ImageView) convertView.findViewById(R.id.vote_sort_img_3);
				holder.mText1 = (TextView) convertView.findViewById(R.id.vote_sort_text_1);
				holder.mText2 = (TextView) convertView.findViewById(R.id.vote_sort_text_2);
				holder.mText3 = (TextView) convertView.findViewById(R.id.vote_sort_text_3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An index past the end throws inside `list.get` and leaves the slot null. With 7
			// items, row 2 asks for 6, 7 and 8, so only the first slot is filled.
			VoteSortBean bean1 = null;
			try {
				bean1 = list.get(position * 3);
			} catch (Exception e) {
				bean1 = null;
			}
			VoteSortBean bean2 = null;
			try {
				bean2 = list.get(position * 3 + 1);
			} catch (Exception e) {
				bean2 = null;
			}
			VoteSortBean bean3 = null;
			try {
				bean3 = list.get(position * 3 + 2);
			} catch (Exception e) {
				bean3 = null;
			}
			// For every row below `getCount`, index 3r is below the list size, so the first slot
			// always has a bean and is never hidden.
			if (bean1 != null) {
				holder.mText1.setText(bean1.getText());
				holder.mLayout1.setTag(bean1);
				// Row 2, slot 1 uses (2 * 3 + 1) % 5 = 2, that is `vote_column_icon_2`.
				holder.mImg1.setImageResource(indexs[(position * 3) % 5]);
			}
			if (bean2 != null) {
				holder.mLayout2.setVisibility(View.VISIBLE);
				holder.mImg2.setImageResource(indexs[(position * 3 + 1) % 5]);
				holder.mText2.setText(bean2.getText());
				holder.mLayout2.setTag(bean2);
			} else {
				// `INVISIBLE` rather than `GONE` keeps the empty slot's space, so the remaining
				// items in a short last row keep their width.
				holder.mLayout2.setVisibility(View.INVISIBLE);
			}
			if (bean3 != null) {
				holder.mLayout3.setVisibility(View.VISIBLE);
				holder.mText3.setText(bean3.getText());
				holder.mImg3.setImageResource(indexs[(position * 3 + 2) % 5]);
				holder.mLayout3.setTag(bean3);
			} else {
				holder.mLayout3.setVisibility(View.INVISIBLE);
			}
			// Each slot's listener reads its bean from the tag set above, so a recycled row opens
			// the category it currently shows, passing `id` and title to `VoteListActivity`.
			holder.mLayout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					VoteSortBean bean = (VoteSortBean) arg0.getTag();
					Intent intent = new Intent(mContext, VoteListActivity.class);
					intent.putExtra("id", bean.getId());
					intent.putExtra("title", bean.getText());
					mContext.startActivity(intent);
				}
			});
			holder.mLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					VoteSortBean bean = (VoteSortBean) arg0.getTag();
					Intent intent = new Intent(mContext, VoteListActivity.class);
					intent.putExtra("id", bean.getId());
					intent.putExtra("title", bean.getText());
					mContext.startActivity(intent);
				}
			});
			holder.mLayout3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					VoteSortBean bean = (VoteSortBean) arg0.getTag();
					Intent intent = new Intent(mContext, VoteListActivity.class);
					intent.putExtra("id", bean.getId());
					intent.putExtra("title", bean.getText());
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			RelativeLayout mLayout1;
			RelativeLayout mLayout2;
			RelativeLayout mLayout3;
			ImageView mImg1;
			ImageView mImg2;
			ImageView mImg3;
			TextView mText1;
			TextView mText2;
			TextView mText3;
		}
	}
	/**
	 * Pages are the prebuilt views in `mPicViews`, not created on demand.
	 */
	private class IndexPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mPicViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A position beyond the current list, for example after a rebuild with fewer pages,
			// removes the object the pager passes in instead.
			if (position < mPicViews.size()) {
				container.removeView(mPicViews.get(position));
			}else{
				container.removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View v = mPicViews.get(position);

			// A view that already has a parent is only logged and returned, not added a second
			// time.
			if (v.getParent() != null) {
				Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
			}else{
				container.addView(v, 0);
			}

			return v;
		}
	}

	/**
	 * `msg.what` carries the page count. Page 4 of 5 moves to (4 + 1) % 5 = 0, which wraps back to
	 * the first page.
	 */
	private Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int listSize = msg.what;
			int currentItem = mPicViewPager.getCurrentItem();
			try {
				mPicViewPager.setCurrentItem((currentItem + 1) % listSize, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private SlideImageView slideImageView;
	private ArrayList<VoteBean> header_items;
	private ImageView leftBtn;
	private ImageView rightBtn;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 steps `slideImageView` back unless it is at position 0. Message 1 steps
			// forward while the position is below the header item count.
			if (msg.what == 0) {
				if (slideImageView.getCurrentPos() > 0) {
					slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() - 1);
				}
			} else if (msg.what == 1) {
				if (slideImageView.getCurrentPos() < header_items.size()) {
					slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() + 1);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Last selected carousel page, written by the page listener and reused when the pages are
	 * rebuilt.
	 */
	private int index = 0;
	/**
	 * Builds one "●" per page, with the selected dot in `colorScheme_main` and the others white,
	 * rendered through `Html.fromHtml`. With 3 pages at position 1, the colors are white, main,
	 * white.
	 */
	private void scrollPoint(int new_position) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mPicViews.size(); i++) {
			builder.append("<font color='" + (new_position==i?ConfigureUtils.colorScheme_main:"#ffffff") + "'>● </font>");
		}
		mCursorTextView.setText(Html.fromHtml(builder.toString()));
		// Pages cap at five while `header_items` holds all items, so any page position is a valid
		// index into it.
		if(header_items != null && header_items.size() > 0) {
			mHeaderTitle.setText(header_items.get(new_position).getTitle());
		}
	}
}
