/*
 * A paging view where each page is a ListViewLayout built for one tab. The first page lists all
 * submissions. The other pages need a user token: without one they show a login prompt, and with
 * one they list the user's own items. setTabs, setMapping and setDataLoadListener must run before
 * show, because show reads the tabs and listener and the item factories capture the mapping and
 * database. Selecting a page triggers that page's first load after a short delay.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class SubmitDataList extends SimplePagerView implements BaseDataList {
	private FinalDb fdb;
	private List<TabData> tabs;
	private DataLoadListener dataLoadListener;
	private ViewDataMapping mapping;
	private DisplayImageOptions options = ImageOption.def_50;
	private ImageLoader loader = ImageLoader.getInstance();
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Top margin handed to every list: 45 dp to clear the tab strip, plus 35 dp more when a column
	 * bar is shown.
	 */
	private int listTopMargin = 0;
	/**
	 * Set to true once the login prompt has started LoginActivity.
	 */
	private boolean isLogin = false;
	private ModuleData moduleData;

	public SubmitDataList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubmitDataList(Context context, boolean isShowColumn,ModuleData moduleData) {
		super(context, R.layout.default_tag_pager_layout);
		this.moduleData = moduleData;
		// The tab strip itself is moved down by the same 45 dp. Only the lists get the extra 35
		// dp, so they sit below both bars.
		listTopMargin = Util.toDip(45);
		LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
		lpTab.topMargin = listTopMargin;
		tabLayout.setLayoutParams(lpTab);
		if (isShowColumn) {
			listTopMargin += Util.toDip(35);
		}
	}

	@Override
	public void setDataLoadListener(DataLoadListener dataLoadListener) {
		this.dataLoadListener = dataLoadListener;
	}

	/**
	 * Ignored; this view has no header pager.
	 */
	@Override
	public void setHeaderPagerSize(int headerPagerSize) {

	}

	@Override
	public void setTabs(List<TabData> tabs) {
		this.tabs = tabs;
	}

	@Override
	public void setMapping(ViewDataMapping mapping, FinalDb fdb) {
		this.fdb = fdb;
		this.mapping = mapping;
	}

	@Override
	public void show(boolean isLocal) {
		// With the tab bar disabled, the tabs are replaced by one tab labelled with the all_submit
		// string under the key "NO". Anything passed to setTabs is discarded.
		if (isEnableTabBar) {
			tabLayout.setVisibility(View.VISIBLE);
		} else {
			tabs = new ArrayList<TabData>();
			tabs.add(new TabData("NO", getContext().getString(R.string.all_submit)));
			tabLayout.setVisibility(View.GONE);
		}
		// Pages are reused by index. A new ListViewLayout is made only for tab positions beyond
		// the current page count. For example, 2 existing pages and 3 tabs create only page 2.
		if (views == null) {
			views = new ArrayList<View>();
		}
		List<View> newViews = new ArrayList<View>();
		for (int i = 0; i < tabs.size(); i++) {
			ListViewLayout listView;
			if (i >= views.size()) {
				// The bottom margin is 20, plus the menu height converted with toDip under the
				// "tabbed" template, so the list stays clear of the bottom menu.
				int bottomMargin = 20;
				if ("tabbed".equals(ConfigureUtils.temp_name)) {
					bottomMargin += Util.toDip(ConfigureUtils.menuHeight);
				}
				// Page 0 shows everyone's submissions with loading more by pull turned off.
				if (i == 0) {
					listView = new ListViewLayout(getContext(), null,listTopMargin, bottomMargin);
					listView.setListLoadCall(dataLoadListener);
					listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
						@Override
						public ItemView getItemView() {
							SubmitItemView itemView = new SubmitItemView(getContext(),moduleData);
							itemView.init(mapping, options, loader,animateFirstListener, fdb);
							return itemView;
						}
					}));
					listView.setEmptyText("无相关数据");
					listView.getListView().setPullLoadEnable(false);
				} else {
					// Whether a later page gets the login prompt or an adapter is decided only
					// when the page is first created. Reused pages keep whatever was chosen then,
					// even after a login.
					listView = new ListViewLayout(getContext(), null,listTopMargin, bottomMargin,true);
					listView.setListLoadCall(dataLoadListener);
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						listView.showLoginLayout(new ListViewLayout.ILogin() {

							@Override
							public void goLogin() {
								getContext().startActivity(new Intent(getContext(),LoginActivity.class));
								isLogin = true;
							}
						});
					} else {
						listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
							@Override
							public ItemView getItemView() {
								SubmitItemView itemView = new SubmitItemView(getContext(), true,moduleData);
								itemView.init(mapping, options, loader,animateFirstListener, fdb);
								return itemView;
							}
						}));
						listView.setEmptyText("无相关数据");
						listView.getListView().setPullLoadEnable(false);
					}
				}
			} else {
				listView = (ListViewLayout) views.get(i);
			}
			// Index, local flag and tab data are refreshed on every call, for new pages and reused
			// pages alike.
			listView.setIndex(i);
			listView.setLocal(isLocal);
			listView.setTabData(tabs.get(i));
			newViews.add(listView);
		}
		// The pages are installed first and then the tab labels, both from the same list, so each
		// label matches its page position.
		setViews(newViews);
		tabLayout.setTags(tabs);
	}

	/**
	 * Returns the second page, the first one that depends on login, or null when there are fewer
	 * than two pages.
	 */
	public ListViewLayout getSubView() {
		if (null != views && views.size()>1)
			return (ListViewLayout) views.get(1);
		else 
			return null;
	}
	@Override
	public View getView() {
		return this;
	}

	@Override
	public ThemeStyle getThemeStyle() {
		return null;
	}

	@Override
	public void reinit() {

	}

	@Override
	public void destory() {

	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public void setShowHeader(boolean isShowHeader) {

	}

	@Override
	public void setListAdapterType(int type){};
	
	@Override
	public void onPageSelected(final int position) {

		super.onPageSelected(position);
		// The page at the selected position starts its first load 500 ms after selection. position
		// indexes straight into views.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				((ListViewLayout) views.get(position)).firstLoad();
			}
		}, 500);
	}

	@Override
	public boolean isNonLeftView() {
		// True when the tag layout reports position 0, the leftmost page.
		return getTagLayout().getPostion() == 0;
	}

	@Override
	public void setModuleData(ModuleData moduleData) {
	}

	@Override
	public View getCurrentListViewLayout() {
		return null;
	}

}
