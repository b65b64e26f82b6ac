/*
 * Builds a tabbed pager of video lists, one ListViewLayout per tab. show() reuses list views
 * already held in views by index and creates new ones only for extra tabs. Each new list's adapter
 * builds Vod5ItemView rows from the mapping, image options, loader and database stored by
 * setMapping. setDataLoadListener must come before show(), which hands the listener to new lists.
 * setMapping must come before the first row is built, since the row factory reads those fields
 * only then. Selecting a page starts that list's first load after a 500 ms delay.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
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

public class Vod5DataList extends SimplePagerView implements BaseDataList{
	private DisplayImageOptions options = ImageOption.def_50;
	private ImageLoader loader = ImageLoader.getInstance();
	private DataLoadListener dataLoadListener;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	private ViewDataMapping mapping;
	private FinalDb fdb;
	private int listTopMargin = 0;
	private List<TabData> tabs;
	public Vod5DataList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public Vod5DataList(Context context, boolean isShowColumn) {
		super(context, R.layout.default_tag_pager_layout);
		// The tab strip sits 45dp from the top and the lists start at the same offset. When a
		// column bar is shown, the lists get 35dp more, giving 80dp.
		listTopMargin = Util.toDip(45);
		LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
		lpTab.topMargin = listTopMargin;
		tabLayout.setLayoutParams(lpTab);
		if (isShowColumn) {
			// 放置视频分类导航
			listTopMargin += Util.toDip(35);
		}
	}

	
	@Override
	public void setDataLoadListener(DataLoadListener dataLoadListener) {
		this.dataLoadListener = dataLoadListener;
	}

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
	public void show(final boolean isLocal) {
		if(isEnableTabBar){
        	tabLayout.setVisibility(View.VISIBLE);
        }else{
        	// With the tab bar disabled, any tabs set earlier are replaced by a single placeholder
        	// tab, so exactly one list page is still built.
        	tabs = new ArrayList<TabData>();
        	tabs.add(new TabData("NO", "NO"));
        	tabLayout.setVisibility(View.GONE);
        }
        if (views == null) {
			views = new ArrayList<View>();
		}
        ListViewLayout listView = null;
        List<View> newViews = new ArrayList<View>();
        for (int i = 0; i < tabs.size(); i++) {
        	// A view already at index i is reused, and a new list is made only when tabs outnumber
        	// views. For example, 2 old views and 4 tabs create 2 new lists. Old views past
        	// tabs.size() are dropped, because only newViews goes to setViews.
        	if (i >= views.size()) {
				// The base 20 is used as is, while the menu height for the tabbed template is
				// first converted with Util.toDip.
				int bottomMargin = 20;
				if ("tabbed".equals(ConfigureUtils.temp_name)) {
					bottomMargin += Util.toDip(ConfigureUtils.menuHeight);
				}
				listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
				listView.setListLoadCall(dataLoadListener);
				listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
					
					@Override
					public ItemView getItemView() {
						Vod5ItemView itemView = new Vod5ItemView(getContext());
						itemView.init(mapping,options,loader,animateFirstListener,fdb);
						return itemView;
					}
				}));
				listView.setEmptyText("无相关数据");
				listView.getListView().setPullLoadEnable(false);//隐藏加载更多
				
			}else{
				listView = (ListViewLayout) views.get(i);
			}
        	// Index, local flag and tab data are set on reused lists as well, so a reused list
        	// picks up the current tab.
        	listView.setIndex(i);
        	listView.setLocal(isLocal);
			listView.setTabData(tabs.get(i));
			newViews.add(listView);
		}
        setViews(newViews);
        tabLayout.setTags(tabs);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setShowHeader(boolean isShowHeader) {
		
	}

	
	public void onPageSelected(final int position) {
		super.onPageSelected(position);
		// position indexes views, so this relies on show() having filled views. The delayed
		// runnable calls firstLoad on that page's list.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				((ListViewLayout)views.get(position)).firstLoad();
			}
		}, 500);
	}


	@Override
	public boolean isNonLeftView() {
		// True only while the tag layout is at its first position, 0.
		return getTagLayout().getPostion()==0;
	}


	@Override
	public void setListAdapterType(int type) {
		
	}


	@Override
	public void setModuleData(ModuleData mData) {
		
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
	public void reinit() {
	}


	@Override
	public void destory() {
		
	}


	@Override
	public View getCurrentListViewLayout() {
		return null;
	}


}
