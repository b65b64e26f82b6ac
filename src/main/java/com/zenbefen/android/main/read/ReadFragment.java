/*
 * Shows a module's magazine issues as a grid of cover images, three per list row, and opens an
 * issue's reader when a cover is tapped. The module descriptor comes from the "module" argument in
 * onCreateView and is kept in a static field that the content view, the action bar and the request
 * URL all read. onStart schedules a first load 500 ms later unless data is already on screen.
 * onLoadMore first fills the adapter from the list cached under the request URL, then fetches that
 * URL, saves a refreshed response back to the cache and replaces the items. Covers carry a "new"
 * badge read from stored ReadBean rows, and tapping a cover clears that flag in the database.
 */
package com.zenbefen.android.main.read;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.zenbefen.android.main.bean.ReadBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.main.viewstyle.DataLoadListener;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 
 * @category 阅读
 *
 */
public class ReadFragment extends BaseSimpleFragment implements DataLoadListener, ModuleBackEvent {
	
	/**
	 * Static, so every instance of this fragment sees the module of whichever instance ran
	 * onCreateView last.
	 */
	public static ModuleData moduleData;
	private RelativeLayout mContentView;
	/**
	 * Menu id passed to addMenu for the right-hand button and matched in onMenuClick, where it
	 * forwards to the activity's rightClick.
	 */
	private final int MENU_INFO = 1;
	private DisplayImageOptions options;
	public static final int DETAULT_COUNT = 10;
	/**
	 * Set once a network response has been handled, valid or not; onStart checks it so a restarted
	 * fragment does not reload. onFailure leaves it false, so a failed load is tried again on the
	 * next start.
	 */
	private boolean dataIsInView=false;
	private ListViewLayout listViewLayout;
	private ReadAdapter adapter;
	private WeatherView weather;
	
	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must carry a Serializable ModuleData under "module". It is read before
		// delegating to the superclass because getContentView and initActionBar both dereference
		// moduleData.
		moduleData = (ModuleData)getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Options shared by every cover: the placeholder logo while loading, for an empty URI and
		// on failure, memory and disc caching, and RGB_565, which stores 2 bytes per pixel instead
		// of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_logo_50)
		.showImageForEmptyUri(R.drawable.default_logo_50)
		.showImageOnFail(R.drawable.default_logo_50)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout)inflater.inflate(R.layout.main_layout, null);
		mContentView.setBackgroundColor(moduleData.getListBackground());

		// Hides the spacer and both the request and failure overlays; the list layout shows its
		// own empty text instead.
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);

		listViewLayout = new ListViewLayout(mContext, null,Util.toDip(5), Util.toDip(0));
		adapter = new ReadAdapter();
		listViewLayout.setAdapter(adapter);
		listViewLayout.setListLoadCall(this);
		listViewLayout.setEmptyText("无相关数据");
		// Pull-to-load-more starts off, and onLoadMore turns it off again after every response, so
		// the whole list comes from one request.
		listViewLayout.getListView().setPullLoadEnable(false);
		// Added at child index 0, so it is drawn beneath the other children of the RelativeLayout.
		mContentView.addView(listViewLayout, 0);
		
		return mContentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(!dataIsInView){
			// The first load runs 500 ms after start with isRefresh true, so cached issues are
			// shown first and then replaced by the response.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadMore(listViewLayout,true);
				}
			}, 500);
		}
		if(mContentView != null){
			ConfigureUtils.addIngoreView(mContentView);
		}
	}

	@Override
	protected void initActionBar() {
		// The action bar depends on ConfigureUtils.temp_name: "drawer" gets the modules icon plus
		// an info or settings menu; "magazine", "aihangzhou" and "wifisz" get a back button;
		// "tabbed" gets a back button only for modules in the more list, otherwise the menu plus a
		// logo. Any other name gets no action view.
		if("drawer".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if(ConfigureUtils.isHasUserCenter()){
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			}else{
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		}else if("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		}else if("tabbed".equals(ConfigureUtils.temp_name)){
			if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
				actionBar.setActionView(R.drawable.back_selector);
			}else{
				if(ConfigureUtils.isHasUserCenter()){
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
				}else{
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
				}
				ImageView img = new ImageView(mActivity);
				// The logo is 35dp scaled by navigate_magin_percent wide and full height, with 5dp
				// of padding above and below.
				img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, ViewGroup.LayoutParams.MATCH_PARENT));
				img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setActionView(img);
			}
		}else if("wifisz".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		}
		// Title chosen by outFirstNotEmpty from the nav bar title and the module name, in that
		// order.
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));

		// A non-empty module nav bar colour overrides the global default.
		if(TextUtils.isEmpty(moduleData.getNavBarBackground())){
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else{
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// With MainTabActivity as the main activity, id -2 sends modules from the more list home,
		// and otherwise opens WeatherActivity only when weather is enabled and configured and the
		// WeatherView has loaded. Under any other main activity it goes home. Id -1 and unknown
		// ids do nothing.
		switch (mid) {
		case -2:
			if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
				if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
					((HomeEvent) getActivity()).toHome();
					return;
				}
				if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
					if (weather != null && weather.isLoaded()) {
						getActivity().startActivity(new Intent(getActivity(),WeatherActivity.class));
					}
				}
			}else{
				((HomeEvent) getActivity()).toHome();
			}
			break;
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		case -1:
		default:
			break;
		}
	}
	
	@Override
	public void back() {}

	@Override
	public void onLoadMore(DataListView xListLayout, final boolean isRefresh) {
		// The cast requires the list's adapter to be a ReadAdapter, as set in getContentView.
		ReadAdapter adapter = (ReadAdapter) xListLayout.getAdapter();
		if (!isRefresh) {
			adapter.getCount();
		}
		// The module's request URL also serves as the cache key for Util.find and Util.save.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "magazine","");

		// show cached data first when the list is still empty
		if (isRefresh && adapter.getCount() == 0) {
			// The cached JSON goes through the same parser as live data, so the grid shows stored
			// issues until the request returns.
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				ArrayList<ReadBean> readItems = null;
				try {
					readItems = JsonUtil.getReadBooklList(bean.getData(), fdb);
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.clearData();
				adapter.appendData(readItems);
			}
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				// Data rejected by isValidData still marks the view as loaded and shows the list,
				// without touching the adapter.
				if (ValidateHelper.isValidData(mActivity, t)) {
					try {
						if (isRefresh) {
							// Only refreshes write the cache, so the stored copy is the latest
							// refresh response.
							Util.save(fdb, DBListBean.class, t, url);
						}
						ArrayList<ReadBean> readItems = JsonUtil.getReadBooklList(t, fdb);
						// An empty result shows a toast only on load-more. The adapter is not
						// cleared, so a refresh that returns nothing keeps cached items on screen.
						if (readItems.size() == 0) {
							if (!isRefresh) {
								CustomToast.showToast(mContext, "没有更多数据");
							}
							listViewLayout.getListView().setPullLoadEnable(false);
						} else {
							// clearData does not notify the list, so clearing right before
							// appendData swaps cached items for fresh ones in a single redraw.
							if (isRefresh) {
								adapter.clearData();
							}
							adapter.appendData(readItems);
							// Refresh time is passed as epoch milliseconds in a string.
							listViewLayout.getListView().setRefreshTime(System.currentTimeMillis() + "");
							listViewLayout.getListView().setPullLoadEnable(false);
						}
					} catch (Exception e) {
					} finally {
						// Runs after parse exceptions too, which the empty catch swallows, so the
						// list is shown whatever the outcome.
						dataIsInView = true;
						listViewLayout.showData(true);
					}
				}else{
					dataIsInView = true;
					listViewLayout.showData(true);
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// The error is shown but dataIsInView stays false, so the next onStart loads
				// again.
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}
	
	/**
	 * items holds one ReadBean per issue, and each list row renders three consecutive items.
	 * getItem and getItemId return fixed placeholders.
	 */
	private class ReadAdapter extends DataListAdapter {

		AnimateFirstDisplayListener animatefdl = new AnimateFirstDisplayListener();
		private FrameLayout.LayoutParams params;
		private int width;
		
		public ReadAdapter() {}

		// three issues per row
		@Override
		public int getCount() {
			// Rows hold three issues each, so the count rounds up: 7 items give (7 + 2) / 3 =
			// 3 rows, 6 items give 2.
			return (items.size() + 2) / 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void appendData(ArrayList data) {
			items.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			items.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the three-slot layout and caches its views in a ViewHolder tag; a
			// recycled row reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.read_list_item, null);
				holder.mLayout01 = (FrameLayout)convertView.findViewById(R.id.item_layout01);
				holder.mLayout02 = (FrameLayout)convertView.findViewById(R.id.item_layout02);
				holder.mLayout03 = (FrameLayout)convertView.findViewById(R.id.item_layout03);
	
				holder.mImage01 = (ImageView) convertView.findViewById(R.id.item_img01);
				holder.mImage02 = (ImageView) convertView.findViewById(R.id.item_img02);
				holder.mImage03 = (ImageView) convertView.findViewById(R.id.item_img03);
				
				holder.mLabel01 = (ImageView)convertView.findViewById(R.id.item_label01);
				holder.mLabel02 = (ImageView)convertView.findViewById(R.id.item_label02);
				holder.mLabel03 = (ImageView)convertView.findViewById(R.id.item_label03);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			// Row p covers items 3p, 3p+1 and 3p+2; for example, row 2 shows items 6, 7 and 8.
			final int index01 = position * 3;
			final int index02 = position * 3 + 1;
			final int index03 = position * 3 + 2;
			
			// With an activity attached, each cover is a third of the screen width less 56dp,
			// using integer division. If the screen is 1080 px and dip2px returns 168 px, the
			// width is (1080 - 168) / 3 = 304 and the height 304 * 4 / 3 = 405.
			if(getActivity()==null){
				width = (Variable.WIDTH - 18) >> 0;
			}else{
				width = (Variable.WIDTH - Util.dip2px(getActivity(), 56.0F)) / 3 >> 0;
			}
			
			// Gives a 3:4 portrait cover. A new params object is built on each bind and shared by
			// all three images.
			params = new FrameLayout.LayoutParams(width, width * 4/3);

			holder.mImage01.setLayoutParams(params);
			holder.mImage02.setLayoutParams(params);
			holder.mImage03.setLayoutParams(params);
			
			// The partial last row is the one whose position equals items.size() / 3. With 7
			// items, rows 0 and 1 are full and row 2 (7 / 3 = 2) holds item 6 alone, so the
			// remainder-1 branch hides slots two and three.
			if(position == items.size() / 3) {
				if(items.size() % 3 == 0) {
					ReadBean bean01 = (ReadBean) items.get(index01);
					ReadBean bean02 = (ReadBean) items.get(index02);
					ReadBean bean03 = (ReadBean) items.get(index03);
					
					loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIndexPic(), width, width*4/3), holder.mImage01, options, animatefdl);
					loader.displayImage(Util.getImageUrlByWidthHeight(bean02.getIndexPic(), width, width*4/3), holder.mImage02, options, animatefdl);
					loader.displayImage(Util.getImageUrlByWidthHeight(bean03.getIndexPic(), width, width*4/3), holder.mImage03, options, animatefdl);

					if(isNewIssue(bean01.getDataId())){
						holder.mLabel01.setVisibility(View.VISIBLE);
					}else{
						holder.mLabel01.setVisibility(View.GONE);
					}
					if(isNewIssue(bean02.getDataId())){
						holder.mLabel02.setVisibility(View.VISIBLE);
					}else{
						holder.mLabel02.setVisibility(View.GONE);
					}
					if(isNewIssue(bean03.getDataId())){
						holder.mLabel03.setVisibility(View.VISIBLE);
					}else{
						holder.mLabel03.setVisibility(View.GONE);
					}
					
					holder.mLayout02.setVisibility(View.VISIBLE);
					holder.mLayout03.setVisibility(View.VISIBLE);
				}else if(items.size() % 3 == 2) {
					ReadBean bean01 = (ReadBean) items.get(index01);
					ReadBean bean02 = (ReadBean) items.get(index02);
					
					loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIndexPic(), width, width*4/3), holder.mImage01, options, animatefdl);
					loader.displayImage(Util.getImageUrlByWidthHeight(bean02.getIndexPic(), width, width*4/3), holder.mImage02, options, animatefdl);
					
					if(isNewIssue(bean01.getDataId())){
						holder.mLabel01.setVisibility(View.VISIBLE);
					}else{
						holder.mLabel01.setVisibility(View.GONE);
					}
					if(isNewIssue(bean02.getDataId())){
						holder.mLabel02.setVisibility(View.VISIBLE);
					}else{
						holder.mLabel02.setVisibility(View.GONE);
					}
					
					if(position == items.size()/3) {
						// INVISIBLE rather than GONE keeps the empty slot's space in the layout.
						holder.mLayout03.setVisibility(View.INVISIBLE);
					}else{
						holder.mLayout03.setVisibility(View.VISIBLE);
					}
				}else {
					ReadBean bean01 = (ReadBean) items.get(index01);
					loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIndexPic(), width, width*4/3), holder.mImage01, options, animatefdl);
					
					if(isNewIssue(bean01.getDataId())){
						holder.mLabel01.setVisibility(View.VISIBLE);
					}else{
						holder.mLabel01.setVisibility(View.GONE);
					}
					
					if(position == items.size() / 3) {
						holder.mLayout02.setVisibility(View.INVISIBLE);
						holder.mLayout03.setVisibility(View.INVISIBLE);
					}else{
						holder.mLayout02.setVisibility(View.VISIBLE);
						holder.mLayout03.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// On full rows all three slots are bound and made visible again, since a recycled
				// view may come from a partial last row.
				ReadBean bean01 = (ReadBean) items.get(index01);
				ReadBean bean02 = (ReadBean) items.get(index02);
				ReadBean bean03 = (ReadBean) items.get(index03);
				
				loader.displayImage(Util.getImageUrlByWidthHeight(bean01.getIndexPic(), width, width*4/3), holder.mImage01, options, animatefdl);
				loader.displayImage(Util.getImageUrlByWidthHeight(bean02.getIndexPic(), width, width*4/3), holder.mImage02, options, animatefdl);
				loader.displayImage(Util.getImageUrlByWidthHeight(bean03.getIndexPic(), width, width*4/3), holder.mImage03, options, animatefdl);
				
				if(isNewIssue(bean01.getDataId())){
					holder.mLabel01.setVisibility(View.VISIBLE);
				}else{
					holder.mLabel01.setVisibility(View.GONE);
				}
				if(isNewIssue(bean02.getDataId())){
					holder.mLabel02.setVisibility(View.VISIBLE);
				}else{
					holder.mLabel02.setVisibility(View.GONE);
				}
				if(isNewIssue(bean03.getDataId())){
					holder.mLabel03.setVisibility(View.VISIBLE);
				}else{
					holder.mLabel03.setVisibility(View.GONE);
				}
				
				holder.mLayout02.setVisibility(View.VISIBLE);
				holder.mLayout03.setVisibility(View.VISIBLE);
			}
	
			// Each listener captures the item indices of the current bind, so a recycled row opens
			// the issue it now shows. It starts ReadMagazineActivity with "id" and "name" extras
			// and then clears the new flag. The badge on screen changes only when the row is bound
			// again, because updateLabel does not notify the adapter.
			holder.mLayout01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = ((ReadBean) items.get(index01)).getDataId();
					String name = ((ReadBean) items.get(index01)).getName();

					Intent intent = new Intent(getActivity(),ReadMagazineActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					getActivity().startActivity(intent);
					updateLabel(id);
				}
			});
	
			holder.mLayout02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = ((ReadBean) items.get(index02)).getDataId();
					String name = ((ReadBean) items.get(index02)).getName();

					Intent intent = new Intent(getActivity(),ReadMagazineActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					getActivity().startActivity(intent);
					updateLabel(id);
				}
			});
	
			holder.mLayout03.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = ((ReadBean) items.get(index03)).getDataId();
					String name = ((ReadBean) items.get(index03)).getName();
					
					Intent intent = new Intent(getActivity(),ReadMagazineActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					getActivity().startActivity(intent);
					updateLabel(id);
				}
			});
			
			return convertView;
		}
		
		/**
		 * Looks up the first stored ReadBean with this dataId, doubling single quotes so the id
		 * stays inside the SQL literal. Only an isNew of "1" counts as new; no matching row or any
		 * other exception gives false.
		 */
		private boolean isNewIssue(String id){
			boolean z = false;
			try {
				ReadBean bean = fdb.findAllByWhere(ReadBean.class, "dataId='"+ String.valueOf(id).replace("'", "''") +"'").get(0);
				String isNew = bean.getIsNew();
				z = "1".equals(isNew) ? true : false;
			} catch (Exception e) {}

			return z;
		}
		
		/**
		 * Sets isNew to "0" on every stored row whose dataId matches, using the same quote
		 * doubling as isNewIssue.
		 */
		private void updateLabel(String id){
			ReadBean rb = new ReadBean();
			rb.setIsNew("0");
			fdb.update(rb, "dataId='"+ String.valueOf(id).replace("'", "''") +"'");
		}
	}
	
	/**
	 * Holds three slots per row, each with a clickable container, a cover image and a "new" badge.
	 */
	static class ViewHolder {
		FrameLayout mLayout01;
		FrameLayout mLayout02;
		FrameLayout mLayout03;
		
		ImageView mImage01;
		ImageView mImage02;
		ImageView mImage03;
		
		ImageView mLabel01;
		ImageView mLabel02;
		ImageView mLabel03;
	}
	
}
