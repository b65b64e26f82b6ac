/*
 * Shows a tabbed pager of coupon lists, one single-column list per tab, whose rows are
 * MycCuponItemView objects sharing one image loader. show builds a list only for tab indexes past
 * those already in views and reuses the rest, giving each its index, local flag and tab data.
 * Selecting a page records the position and loads that tab's list after half a second. The
 * mapping, header size, module data and show-header setters do nothing here; only the tabs, load
 * listener and adapter type are stored.
 */
package com.zenbefen.android.main.viewstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.viewstyle.items.MycCuponItemView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelin.pager.SimplePagerView;
import com.obdelin.pager.TabData;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MyCouponrDataList extends SimplePagerView implements BaseDataList{

	private List<TabData> tabs;
	private ImageLoader loader=ImageLoader.getInstance();
	private DataLoadListener	dataLoadListener;
	private int listTopMargin = 0;
	/**
	 * Last page passed to onPageSelected; getPosition and getCurrentListViewLayout read it.
	 */
	private int position=0;
	private int type=0;
	/**
	 * Lists from the latest show call, by tab index.
	 */
	private List<View> newViews=new ArrayList<View>();

	@Override
	public void setListAdapterType(int type) {
		this.type=type;
	}

	public MyCouponrDataList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCouponrDataList(Context context, boolean isShowColumn) {
		super(context,R.layout.default_tag_pager_layout);

		// Same margins as the other pagers: the tab bar sits Util.toDip(45) down, and the lists
		// sit lower by Util.toDip(35) more when the column bar is shown.
		listTopMargin = Util.toDip(45);
		LinearLayout.LayoutParams lpTab = (LinearLayout.LayoutParams)tabLayout.getLayoutParams();
		lpTab.topMargin = listTopMargin;
		tabLayout.setLayoutParams(lpTab);

		if(isShowColumn){
			listTopMargin += Util.toDip(35);
		}
	}

	@Override
	public void setMapping(ViewDataMapping mapping,FinalDb fdb) {
	}

	@Override
	public void setDataLoadListener(DataLoadListener dataLoadListener) {
		this.dataLoadListener=dataLoadListener;
	}

	@Override
	public void setHeaderPagerSize(int headerPagerSize) {
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void show(boolean isLocal) {
		// With the tab bar off, one placeholder tab replaces the stored tabs, so a single list is
		// shown.
		if(isEnableTabBar){
			tabLayout.setVisibility(View.VISIBLE);
		}else {
			tabs =new ArrayList<TabData>();
			tabs.add(new TabData("NO","NO"));
			tabLayout.setVisibility(View.GONE);
		}
		ListViewLayout listView;
		if(views==null)
			views = new ArrayList<View>();
		newViews = new ArrayList<View>();
		for(int i = 0; i < tabs.size(); i++) {
			// Reuse is checked against views, which the pager holds, and an existing entry there
			// is cast to ListViewLayout.
			if(i >= views.size()) {
				int bottomMargin = 20;
				if("tabbed".equals(ConfigureUtils.temp_name)) {
					bottomMargin += Util.toDip(ConfigureUtils.menuHeight);
				}
				listView = new ListViewLayout(getContext(), null, listTopMargin, bottomMargin);
				listView.setListLoadCall(dataLoadListener);
				// Each new row comes from this callback as a fresh MycCuponItemView given the
				// shared loader.
				listView.setAdapter(new DataListAdapter(new DataListAdapter.ItemViewCallBack() {
					@Override
					public ItemView getItemView() {
						MycCuponItemView itemView = new MycCuponItemView(getContext());
						itemView.init(loader);
						return itemView;
					}
				}));
				// The empty state shows grey text and a placeholder image.
				listView.setEmptyText("没有相关优惠券");
				listView.setEmptyTextColor("#999999");
				listView.setEmptyHeadImage(R.drawable.submit_icon_null_2x);
				listView.getListView().setPullLoadEnable(false);
			} else {
				listView =  (ListViewLayout)views.get(i);
			}
			listView.setIndex(i);
			listView.setLocal(isLocal);
			listView.setTabData(tabs.get(i));
			newViews.add(listView);
		}
		setViews(newViews);
		tabLayout.setTags(tabs);
	}

	@Override
	public void setShowHeader(boolean isShowHeader) {

	}

	@Override
	public void setTabs(List<TabData> tabs) {
		this.tabs=tabs;
	}



	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		this.position=position;
		// position indexes views, so the lists must already be in views in tab order when the
		// delayed load runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((ListViewLayout)views.get(position)).firstLoad();
			}
		}, 500);
	}


	@Override
	public boolean isNonLeftView() {
		// Only the first tab counts as having nothing to its left.
		if(getTagLayout().getPostion() == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	@Override
	public void reinit() {
	}

	@Override
	public ThemeStyle getThemeStyle() {
		return null;
	}

	@Override
	public void destory() {
	}



	@Override
	public int getPosition() {
		return position;
	}



	@Override
	public void setModuleData(ModuleData datas) {

	}



	@Override
	public View getCurrentListViewLayout() {
		// Gives null when the last show call built no list for the selected position, including
		// before show has run.
		return position<newViews.size()?newViews.get(position):null;
	}
}
