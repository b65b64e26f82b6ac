/*
 * Builds a contribution list screen: a SubmitDataList with a tab strip and a ViewPager of list
 * pages, one per entry in datas. getContentView creates the list, wires listeners and starts an
 * async request whose column tags are appended to datas. onStart then runs loadTab after 500 ms,
 * which appends the "all" and "mine" tabs and shows every tab. onLoadMore, the DataLoadListener
 * callback, builds a per-tab URL, shows any cached copy and then fetches from the network.
 * onResume finds the "mine" tab and shows either a login prompt or its refreshed content,
 * depending on the user token.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.adapter.SubmitAdapter;
import com.zenbefen.android.factory.adapter.SubmitAdapter2;
import com.zenbefen.android.factory.adapter.SubmitDataList;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.SubmitBean;
import com.zenbefen.android.factory.bean.SubmitTagBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.interfaces.ModuleBackEvent;
import com.zenbefen.android.factory.ui.views.imageview.RoundAngleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.SubmitJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContributeFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent{

	/**
	 * Holds the tab strip, the view pager and the per-tab list views; other methods reach each
	 * page through getSubView(position).
	 */
	private SubmitDataList dataList;
	/**
	 * Which of adapter and myAdapter gets built in onResume depends on cssid ("30" picks
	 * SubmitAdapter2); only adapter is given the tab names in loadTab.
	 */
	private SubmitAdapter adapter;
	private SubmitAdapter2 myAdapter;
	private String allName, mineName;
	/**
	 * Index in datas of the tab titled mineName, recomputed on each onResume; the last match wins,
	 * and it stays 0 if none matches.
	 */
	private int mineSign;
	/**
	 * Sent as sort_id for column tabs; set from the first tag after the column load, and from the
	 * selected tag on page change.
	 */
	private int sortId;
	/**
	 * Becomes true once a network response has been handled in onLoadMore; until then every
	 * onStart reschedules loadTab.
	 */
	private boolean dataIsInView = false;
	private String index = "";
	/**
	 * Comma-separated entries such as "all=X,mine=Y", parsed in loadTab and tested with contains
	 * in onLoadMore.
	 */
	private String columnSet;
	private String cssid;
	private String but_color;

	@Override
	public void back() {
		// Delegates to the base back handling only when isNonLeftView is true; otherwise the back
		// event does nothing here.
		if(dataList.isNonLeftView()){
			super.back();
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Read before initView and initActionBar branch on it; the value "2" selects the
		// footer-button layout.
		contributeListStyle = ConfigureUtils.getMultiValue(module_data, "attrs/contributeListStyle","");
		RelativeLayout contentView = (RelativeLayout) inflater.inflate(R.layout.submit_layout, null);
		mContentView = contentView;
		cssid = ConfigureUtils.getMultiValue(api_data, "cssid", "");

		// An openColumn value of "0" passes false; any other value, including the default "1",
		// passes true.
		dataList = new SubmitDataList(mContext,
				!TextUtils.equals("0", ConfigureUtils.getMultiValue(module_data,
						"attrs/openColumn","1")), module_data, actionBar, cssid);
		columnSet = ConfigureUtils.getMultiValue(module_data, "api/columnSet", "");
		dataList.setDataLoadListener(this);
		// Inserted at index 0 so it is drawn beneath the footer and guide views in the same
		// layout.
		contentView.addView(dataList.getView(), 0);
		contentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,
				"attrs/listBackground", "#ffffff"));
		initBaseViews(mContentView);
		// setListener needs dataList's view pager, so dataList must exist first; loadTabFromNet
		// only starts a request and returns at once.
		initView();
		setListener();
		loadTabFromNet();
		return contentView;
	}


	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	/**
	 *	判断用户是否是第一次进入投稿板块，并给用户提示
	 */
	private void initView() {
		// An empty value means the first visit; "submitEnter" records that the hint or guide has
		// been seen.
		String isFirstEnter = mSharedPreferenceService.get("submit_is_first_enter","");
		if(!TextUtils.equals(contributeListStyle, "2")) {
			if(TextUtils.isEmpty(isFirstEnter)){
				showToast("点击右上角按钮进行报料哦!", 0);
				mSharedPreferenceService.put("submit_is_first_enter", "submitEnter");
			}
		}else {
			mFooterSendLayout = (RelativeLayout) mContentView.findViewById(R.id.submit_footer_layout);
			mFooterSendLayout.setVisibility(View.VISIBLE);
			mFooterSendImg = (RoundAngleImageView) mContentView.findViewById(R.id.submit_list_middle_fixed);
			but_color = ConfigureUtils.getMultiValue(module_data,"attrs/button_backgroundcolor", "");
			if(TextUtils.isEmpty(but_color)){
				// Falls back to the template's main colour, then to "#2f8dd4" if that is missing
				// too.
				but_color = ConfigureUtils.getMultiValue(ConfigureUtils.template_map, "colorScheme/main", "#2f8dd4");
			}
			mFooterSendImg.setBackgroundColor(ConfigureUtils.parseColor(but_color));

			mGuideImg = (ImageView) mContentView.findViewById(R.id.submit_guide_img);

			mFooterSendImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The first tap on the footer button also dismisses the guide and records it;
					// nulling mGuideImg makes later taps skip this block.
					if (mGuideImg != null && mGuideImg.getVisibility() == View.VISIBLE) {
						mSharedPreferenceService.put("submit_is_first_enter", "submitEnter");
						mGuideImg.setVisibility(View.GONE);
						mGuideImg = null;
					}
					onSubmitAction();
				}
			});

			if(!TextUtils.isEmpty(isFirstEnter) && isFirstEnter.equals("submitEnter")) {
				mGuideImg.setVisibility(View.GONE);
			}else {
				mGuideImg.setVisibility(View.VISIBLE);
				mGuideImg.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						mSharedPreferenceService.put("submit_is_first_enter", "submitEnter");
						mGuideImg.setVisibility(View.GONE);
						mGuideImg = null;
						// Returning false leaves the touch unconsumed after the guide is hidden.
						return false;
					}
				});
			}
		}
	}
	/**
	 * Menu id for the edit button, added only when the style isn't "2".
	 */
	private final int MENU_EDIT = 22;
	@Override
	protected void initActionBar() {
		super.initActionBar();
		// Style "2" uses the footer button instead, so the edit menu is added only for other
		// styles, replacing menu id 1.
		if(!TextUtils.equals(contributeListStyle, "2")){
			actionBar.addMenu(MENU_EDIT, R.drawable.navbar_icon_edit_selector);
			actionBar.removeMenu(1);
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case MENU_EDIT:
			if(!TextUtils.equals(contributeListStyle, "2")){
				onSubmitAction();
			}else {
				((HomeEvent)getActivity()).rightClick();
			}

			break;
		default:
			super.onMenuClick(mid, v);
			break;
		}
	}

	/**
	 *	点击右上角按钮进行投稿
	 */
	private void onSubmitAction(){

		// When login is required and there is no token, a callback is stored that opens the edit
		// page after login and then clears itself.
		if(TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data, "attrs/need_contribute_login", ""))&&
				TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
				@Override
				public void loginCallBack(Context cxt) {
					Go2Util.goTo(mContext,Go2Util.join(sign, "ContributeEdit", null),"","",null);
					clearLoginCallBack();
				}
			};
			Go2Util.goLoginActivity(mContext, sign);
		}else{
			Go2Util.goTo(mContext, Go2Util.join(sign, "ContributeEdit", null),
					"","",null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Until the first data arrives, the failure view is hidden and loadTab runs after 500 ms
		// on this thread's looper.
		if(!dataIsInView){
			mLoadingFailureLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadTab();
				}
			}, 500);
		}
		if(null != dataList){
			dataList.reinit();
		}
	}

	@Override
	public void onResume() {
		// Recomputed here because loadTab can append the mine tab after earlier resumes.
		for(int i = 0; i < datas.size(); i++){
			if(datas.get(i).getTitle().equals(mineName)){
				mineSign = i;
			}
		}
		
		// Login is required and the user has none: the mine list is hidden and a login prompt
		// shown, but only if the prompt isn't already visible.
		if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)&&
				TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data,"attrs/need_contribute_login", ""))){
			ListViewLayout listView = dataList.getSubView(mineSign);
			if(null != listView){
				final LinearLayout loginLayout = listView.getLoginLayout();
				if(null != loginLayout && loginLayout.getVisibility() == View.GONE){
					listView.getListView().setVisibility(View.GONE);
					listView.showLoginLayout(new ListViewLayout.ILogin() {
						
						@Override
						public void goLogin() {
							Go2Util.goLoginActivity(mContext, sign);
						}
					});
				}
			}
		}else{
			final ListViewLayout listView = dataList.getSubView(mineSign);
			if(null != listView){
				final LinearLayout loginLayout = listView.getLoginLayout();
				if(null != loginLayout &&  loginLayout.getVisibility() == View.VISIBLE){
					// The user is now logged in but the prompt is still visible: posted so that it
					// runs after the current message; a fresh adapter replaces the old one before
					// the mine tab refreshes.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							loginLayout.setVisibility(View.GONE);
							if ("30".equals(cssid)) {
								myAdapter = new SubmitAdapter2(mContext,
										(String) module_data.get("sign"), true);
								listView.setAdapter(myAdapter);
							} else {
								adapter = new SubmitAdapter(mContext,
										(String) module_data.get("sign"), true);
								listView.setAdapter(adapter);
							}
							listView.getListView().setPullLoadEnable(false);
							onLoadMore(listView, true);
						}
					});

				}else{
					// Otherwise the mine tab's content is shown and refreshed, so each resume
					// reloads it.
					listView.showContentLayout();
					listView.getListView().setPullLoadEnable(false);
					onLoadMore(listView, true);
				}
			}
		}
		
		super.onResume();
	}

	private void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadTab();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
		dataList.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the tab indicator by the scroll fraction, so it tracks the swipe
				// continuously.
				dataList.getTagLayout().move(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				// Column tabs update sortId from tagList at the same position before loading. This
				// assumes the columns sit at the front of datas, e.g. tags [A,B] plus all/mine
				// gives [A,B,All,Mine], so position 1 gives B's id.
				if(null != tagList){
					if(!datas.get(position).getTitle().equals(mineName) && !datas.get(position).getTitle().equals(allName)){
						SubmitTagBean tag = tagList.get(position);
						// Integer.parseInt throws NumberFormatException on an id that isn't
						// numeric.
						sortId = Integer.parseInt(tag.getDataId());
						dataList.getSubView(position).firstLoad();
					}else{
						dataList.getSubView(position).firstLoad();

					}
				}else{
					dataList.getSubView(position).firstLoad();
				}

				dataList.getTagLayout().updatePosition(position,true);
			}
		});
	}

	/**
	 * Tab list shared by every method: column tabs from the network, with the all and mine tabs
	 * appended by loadTab.
	 */
	private List<TabData> datas = new ArrayList<TabData>();

	@Override
	public void onLoadMore(final DataListView xListLayout,final boolean isRefresh) {
		// A page without an adapter loads nothing.
		final DataListAdapter adapter  = xListLayout.getAdapter();
		Log.d("app_factory", "adapter = " + adapter);
		if(null != adapter){
			// A refresh starts at offset 0; loading more starts after the loaded items, e.g. 20
			// items gives offset=20.
			int offset = 0;
			if (!isRefresh) {
				offset = adapter.getCount();
			}

			TabData tab = xListLayout.getTab();

			// When openColumn isn't "1" or there is at most one tab, a mine or all match also
			// needs columnSet to contain "mine" or "allName"; otherwise titles are matched only
			// against non-empty names.
			if(!TextUtils.equals("1", ConfigureUtils.getMultiValue(module_data,"attrs/openColumn", "1")) ||
					1 >= datas.size()){
				if(!TextUtils.isEmpty(columnSet)&&columnSet.contains("mine") && mineName.equals(tab.getTitle())){
					Map<String, String> map = new HashMap<String,String>();
					map.put("access_token", Variable.SETTING_USER_TOKEN);
					map.put("user_id", Variable.SETTING_USER_ID);
					// The mine tab asks for contribute_show_self with the user's token and id.
					url = ConfigureUtils.getUrl(api_data, "contribute_show_self", map);
				}else if(!TextUtils.isEmpty(columnSet)&&columnSet.contains("allName") && allName.equals(tab.getTitle())){
					url = ConfigureUtils.getUrl(api_data, "contribute_show");
				}else{
					// Column tabs add sort_id to the base contribute_show URL.
					url = ConfigureUtils.getUrl(api_data, "contribute_show") + "&sort_id=" + sortId;
				}
			}else{
				if(!TextUtils.isEmpty(mineName) && mineName.equals(tab.getTitle())){
					Map<String, String> map = new HashMap<String,String>();
					map.put("access_token", Variable.SETTING_USER_TOKEN);
					map.put("user_id", Variable.SETTING_USER_ID);
					url = ConfigureUtils.getUrl(api_data, "contribute_show_self", map);
				}else if(!TextUtils.isEmpty(allName) &&  allName.equals(tab.getTitle())){
					url = ConfigureUtils.getUrl(api_data, "contribute_show");
				}	else{
					url = ConfigureUtils.getUrl(api_data, "contribute_show") + "&sort_id=" + sortId;
				}
			}
			// The finished url lives in the field and is the cache key for both lookup and save.
			url += "&offset=" + offset;
			// On refreshing an empty list, a cached response under the same url is shown before
			// the network answer arrives.
			if (isRefresh && xListLayout.getAdapter().isEmpty()) {
				DBListBean dbListBean = (DBListBean) Util.find(fdb,DBListBean.class, url);
				if (dbListBean != null) {
					ArrayList<SubmitBean> data = SubmitJsonUtil.getSubmitList(dbListBean.getData());
					if (null != data && data.size() != 0) {
						adapter.clearData();
						// The height is 60 scaled by screen density, e.g. 120 px at density 2.
						xListLayout.showRefreshProgress((int) (60 * Variable.DESITY));
						xListLayout.setRefreshTime(dbListBean.getSave_time());
						adapter.appendData(data);
						xListLayout.showData(false);
					}
				}
			}
			// Local lists rely on the cache only and skip the request.
			if (!xListLayout.isLocal())
				mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						try {
							// On invalid data the method returns early, but the finally block
							// still runs.
							if(!ValidateHelper.isValidData(mActivity,
									response)){
								return;
							}
							// Only refresh responses are cached, so the cache always holds a first
							// page.
							if(isRefresh){
								Util.save(fdb, DBListBean.class, response,
										url);
							}
							ArrayList<SubmitBean> data = SubmitJsonUtil.getSubmitList(response);
							// An empty page gives a toast only when loading more; an empty refresh
							// keeps the old items.
							if (data.size() == 0) {
								if (!isRefresh) {
									CustomToast.showToast(mContext,"没有更多数据", 0);
								}
							} else {
								if (isRefresh) {
									adapter.clearData();
									xListLayout.updateRefreshTime();
								}
								adapter.appendData(data);
							}
							// Ten or more items enables pull-to-load, e.g. 7 items disables it as
							// the last page.
							xListLayout.setPullLoadEnable(data.size() >= 10 ? true : false);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs even when parsing throws, so the list leaves its loading state
							// and onStart stops rescheduling loadTab.
							dataIsInView = true;
							xListLayout.showData(true);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// A failed request shows the page's failure view along with the error
						// message.
						xListLayout.showFailure();
						ValidateHelper.showFailureError(mActivity,
								error);
					}
				});

		}

	}

	/**
	 * Column tags from the network; null until the first valid response, which onPageSelected
	 * checks.
	 */
	private ArrayList<SubmitTagBean> tagList;
	String url;
	
	private void loadTabFromNet() {
		// This local url shadows the field, so it never disturbs onLoadMore's cache key.
		final String url = ConfigureUtils.getUrl(api_data,
				"contribute_column");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					if(ValidateHelper.isValidData(mActivity,
							response)){
						// The column response is cached under its own URL.
						Util.save(fdb, DBListBean.class,
								response, url);
						tagList = SubmitJsonUtil.getSubmitTag(response);
						if (null != tagList && tagList.size() > 0) {
							for (int i = 0; i < tagList.size(); i++) {
								datas.add(new TabData(tagList.get(i).getName(), tagList.get(i)));
								// Each pass sets the same value, the first tag's id, which becomes
								// the default sortId.
								sortId = Integer.parseInt(tagList.get(0).getDataId());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}
	public void loadTab() {
		// Removing backwards keeps the indices valid; repeated calls from onStart then don't
		// duplicate the all and mine tabs, while column tabs stay.
		for (int i = datas.size() - 1; i >= 0; i--) {
			String title = datas.get(i).getTitle();
			if (TextUtils.equals(title, allName) || TextUtils.equals(title, mineName)) {
				datas.remove(i);
			}
		}
		if(!TextUtils.isEmpty(columnSet)){
			String[] columns = columnSet.split(",");
			
			// Each entry containing "all" or "mine" is split at "=", and the second part plus the
			// module name forms the title, e.g. "all=X" with name "Y" gives "XY"; an entry without
			// "=" throws ArrayIndexOutOfBoundsException.
			for (int i=0; i<columns.length; i++){
				if(columns[i].contains("all")){
					String name = columns[i].split("=")[1];
					allName = name + module_data.get("name");
					datas.add(new TabData(allName, "0"));
				}else if(columns[i].contains("mine")){
					String name = columns[i].split("=")[1];
					mineName = name + module_data.get("name");
					datas.add(new TabData(mineName, "0"));
				}
			}
		}else{
			 // Without columnSet, both titles come from string resources and both tabs are always
			 // added.
			 allName = mContext.getString(R.string.all_submit) + module_data.get("name");
			 mineName = mContext.getString(R.string.my_contribute) + module_data.get("name");
				datas.add(new TabData(allName, "0"));
				datas.add(new TabData(mineName, "0"));
		}

		dataList.setTabs(datas);
		// The names go to the list and the adapter so they can recognise the special tabs.
		dataList.setName(allName, mineName);
		if (null != adapter) {
			adapter.setName(allName, mineName);
		}
		dataList.show(false);
	

		if (!TextUtils.isEmpty(index)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					dataList.getViewPager().setCurrentItem(1, true);
				}
			}, 100);
		}
		// The request and failure layouts are hidden once the tabs are shown.
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
	}
	/**
	 * Default "1"; getContentView overwrites it from the module attributes.
	 */
	private String contributeListStyle = "1";

	/**
	 * The footer button and the guide image are looked up and used only in style "2".
	 */
	private RelativeLayout mFooterSendLayout;
	private RoundAngleImageView mFooterSendImg;
	private ImageView mGuideImg;
}
