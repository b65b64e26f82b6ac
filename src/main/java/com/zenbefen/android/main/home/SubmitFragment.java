/*
 * Shows a module's contribution list as a two-tab list (all contributions and the signed-in user's
 * own), styles it from the module's settings, and sends the action bar or a footer button to the
 * submit screen, going through login first when the module requires it. onCreateView reads the
 * module from the fragment arguments before the base class builds the content, and getContentView
 * and the action bar setup read that module. onStart schedules loadTab 500 ms later until a server
 * response has been shown. onLoadMore, registered as the list's load listener, fills an empty list
 * from the local cache and then fetches a page of 20 rows from the server, caching refresh
 * responses. onResume switches between a login prompt and the list depending on whether a user
 * token is set.
 */
package com.zenbefen.android.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.SubmitBean;
import com.zenbefen.android.main.common.ImageData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.RoundAngleImageView;
import com.zenbefen.android.main.detail.SubmitSendActivity;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.viewstyle.ItemView;
import com.zenbefen.android.main.viewstyle.SubmitDataList;
import com.zenbefen.android.main.viewstyle.SubmitItemView;
import com.zenbefen.android.main.viewstyle.ViewDataMapping;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class SubmitFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {
	/**
	 * Created in getContentView; it holds the tab bar and one list layout per tab.
	 */
	private SubmitDataList dataView;
	/**
	 * Set to true only in the finally block of a server success, so until the first response
	 * arrives every onStart schedules loadTab again.
	 */
	private boolean dataIsInView = false;

	/**
	 * Set in onCreateView from the "module" argument; nearly every method here reads it.
	 */
	private ModuleData modualData;

	private RoundAngleImageView mFooterSendImg;
	private RelativeLayout mFooterSendLayout;
	private ImageView mGuideImg;
	String url;
	WeatherView weather;
	@Override
	public void back() {
		if (dataView.isNonLeftView()) {
			if("drawer".equals(ConfigureUtils.temp_name)){
    			((HomeEvent) getActivity()).toHome();
    		}else if("magazine".equals(ConfigureUtils.temp_name)){
    			((HomeEvent) getActivity()).toHome();
    		}else if("tabbed".equals(ConfigureUtils.temp_name)){
    			if(ConfigureUtils.isMoreModule(modualData.getModule_id())){
    				((HomeEvent) getActivity()).toHome();
    			}
    		}
		}

	}

	/**
	 * Each getter casts the list item to SubmitBean, so the list must hold only SubmitBean items.
	 * Several slots read fields with other names: title reads brief, type reads name, reply reads
	 * opinion, brief reads tel, and play reads client.
	 */
	private ViewDataMapping mapping = new ViewDataMapping() {

		@Override
		public ImageData getImg(Object date) {
			return ((SubmitBean) date).getAvatarUrl();
		}

		@Override
		public String getTitle(Object date) {
			return ((SubmitBean) date).getBrief();
		}

		@Override
		public String getUname(Object date) {
			return ((SubmitBean) date).getUserName();
		}

		@Override
		public String getType(Object date) {
			return ((SubmitBean) date).getName();
		}

		@Override
		public String getTime(Object date) {
			return ((SubmitBean) date).getCreate_time();
		}

		@Override
		public String getReplay(Object date) {
			return ((SubmitBean) date).getOpinion();
		}

		@Override
		public String getModuleid(Object date) {
			return ((SubmitBean) date).getModule_id();
		}

		@Override
		public String getId(Object date) {
			return ((SubmitBean) date).getId();
		}

		@Override
		public String getBrief(Object date) {
			return ((SubmitBean) date).getTel();
		}
		
		@Override
		public String getPlay(Object date) {
			return ((SubmitBean) date).getClient();
		}

		@Override
		public String getVideoLog(Object date) {
			return ((SubmitBean) date).getVideolog();
		}

		@Override
		public String getPhotoLog(Object date) {
			return ((SubmitBean) date).getPhotolog();
		}

		@Override
		public String getIndexPic(Object date) {
			return ((SubmitBean) date).getIndexPic();
		}

		@Override
		public List<String> getImgList(Object date) {
			return ((SubmitBean) date).getPicsList();
		}

		@Override
		public String getSign(Object date) {
			// Returns the module's sign rather than a value from the item, so it is the same for
			// every row.
			return modualData.getSign();
		}
	};

	public SubmitFragment() {

	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(
				R.layout.submit_layout, null);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);// 设置全局的背景色
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		
		dataView = new SubmitDataList(mContext,modualData.isOpenColumn(),modualData);
		dataView.setMapping(mapping, fdb);
		dataView.setDataLoadListener(this);
		dataView.getTagLayout().setShowType(1);
		dataView.enableTabBar(modualData.isOpenColumn());
		// The list background is applied only when both card spacings are zero or negative, that
		// is, when the cards have no gaps between them.
		if(modualData.getCard_vertical_space() <= 0 && modualData.getCard_horizontal_space() <= 0){
			dataView.getView().setBackgroundColor(modualData.getListBackground());
		}

		if (!modualData.isOpenColumn()) {
			mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		}
		// 设置列属性
		ImageView cursor_underline = (ImageView) dataView.getTagLayout().getCursorView().findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(modualData));
		// Clears the drawable so that only the background colour draws the underline.
		cursor_underline.setImageDrawable(null);
		RelativeLayout.LayoutParams cursor_paramgs = (RelativeLayout.LayoutParams) cursor_underline.getLayoutParams();
		cursor_paramgs.height = Util.dip2px(mContext, modualData.getColumnUnderLineHeight());
		cursor_underline.setLayoutParams(cursor_paramgs);
		
		// Color.parseColor throws IllegalArgumentException if the configured string is not a valid
		// colour.
		dataView.getTagLayout().setBackgroundColor(Color.parseColor(modualData.getColumnBackgroundColor()));
		// The alpha setting is a fraction scaled to 0 to 255; for example 0.5 gives 127.5, which
		// the int cast truncates to 127.
		dataView.getTagLayout().getBackground().setAlpha((int)(modualData.getColumnBackgroundColorAlpha() * 255));
		dataView.getTagLayout().getCursorView().setBackgroundColor(Color.parseColor(modualData.getColumnCheckedBackgroundColor()));
		dataView.getTagLayout().getCursorView().getBackground().setAlpha((int)(modualData.getColumnCheckedBackgroundColorAlpha() * 255));
		dataView.getTagLayout().setTextSize(modualData.getColumnFontSize());
		dataView.getTagLayout().setTabStateList(ConfigureUtils.getTabTextColor(modualData));
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dataView.getTagLayout().getLayoutParams();
		params.height = Util.toDip(modualData.getColumnHeight());
		dataView.getTagLayout().setLayoutParams(params);
		// Inserted at index 0, so the list is drawn first and the request, failure and footer
		// views later in the layout draw on top of it.
		mContentView.addView(dataView.getView(), 0);
		// initView and setListener need the views already found above; setListener uses
		// mLoadingFailureLayout.
		initView(mContentView);
		setListener();
		return mContentView;
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	/**
	 * 初始化控件和设置监听器
	 */
	private void initView(RelativeLayout mContentView) {

		// Only list style 2 gets the floating footer button and the first-use guide; other styles
		// submit through the action bar edit icon.
		if (modualData.getContributeListStyle() == 2) {
			mFooterSendLayout = (RelativeLayout) mContentView.findViewById(R.id.submit_footer_layout);
			mFooterSendLayout.setVisibility(View.VISIBLE);
			mFooterSendImg = (RoundAngleImageView) mContentView.findViewById(
					R.id.submit_list_middle_fixed);
			mFooterSendImg.setBackgroundColor(ButtonColorUtil.getModuleMainColor(modualData));

			mGuideImg = (ImageView) mContentView.findViewById(R.id.submit_guide_img);
			// An empty default means the guide shows until the "submitEnter" marker is stored.
			String isFirstEnter = mSharedPreferenceService.get("submit_is_first_enter", "");
			mFooterSendImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The first tap records the marker and hides the guide; nulling mGuideImg
					// makes later taps skip this block.
					if (mGuideImg != null && mGuideImg.getVisibility() == View.VISIBLE) {
						mSharedPreferenceService.put("submit_is_first_enter", "submitEnter");
						mGuideImg.setVisibility(View.GONE);
						mGuideImg = null;
					}
					onSubmitAction();
				}
			});
			if (!TextUtils.isEmpty(isFirstEnter)
					&& isFirstEnter.equals("submitEnter")) {
				mGuideImg.setVisibility(View.GONE);
			}
			else {
				mGuideImg.setVisibility(View.VISIBLE);
				mGuideImg.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch on the guide dismisses it; returning false leaves the event
						// unconsumed.
						mSharedPreferenceService.put("submit_is_first_enter", "submitEnter");
						mGuideImg.setVisibility(View.GONE);
						mGuideImg = null;
						return false;
					}
				});
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before delegating to the base class, so the view-building callbacks that read
		// modualData find it set.
		modualData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Menu id for the right action bar item, handled in onMenuClick.
	 */
	private final int MENU_INFO = 1;

	/**
	 * In style 2 submitting moves to the footer button, so the right item shows an info or
	 * settings icon and goes to rightClick instead of the edit icon.
	 */
	private void initRightActionBar() {
		if (modualData.getContributeListStyle() != 2) {
			actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_edit_selector);
		} else {
			if (ConfigureUtils.isHasUserCenter()) {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			} else {
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		}
	}
	/**
	 * 加载actionBar设置
	 */
	@Override
	protected void initActionBar() {
		
		// The left view depends on the template name; an unlisted template gets neither a left
		// view nor the right menu.
		if("drawer".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			initRightActionBar();
		} else if ("magazine".equals(ConfigureUtils.temp_name)
				|| "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
			initRightActionBar();
		} 

		else if("tabbed".equals(ConfigureUtils.temp_name)){
			// In the tabbed template, modules in the "more" group get only a back button and no
			// right menu.
			if (ConfigureUtils.isMoreModule(modualData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				initRightActionBar();
				if(ConfigureUtils.isAppModule(modualData.getModule_id())){
					actionBar.setActionView(R.drawable.back_selector);
				}else{
					// Non-app tabbed modules show a logo whose width is 35 dp scaled by
					// navigate_magin_percent.
					ImageView img = new ImageView(mActivity);
					img.setLayoutParams(new RelativeLayout.LayoutParams(
							Util.toDip(35) * ConfigureUtils.navigate_magin_percent, RelativeLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		} else if("wifisz".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
			initRightActionBar();
		}
		// With the logo flag "1", app modules still show a text title; the title is the nav bar
		// title, or the module name when that is empty.
		if(modualData.getShouldShowNavLogo().equals("1")){
			if(ConfigureUtils.isAppModule(modualData.getModule_id())){
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(modualData.getNavBarTitle(), modualData.getName()));
			}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40) * ConfigureUtils.navigate_magin_percent, Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		}else{
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(modualData.getNavBarTitle(), modualData.getName()));
		}
		// An empty module value falls back to the global nav bar colour.
		if (TextUtils.isEmpty(modualData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils
					.parseColor(modualData.getNavBarBackground()));
		}
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// For id -2 with the tab main activity, "more" and app modules go home and other modules
		// open the weather screen only when weather is enabled and available; any other main
		// activity goes home.
		case -2:
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
				if(ConfigureUtils.isMoreModule(modualData.getModule_id()) || ConfigureUtils.isAppModule(modualData.getModule_id())){
					((HomeEvent) getActivity()).toHome();
				}
				else{
					if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
						getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
					}
				}
			} else {
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			// Mirrors initRightActionBar: the edit icon submits and the style 2 icon delegates to
			// the activity.
			if (modualData.getContributeListStyle() != 2) {
				onSubmitAction();
			} else {
				((HomeEvent)getActivity()).rightClick();
			}
			break;
		}
	}

	private void onSubmitAction() {
		// Login is forced only when a user center exists, the module's flag equals 1 and no token
		// is stored.
		if (ConfigureUtils.isHasUserCenter()
				&& modualData.getNeed_contribute_login() == 1
				&& TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			// Stored in a static field and run with the login screen's context, which it casts to
			// BaseActivity; after starting the submit screen it clears itself so it fires once.
			Variable.LOGIIN_CALLBACK = new ILoginCallBack() {

				@Override
				public void loginCallBack(Context context) {
					LoginActivity.clearLoginActivities();
					((BaseActivity) context).overridePendingTransition(
							com.dingdone.lib.R.anim.slide_in_left,
							com.dingdone.lib.R.anim.slide_out_right);
					Intent intent = new Intent(mContext, SubmitSendActivity.class);
					intent.putExtra(Variable.MODULE_DATE,
							modualData);
					startActivity(intent);
					this.clearLoginCallBack();
				}
			};
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			Intent intent = new Intent(mContext, SubmitSendActivity.class);
			intent.putExtra(Variable.MODULE_DATE, modualData);
			startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The 500 ms delay runs loadTab after the view has settled; the Handler posts on the
		// looper of the calling thread, which is the main thread here.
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
			// Called on every start, whether or not data was loaded before.
			dataView.reinit();
		}
	}

	@Override
	public void onResume() {
		// With a token, a visible login prompt is replaced on the next message loop by a fresh
		// adapter and a refresh; otherwise the content is shown and refreshed. Either way, every
		// resume with a token reloads from offset 0.
		if(!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			final ListViewLayout listView = dataView.getSubView();
			if(listView != null){
				final LinearLayout loginLayout = listView.getLoginLayout();
				if(loginLayout != null && loginLayout.getVisibility() == View.VISIBLE){
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							loginLayout.setVisibility(View.GONE);
							listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
								@Override
								public ItemView getItemView(){
									SubmitItemView itemView = new SubmitItemView(mContext,true,modualData);
									itemView.init(mapping, ImageOption.def_50, loader,new AnimateFirstDisplayListener(), fdb);
									return itemView;
								}
							}));
							listView.setEmptyText("\u65e0\u76f8\u5173\u6570\u636e");
							// Paging stays off until onSuccess re-enables it after a full page.
							listView.getListView().setPullLoadEnable(false);
							onLoadMore(listView, true);
						}
					});
				}else{
					listView.showContentLayout();
					listView.setEmptyText("\u65e0\u76f8\u5173\u6570\u636e");
					listView.getListView().setPullLoadEnable(false);
					onLoadMore(listView, true);
				}
			}
		}else{
			// Without a token, the list is hidden and the login prompt shown, but only if the
			// prompt is currently hidden, so repeated resumes do not re-add it.
			ListViewLayout listView = dataView.getSubView();
			if(listView != null){
				final LinearLayout loginLayout = listView.getLoginLayout();
				if(loginLayout != null && loginLayout.getVisibility() == View.GONE){
					listView.getListView().setVisibility(View.GONE);
					listView.showLoginLayout(new ListViewLayout.ILogin() {
						
						@Override
						public void goLogin() {
							mContext.startActivity(new Intent(mContext, LoginActivity.class));
						}
					});
				}
			}
		}
		super.onResume();
	}

	private void setListener() {
		// loadTab hides the request layout, and the next line shows it again, so a retry ends with
		// the request layout visible.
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
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		final DataListAdapter adapter = xListLayout.getAdapter();
		Log.d("app_factory", "adapter = " + adapter);
		if (adapter != null) {
			int offset = 0;
			if (!isRefresh) {
				offset = adapter.getCount();
			}
			TabData tab = xListLayout.getTab();
			String url;
			// Without columns, or on the tab titled like the first tab from loadTab, all
			// contributions are fetched; the other tab fetches the user's own with token and user
			// id.
			if(!modualData.isOpenColumn()){
				url = ConfigureUtils.getModuleDataUrl("moduleapi_" + modualData.getSign(), "contribute_show", "")
						+ "&count=" + 20;
			}else if(getString(R.string.all_submit).equals(tab.getTitle())){
				url = ConfigureUtils.getModuleDataUrl("moduleapi_" + modualData.getSign(), "contribute_show", "")
						+ "&count=" + 20;
			}else{
				url = ConfigureUtils.getModuleDataUrl("moduleapi_" + modualData.getSign(), "contribute_show_self", "")
						+ "&access_token=" + Variable.SETTING_USER_TOKEN
						+ "&user_id=" + Variable.SETTING_USER_ID
						+ "&count=" + 20;
			}
			url += "&offset=" + offset;
			// Cached rows are keyed by the full URL with offset 0 and shown only when a refresh
			// finds the adapter empty, so something appears while the request runs.
			if (isRefresh && xListLayout.getAdapter().isEmpty()) {
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (bean != null) {
					ArrayList<SubmitBean> newItems = JsonUtil.getSubmitList(bean.getData());
					if (newItems != null && newItems.size() != 0) {
						adapter.clearData();
						xListLayout.showRefreshProgress((int)(60 * Variable.DESITY));
						xListLayout.setRefreshTime(bean.getSave_time());
						adapter.appendData(newItems);
						xListLayout.showData(false);
					}
				}
			}
			// Local list layouts rely on the cache alone and make no request.
			if (!xListLayout.isLocal()) {
				fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, String strMsg,String url) {
						xListLayout.showFailure();
						ValidateHelper.showFailureError(mActivity, strMsg);
					}

					@Override
					public void onSuccess(String t, String url) {
						try {
							// On invalid data the rows are cleared and the method returns, but the
							// finally block still runs, marking data as shown.
							if (!ValidateHelper.isValidData(mActivity, t)) {
								adapter.clearData();
								return;
							}
							if (isRefresh) {
								// Only refresh responses are cached, under the same URL key read
								// above.
								Util.save(fdb, DBListBean.class, t, url);
							}
							ArrayList<SubmitBean> newItems = JsonUtil.getSubmitList(t);
							// An empty refresh keeps the existing rows, and an empty load-more
							// only shows a toast.
							if (newItems.size() == 0) {
								if (!isRefresh) {
									CustomToast.showToast(mContext, "\u6ca1\u6709\u66f4\u591a\u6570\u636e");
								}
							} else {
								if (isRefresh) {
									adapter.clearData();
									xListLayout.updateRefreshTime();
								}
								adapter.appendData(newItems);
							}
							// Paging stays on only when a full page of 20 arrives; for example 13
							// rows disables further loading.
							xListLayout.setPullLoadEnable(newItems.size() >= 20);
						} catch (final Exception e) {
							// 出错时仍由finally显示已有数据
						}finally{
							// Once true, onStart no longer schedules loadTab.
							dataIsInView = true;
							xListLayout.showData(true);
						}
					}
				});
			}
		}
	}

	/**
	 * The first tab's title is the one onLoadMore compares against, so the order and titles of
	 * these tabs decide which URL each tab requests.
	 */
	public void loadTab() {
		List<TabData> datas = new ArrayList<TabData>();
		datas.add(new TabData(getString(R.string.all_submit), "0"));
		datas.add(new TabData(getString(R.string.my_submit), "0"));
		dataView.setTabs(datas);
		dataView.show(false);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataView != null) {
			// Called after the base class teardown, only if the content view was built.
			dataView.destory();
		}
	}
}
