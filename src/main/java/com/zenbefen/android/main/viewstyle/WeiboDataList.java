/*
 * Builds a tabbed pager of Weibo lists, one WeiboListView per tab. Each tab's tag must be a
 * TagBean, and its id is that list's group id. show() rebuilds every list on each call and keeps
 * weiboViews in step with the pages. It loads only the first list from the database, or a fallback
 * list with group "1" when there are no tabs. Page selection stores the index in the shared static
 * WeiboFragment.position and loads that list after 500 ms. The constructor's activity must be a
 * FragmentActivity, because show() casts it.
 */
package com.zenbefen.android.main.viewstyle;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.weibo.WeiboFragment;
import com.zenbefen.android.main.weibo.WeiboListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class WeiboDataList extends SimplePagerView implements BaseDataList{
	private DisplayImageOptions options = ImageOption.def_50;
	private ImageLoader loader = ImageLoader.getInstance();
	private ViewDataMapping mapping;
	private FinalDb fdb;
	private DataLoadListener dataLoadListener;
	private int listTopMargin = 0;
	private List<TabData> tabs;
	public List<WeiboListView> weiboViews = new ArrayList<WeiboListView>();
	private Activity mActivity;
	public WeiboDataList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public WeiboDataList(Context context, boolean isShowColumn,Activity activity) {
		super(context, R.layout.default_tag_pager_layout);
		this.mActivity = activity;
		// Tabs start 45dp from the top. Lists start at the same offset, plus 35dp when a column
		// bar is shown.
		listTopMargin = Util.toDip(45);
		LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
		lpTab.topMargin = listTopMargin;
		tabLayout.setLayoutParams(lpTab);
		if (isShowColumn) {
			// 放置分类导航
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
        	// With the tab bar disabled, tabs becomes empty, so the loop builds nothing and the
        	// fallback branch below supplies the only list.
        	tabs = new ArrayList<TabData>();
        	tabLayout.setVisibility(View.GONE);
        }
		
		
		// Lists are rebuilt on every call rather than reused. Each new list gets its own FinalHttp
		// and the shared WeiboFragment.listener.
		weiboViews.clear();
		List<View> newViews = new ArrayList<View>();
		for (int i = 0; i < tabs.size(); i++) {
			// The cast fails with ClassCastException if a tab's tag is not a TagBean.
			TagBean  tagBean = (TagBean)tabs.get(i).getTag();
			String groupId = tagBean.getId();
			WeiboListView quickAdapterListView = new WeiboListView((FragmentActivity)mActivity,
														new FinalHttp(),fdb,loader,options,WeiboFragment.listener,groupId);
			weiboViews.add(quickAdapterListView);
			newViews.add(quickAdapterListView.getView());
		}
		WeiboListView weiboView = null;
		if(weiboViews != null && weiboViews.size() != 0){
			
			weiboView = weiboViews.get(0);
		}else {
			// The fallback list goes into both newViews and weiboViews.
			weiboView = new WeiboListView((FragmentActivity)mActivity,
					new FinalHttp(),fdb,loader,options,WeiboFragment.listener,"1");
			weiboViews.add(weiboView);
			newViews.add(weiboView.getView());
		}
		// Only this first list loads now; the others load when their page is selected.
		weiboView.loadDataFromDB();

       if(newViews != null && newViews.size() > 0){
           setViews(newViews);
       }
       // With no tabs, the tag layout keeps its previous tags.
       if(tabs != null && tabs.size() > 0){
    	   tabLayout.setTags(tabs);
       }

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
		// The runnable reads the static field when it runs, not the captured position. If pages
		// change twice within 500 ms, both runnables load the latest page.
		WeiboFragment.position = position;
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WeiboListView weiboView = weiboViews.get(WeiboFragment.position);
				weiboView.loadDataFromDB();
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
