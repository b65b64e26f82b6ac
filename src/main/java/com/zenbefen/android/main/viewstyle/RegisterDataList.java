/*
 * Shows registration lists as pages of a tab pager. Page 0 always lists entries with
 * RegisterItemView rows in mode 0. Every later page shows a login prompt when
 * Variable.SETTING_USER_TOKEN is empty, and otherwise a list of RegisterItemView rows.
 * loginPagesShown remembers that prompts were built, so the first show() after a token appears
 * rebuilds those pages instead of reusing them. Rows are created with the stored mapping, image
 * options, loader, FinalDb and ModuleData, so setMapping, setModuleData and setDataLoadListener
 * have to precede show(), as does setTabs when the tab bar is enabled.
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

public class RegisterDataList extends SimplePagerView implements BaseDataList {

	private ViewDataMapping mapping;
	private ModuleData datas;
	private List<TabData> tabs;
	private FinalDb fdb;

	/**
	 * Layout-inflation constructor: listTopMargin stays 0.
	 */
	public RegisterDataList(Context context, AttributeSet atts) {
		super(context, atts);
	}

	private DataLoadListener dataLoadListener;

	@Override
	public void setDataLoadListener(DataLoadListener dataLoadListener) {
		this.dataLoadListener = dataLoadListener;
	}

	@Override
	public void setHeaderPagerSize(int headerPagerSize) {
	}

	/**
	 * The tab bar is placed Util.toDip(45) from the top. With a column bar shown, the lists start
	 * Util.toDip(35) further down.
	 */
	public RegisterDataList(Context context, boolean isShowColumn) {
		super(context, R.layout.default_tag_pager_layout);
		listTopMargin = Util.toDip(45);
		LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout
				.getLayoutParams();
		lpTab.topMargin = listTopMargin;
		tabLayout.setLayoutParams(lpTab);
		if (isShowColumn) {
			listTopMargin += Util.toDip(35);
		}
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

	private ImageLoader loader = ImageLoader.getInstance();
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Image options handed to every row's init.
	 */
	private DisplayImageOptions options = ImageOption.def_50;

	/**
	 * Field initializers run before any constructor body, so this 0 does not undo the value the
	 * constructor assigns, even though it appears later in the source.
	 */
	private int listTopMargin = 0;
	private int tab = 0;
	/**
	 * Set when a login-prompt page is built, and cleared at the end of any show() that finds a
	 * token.
	 */
	private boolean loginPagesShown = false;

	@Override
	public void show(boolean isLocal) {
		if(isEnableTabBar){
        	tabLayout.setVisibility(View.VISIBLE);
        }else{
        	tabs = new ArrayList<TabData>();
    		// When the tab bar is hidden, a single placeholder tab labelled "全部报名" (all
    		// registrations) replaces any tabs given to setTabs.
    		tabs.add(new TabData("NO", "全部报名"));
        	tabLayout.setVisibility(View.GONE);
        }
		
		// Existing pages are reused by index. Indices past views.size() get a new list, as do
		// login-prompt pages once a token exists.
		if(views==null)
			views = new ArrayList<View>();
		List<View> newViews = new ArrayList<View>();
		for (int i = 0; i < tabs.size(); i++) {
			ListViewLayout listView = null;
			tab = i;
			// Example: three existing pages, prompts built earlier, and a token now set. Page 0 is
			// reused while pages 1 and 2 are built again as lists.
			if (i >= views.size() || (i > 0 && loginPagesShown
					&& !TextUtils.isEmpty(Variable.SETTING_USER_TOKEN))) {
				int b_margin = 20;
				if ("tabbed".equals(ConfigureUtils.temp_name))
					b_margin += Util.toDip(ConfigureUtils.menuHeight);
				// Page 0 never gets the login prompt, and its rows use mode 0.
				if (i == 0) {
					listView = new ListViewLayout(getContext(), null,
							listTopMargin, b_margin);
					listView.setListLoadCall(dataLoadListener);
					listView.setAdapter(new DataListAdapter(
							new DataListAdapter.ItemViewCallBack() {

								@Override
								public ItemView getItemView() {
									RegisterItemView itemView = new RegisterItemView(
											getContext(), 0);
									itemView.init(mapping, options, loader,
											animateFirstListener, fdb, datas);
									return itemView;
								}
							}));
					listView.setEmptyText("无相关数据");
					
					listView.getListView().setPullLoadEnable(false);
				} else {
					listView = new ListViewLayout(getContext(), null,
							listTopMargin, b_margin, true);
					listView.setListLoadCall(dataLoadListener);

					// Without a token, the page gets a login prompt and no adapter. The flag makes
					// a later show() replace it once a token exists.
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						loginPagesShown = true;
						listView.showLoginLayout(new ListViewLayout.ILogin(){

							@Override
							public void goLogin() {
								// Tapping the prompt opens LoginActivity from this view's context.
								getContext().startActivity(new Intent(getContext(),
										LoginActivity.class));
							}
							
						});
					}else{
						listView.setAdapter(new DataListAdapter(
								new DataListAdapter.ItemViewCallBack() {

									@Override
									public ItemView getItemView() {
										RegisterItemView itemView = new RegisterItemView(
												getContext(), tab);
										itemView.init(mapping, options, loader,
												animateFirstListener, fdb, datas);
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
			listView.setIndex(i);
			listView.setLocal(isLocal);
			listView.setTabData(tabs.get(i));
			newViews.add(listView);
		}

		// Cleared only after the loop, so every prompt page of this pass has already been rebuilt;
		// later calls then reuse pages by index.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN))
			loginPagesShown = false;

		this.setViews(newViews);
		tabLayout.setTags(tabs);
	}

	/**
	 * Returns the second page when at least two pages exist, else null.
	 */
	public ListViewLayout getSubView() {
		if (views != null && views.size() > 1)
			return (ListViewLayout) views.get(1);
		return null;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setShowHeader(boolean isShow) {

	}

	@Override
	public void onPageSelected(final int position) {
		super.onPageSelected(position);
		// Starts the selected page's first load 500 ms later. The selected index is not kept, so
		// getPosition stays 0 and getCurrentListViewLayout returns null.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				((ListViewLayout) views.get(position)).firstLoad();
			}
		}, 500);
	}

	@Override
	public boolean isNonLeftView() {
		// True when the tag layout is on its first tab.
		return getTagLayout().getPostion() == 0;
	}

	@Override
	public void reinit() {

	}

	@Override
	public void destory() {

	}

	@Override
	public ThemeStyle getThemeStyle() {
		return null;
	}

	@Override
	public int getPosition() {
		return 0;
	}

	@Override
	public void setListAdapterType(int type) {

	}

	@Override
	public void setModuleData(ModuleData datas) {
		this.datas = datas;
	}

	@Override
	public View getCurrentListViewLayout() {
		return null;
	}
}
