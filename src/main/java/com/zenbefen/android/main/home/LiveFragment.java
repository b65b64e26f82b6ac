/*
 * Shows a module's live channel list, split into column tabs, with cache-first loading. loadTab
 * fetches the column tags. It first renders any copy cached in the local database, then always
 * requests the network and replaces the tabs from the response. The list view then calls
 * onLoadMore for each tab, and that method pages channels 20 at a time, again drawing a cached
 * first page before the network answer. moduleData must be read from the arguments in onCreateView
 * before the view and action bar are built. dataIsInView stops onStart from reloading the tabs
 * once a channel response has arrived.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.LiveBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.LiveDataList;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as the list's data source through DataLoadListener, and handles back navigation through
 * ModuleBackEvent.
 */
public class LiveFragment extends BaseSimpleFragment implements
		DataLoadListener,ModuleBackEvent {
	private BaseDataList dataView;
	private ModuleData moduleData;

	private ArrayList<TagBean> tag_list;
	/**
	 * Becomes true in onLoadMore's finally block after the first network answer for channels,
	 * valid or not. While it is false, each onStart schedules loadTab again.
	 */
	private boolean dataIsInView=false;
	/**
	 * Each method casts its argument to LiveBean, so every item the list shows through this
	 * mapping must be a LiveBean or a ClassCastException follows.
	 */
	private ViewDataMapping mapping = new ViewDataMapping() {

		@Override
		public String getLogo(Object data) {
			return ((LiveBean) data).getLogo();
		}

		@Override
		public String getTitle(Object data) {
			return ((LiveBean) data).getName();
		}

		@Override
		public String getBrief(Object data) {
			return ((LiveBean) data).getProgram();
		}

		@Override
		public String getTime(Object data) {
			return ((LiveBean) data).getTime();
		}

		@Override
		public String getAudioOnly(Object data) {
			return ((LiveBean) data).getAudio_only();
		}
		public String getId(Object data) {
			return ((LiveBean) data).getId();
		}

		@Override
		public String getModuleid(Object data) {
			return ((LiveBean) data).getModule_id();
		}
	};
	WeatherView weather;
	
	/**
	 * Joins the tag ids with commas and drops the trailing comma. For example, ids 3, 7 and 9
	 * build "3,7,9," and return "3,7,9". A null or empty tag_list returns an empty string.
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



	@Override
	public void back() {
		if (dataView.isNonLeftView()) {
			if ("drawer".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("magazine".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
				if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
					((HomeEvent) getActivity()).toHome();
				}
			}
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);

		dataView = new LiveDataList(mContext,moduleData.isOpenColumn());
		dataView.setMapping(mapping, fdb);
		dataView.setModuleData(moduleData);
		dataView.setDataLoadListener(this);
		dataView.enableTabBar(moduleData.isOpenColumn());
		dataView.getTagLayout().setShowType(1);
		// The list background is applied only when both card spacings are zero or less. For
		// example, horizontal 0 and vertical 5 leave it unset.
		if(moduleData.getCard_horizontal_space() <= 0 && moduleData.getCard_vertical_space() <= 0){
			dataView.getView().setBackgroundColor(moduleData.getListBackground());
		}
		//隐藏栏目分隔栈
		if(!moduleData.isOpenColumn()){
			mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		}



		  // Styles the tab cursor's underline with the configured colour, removes its image, and
		  // converts the height from dip to pixels.
		  ImageView cursor_underline= ((ImageView)dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline));
		  cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
		  cursor_underline.setImageDrawable(null);
		  RelativeLayout.LayoutParams cursor_paramgs=(RelativeLayout.LayoutParams)cursor_underline.getLayoutParams();
		  cursor_paramgs.height=Util.dip2px(mContext,moduleData.getColumnUnderLineHeight());
		  cursor_underline.setLayoutParams(cursor_paramgs);

		  dataView.getTagLayout().setBackgroundColor(Color.parseColor(moduleData.getColumnBackgroundColor()));
		  // The alpha is stored as a fraction and scaled to 0..255, with the int cast truncating.
		  // For example, 0.5 gives 127.5 and then 127. Color.parseColor throws
		  // IllegalArgumentException if the stored colour string cannot be parsed.
		  dataView.getTagLayout().getBackground().setAlpha((int)(moduleData.getColumnBackgroundColorAlpha()*255));
		  dataView.getTagLayout().getCursorView().setBackgroundColor(Color.parseColor(moduleData.getColumnCheckedBackgroundColor()));
		  dataView.getTagLayout().getCursorView().getBackground().setAlpha( (int)(moduleData.getColumnCheckedBackgroundColorAlpha()*255));
		  dataView.getTagLayout().setTextSize(moduleData.getColumnFontSize());
		  dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(moduleData));
		  LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)dataView.getTagLayout().getLayoutParams();
		  params.height=Util.toDip(moduleData.getColumnHeight());
		  dataView.getTagLayout().setLayoutParams(params);
		// Inserting at index 0 makes the list the first child of the RelativeLayout, so the
		// request and failure layouts draw over it.
		mContentView.addView(dataView.getView(), 0);

		setListener();
		return mContentView;
	}
	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null and hold a ModuleData under "module". It is read before
		// delegating to the superclass.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	
	@Override
	protected void initActionBar() {

		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if(ConfigureUtils.isHasUserCenter()){
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			}else{
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name)||"aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if(ConfigureUtils.isHasUserCenter()){
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
				}else{
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
				}
				if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
					actionBar.setActionView(R.drawable.back_selector);
				}else{
					ImageView img = new ImageView(mActivity);
					// The logo is 35dip wide, scaled by navigate_magin_percent, and fills the
					// bar's height.
					img.setLayoutParams(new RelativeLayout.LayoutParams((int) (Util.toDip(35) * ConfigureUtils.navigate_magin_percent),
							RelativeLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}

			}
		}else if ("wifisz".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		}
		//标题栏logo
		if(moduleData.getShouldShowNavLogo().equals("1")){
			if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(),moduleData.getName()));
			}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (Util.toDip(40) * ConfigureUtils.navigate_magin_percent), Util.toDip(40));
				ImageView img = new ImageView(mContext);
					img.setLayoutParams(params);
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setTitleView(img);
			}
		}else{
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(),moduleData.getName()));
		}


		// An empty per-module nav background falls back to the global nav bar colour.
		if(TextUtils.isEmpty(moduleData.getNavBarBackground())){
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else{
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}

		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	/**
	 * Matches the menu id added in initActionBar and the MENU_INFO case in onMenuClick.
	 */
	private final int MENU_INFO = 1;

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if(ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id())){
					((HomeEvent) getActivity()).toHome();
				}else if(ConfigureUtils.showWeather && ConfigureUtils.isHasWeather())
					getActivity().startActivity(new Intent(getActivity(),WeatherActivity.class));
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The tab load is delayed by 500 ms and repeats on every start until channel data has
		// arrived. reinit below runs on every start regardless.
		if (!dataIsInView) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadTab();
				}
			}, 500);
		}
		if (dataView != null) {
			dataView.reinit();
		}

		
		
		
	}
	
	/**
	 * Tapping the failure layout retries loadTab and swaps the failure view for the loading view.
	 */
	private void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}


	@Override
	public void onLoadMore(final DataListView xListLayout,
			final boolean isRefresh) {

		final DataListAdapter adapter = xListLayout.getAdapter();
		int offset = 0;
		String params = "";
		if (!isRefresh) {
			offset = adapter.getCount();
		} else {
			if(moduleData.getUi().equals("slideList")){
				params = "&slide=1&num=5";
			}
		}
		TabData tab = xListLayout.getTab();
		// A tab titled "NO" stands for all columns and sends every tag id joined by commas. Any
		// other tab sends only its own TagBean id.
		if ("NO".equals(tab.getTitle())) {
			params += ("&node_id=" + getTagIds());
		} else {
			params += ("&node_id=" + ((TagBean) tab.getTag()).getId());
		}

		// The page size is fixed at 20, and the full URL, including offset and node ids, is the
		// key used for the cache below.
		String url = ConfigureUtils.getModuleDataUrl(
				"moduleapi_" + moduleData.getSign(), "channel", "")
				+ "&count=" + 20 + "&offset=" + offset + params;
		Log.d("app_factory", "url = " + url);
		
		// The cached copy is shown only on a refresh into an empty adapter. Only a request whose
		// URL exactly matches a saved one finds a hit.
		if (isRefresh && xListLayout.getAdapter().isEmpty()) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<LiveBean> newItems = JsonUtil.getLiveData(bean.getData());
				adapter.clearData();
				xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
				xListLayout.setRefreshTime(bean.getSave_time());
				adapter.appendData(newItems);
				xListLayout.showData(false);
			}
		}

		// Local lists skip the network entirely.
		if (!xListLayout.isLocal()) {
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					xListLayout.showFailure();
					ValidateHelper.showFailureError(mActivity, strMsg);
				}

				@Override
				public void onSuccess(String t, String url) {
					try {
                        if(ValidateHelper.isValidData(mActivity, t)){
                            // Only refresh responses are saved, so the cache holds first pages
                            // only.
                            if (isRefresh) {
                                Util.save(fdb, DBListBean.class, t, url);
                            }
                            ArrayList<LiveBean> newItems = JsonUtil.getLiveData(t);
                            // An empty page shows a toast only for load-more. On refresh, the
                            // items already shown are kept instead of being cleared.
                            if (newItems.size() == 0) {
                                if (!isRefresh) {
                                    CustomToast.showToast(mContext, "没有更多数据");
                                }
                            } else {
                                if (isRefresh) {
                                    adapter.clearData();
                                    xListLayout.updateRefreshTime();
                                }
                                adapter.appendData(newItems);
                            }
                            // Further paging stays enabled only after a full page. For example, 13
                            // items disable it.
                            xListLayout.setPullLoadEnable(newItems.size() >= 20);
                        }
					} catch (Exception e) {

					} finally {
						// Runs even when the data is invalid or parsing throws, so the list always
						// leaves its loading state.
						dataIsInView=true;
						xListLayout.showData(true);
					}
				}
			});
		}

	}
	/**
	 * Fetches the column tags: first from the database cache, which is shown with show(true), then
	 * from the network, which is shown with show(false).
	 */
	public void loadTab() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "channel_node", "");
		Log.d("app_factory", "url = " + url);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);

		if (bean != null) {
			try {
				tag_list = JsonUtil.getTagBeanList(bean.getData());

				// From the cache, tabs are set only for column-enabled modules with at least one
				// tag, but show(true) is called either way.
				if (moduleData.isOpenColumn()&&(tag_list != null && tag_list.size() > 0)) {
					List<TabData> datas = new ArrayList<TabData>();
					for (int i = 0; i < tag_list.size(); i++) {
						datas.add(new TabData(tag_list.get(i).getName(), tag_list.get(i)));
					}
					dataView.setTabs(datas);
				}
				dataView.show(true);

			} catch (Exception e) {
			} finally {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}

		}

		// The request is sent even after a cache hit, so fresh tags replace the cached ones.
		fh.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t,String url) {
				try {
					if(!ValidateHelper.isValidData(mActivity, t)){
						return;
					}
					// The raw response is saved before parsing, keyed by the tag URL.
					Util.save(fdb, DBListBean.class, t,url);
					tag_list = JsonUtil.getTagBeanList(t);
					// No tags gives a toast and stops without showing the list, though the finally
					// block still hides both overlays.
					if (tag_list == null || tag_list.size() == 0) {
						CustomToast.showToast(mContext, "无栏目数据");
						return;
					}
					if (moduleData.isOpenColumn()) {
						List<TabData> datas = new ArrayList<TabData>();
						for (int i = 0; i < tag_list.size(); i++) {
							datas.add(new TabData(tag_list.get(i).getName(), tag_list.get(i)));
						}
						dataView.setTabs(datas);
					}
					dataView.show(false);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}
			};

			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
				mRequestLayout.setVisibility(View.GONE);
				// The retry layout appears only if no tags are known from the cache. Otherwise the
				// cached tabs are shown.
				if (tag_list == null || tag_list.size() == 0) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				} else {
					dataView.show(false);
				}
			};
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataView != null) {
			dataView.destory();
		}
	}

}
