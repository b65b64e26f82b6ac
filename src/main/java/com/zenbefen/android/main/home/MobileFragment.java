/*
 * Shows a module's categories as a list with two categories to a row, loading the data as JSON
 * from the module's URL. onCreateView reads the ModuleData argument first, and getContentView then
 * builds the list, the slide header with its arrow buttons, and the MobileAdapter, with this
 * fragment as the list's load callback. onLoadMore shows any copy cached in the local database
 * under the request URL at once, then always fetches from the network and may replace that copy.
 * The arrow buttons post messages 0 and 1 to the handler, which moves the slide pager. The retry
 * layout calls onLoadMore again as a refresh.
 */
package com.zenbefen.android.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zenbefen.android.main.bean.MobileBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.detail.MobileActivity;
import com.zenbefen.android.main.detail.MobileListActivity;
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
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.DataListView;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class MobileFragment extends BaseSimpleFragment implements DataLoadListener,ModuleBackEvent{
	
	private ListViewLayout listViewLayout;
	/**
	 * Static, so it is shared by every instance; getContentView overwrites it with the module's
	 * sign, and the fragment that built its view last wins.
	 */
	public static String module_id = "number";
	private ModuleData moduleData;
	/**
	 * When non-empty, onLoadMore appends it to the request URL as an id parameter.
	 */
	private String id;
	private SlideImageView slideImageView;
	private ImageView leftBtn;
	private ImageView rightBtn;
	/**
	 * The handler reads its size to stop paging forward.
	 */
	private ArrayList<MobileBean> header_items;
	
	
	@Override
	protected boolean isBelowActionBar() {
		return false;
	}
	
	@Override
	protected View getContentView(LayoutInflater inflater) {
		RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.main_layout,null);
		mContentView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		mContentView.findViewById(R.id.space).setVisibility(View.GONE);
		
		// Needs moduleData, which onCreateView sets before the content view is built.
		module_id = moduleData.getSign();
		
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		listViewLayout = new ListViewLayout(mContext,null,Util.toDip(45),Util.toDip(50));
		
		slideImageView = new SlideImageView(mContext, null, moduleData.getShouldShowSlideTitle());
		// The slide header is full width and half as tall, so 1080 pixels wide gives 540 high.
		slideImageView.setSize(Variable.WIDTH, Variable.WIDTH/2);
		slideImageView.setLayoutId(R.layout.vod_header);
		leftBtn = (ImageView) slideImageView.findView(R.id.vod_header_left_btn);
		rightBtn = (ImageView) slideImageView.findView(R.id.vod_header_right_btn);
		listViewLayout.setListLoadCall(this);
		listViewLayout.setAdapter(new MobileAdapter(mContext));
		listViewLayout.setEmptyText("无相关数据");
		// Pull-to-load-more is off, so new data comes from the first load, refresh or the retry
		// layout.
		listViewLayout.getListView().setPullLoadEnable(false);
		
		mContentView.addView(listViewLayout,0);
		// Runs after leftBtn, rightBtn and the failure layout are looked up, since it sets
		// listeners on all three.
		setListener();
		
		listViewLayout.firstLoad();
		return mContentView;
	}
	
	public void back() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Read before super.onCreateView, because getContentView and initActionBar both use
		// moduleData.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private final int MENU_INFO = 1;

	@SuppressWarnings("deprecation")
	@Override
	protected void initActionBar() {
		// The global template name decides the left action view and the right menu icon; the
		// user-center check picks the info icon or the settings icon.
		if("drawer".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if(ConfigureUtils.isHasUserCenter()){
				actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_info_selector);
			}else{
				actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_settingselector);
	        }
		}else if("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);	
		}else if("tabbed".equals(ConfigureUtils.temp_name)){
			// In the tabbed template, a "more" module gets only a back button; otherwise the right
			// menu is added, and app modules get a back button while others get the logo image,
			// scaled by navigate_magin_percent.
			if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
				actionBar.setActionView(R.drawable.back_selector);	
			}else{
				if(ConfigureUtils.isHasUserCenter()){
					actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_info_selector);
				}else{
					actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_settingselector);
		        }
				if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
					actionBar.setActionView(R.drawable.back_selector);
				}else{
					ImageView img = new ImageView(mActivity);
					img.setLayoutParams(new RelativeLayout.LayoutParams((int)(Util.toDip(35) * ConfigureUtils.navigate_magin_percent) , RelativeLayout.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		}else if("wifisz".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);	
		}
		
		// A value of "1" shows the logo image as the title, except for app modules, which get a
		// text title like the else branch: the nav bar title, or the name when that is empty.
		if(moduleData.getShouldShowNavLogo().equals("1")){
			if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
				actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(),moduleData.getName()));
			}else{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(Util.toDip(40) * ConfigureUtils.navigate_magin_percent),Util.toDip(40));
				ImageView img = new ImageView(mContext);
				img.setLayoutParams(params);
				img.setImageResource(R.drawable.daohanglogo);
				actionBar.setTitleView(img);
			}
		}else{
			
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(),moduleData.getName()));
		}
		// An empty per-module background falls back to the global nav bar color.
		if(TextUtils.isEmpty(moduleData.getNavBarBackground())){
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);	
		}else{
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));	
		}
		
		
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}
	WeatherView weather;
	public void onMenuClick(int mid, View v) {
		// MENU_INFO passes to the host activity's right click.
		switch (mid) {
		case MENU_INFO:
			((HomeEvent)getActivity()).rightClick();
			break;
		// With MainTabActivity as main activity, "more" and app modules go home; other modules
		// open the weather screen only if weather is enabled, present and loaded, and do nothing
		// otherwise. With any other main activity the action always goes home.
		case -2:{
			if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
				if(ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id())){
					((HomeEvent)getActivity()).toHome();
				}else if(ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded()){
					getActivity().startActivity(new Intent(getActivity(),WeatherActivity.class));
				}
			}
			else{
				((HomeEvent)getActivity()).toHome();
			}
			
			break;
		}
		default:
			break;
		}
	}
    
	
	protected void setListener(){
		// Retry shows the loading layout, hides the failure layout and reloads as a refresh.
		mLoadingFailureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);				
				mLoadingFailureLayout.setVisibility(View.GONE);
				onLoadMore(listViewLayout, true);
			}
		});		
		
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
			}
		});
		
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1);
			}
		});
	}	
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 moves the pager back one page and does nothing on page 0; message 1 moves
			// forward while the current position is below the header item count.
			if (msg.what == 0) {
				if(slideImageView.getCurrentPos() > 0){
					slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() - 1);
				}
			}else if (msg.what == 1) {
				if(slideImageView.getCurrentPos() < header_items.size()){
					slideImageView.getPager().setCurrentItem(slideImageView.getCurrentPos() + 1);
				}
			}

			super.handleMessage(msg);
		}
	};
	
	/** Two categories to a row; MobileActivity shows the sub-categories with it too. */
	public static class MobileAdapter extends DataListAdapter{
		private final Context mContext;
		private final ImageLoader loader = ImageLoader.getInstance();
		private ArrayList<MobileBean> list = new ArrayList<>();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * Icons are 28 dp square, scaled by the screen density.
		 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(28 * Variable.DESITY), (int)(28 * Variable.DESITY));

		public MobileAdapter(Context context) {
			mContext = context;
		}

		@Override
		public void appendData(ArrayList mlist) {
			list.addAll(mlist);
			notifyDataSetChanged();
		}

		@Override
		public void clearData() {
			// Does not notify the list; the callers in this file call appendData next, which does.
			list.clear();
		}

		@Override
		public int getCount() {
			// Row count is half the category count, rounded up, so 5 categories make 3 rows.
			return (list.size() % 2) == 0 ? (list.size()/2) : (list.size()/2) + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Throws NumberFormatException when the bean id is not numeric.
			return Long.parseLong(list.get(position).getId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are reused through the ViewHolder tag, so every field is set again below for
			// the new position.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mobile_item, null);
				holder.icon1 = (ImageView) convertView.findViewById(R.id.mobile_item_icon_1);
				holder.name1 = (TextView) convertView.findViewById(R.id.mobile_item_name_1);
				holder.icon2 = (ImageView) convertView.findViewById(R.id.mobile_item_icon_2);
				holder.name2 = (TextView) convertView.findViewById(R.id.mobile_item_name_2);
				holder.layout1 = (LinearLayout) convertView.findViewById(R.id.mobile_item_layout_1);
				holder.layout2 = (LinearLayout) convertView.findViewById(R.id.mobile_item_layout_2);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Example with 5 categories: row 2 shows index 4, and index 5 is not below 5, so the
			// right cell is hidden.
			final MobileBean bean1 = list.get(position * 2);
			if(position * 2 + 1 < list.size()){
				// Set to VISIBLE again because a reused row may have been hidden before.
				holder.layout2.setVisibility(View.VISIBLE);
				final MobileBean bean2 = list.get(position * 2 + 1);
				holder.name2.setText(bean2.getName());
				holder.icon2.setLayoutParams(params);
				loader.displayImage(Util.getImageUrlByWidthHeight(bean2.getIcon(),(int) (28 * Variable.DESITY),(int) (28 * Variable.DESITY)), holder.icon2, ImageOption.def_50,animateFirstListener);
				holder.layout2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						// An is_last of "0" opens MobileActivity; any other value, null included,
						// opens MobileListActivity. Both get the id, name and icon URL as extras.
						if("0".equals(bean2.getIs_last())){
							intent = new Intent(mContext,MobileActivity.class);
						}else{
							intent = new Intent(mContext,MobileListActivity.class);
						}
						intent.putExtra("id",bean2.getId());
						intent.putExtra("name", bean2.getName());
						intent.putExtra("imgUrl", bean2.getIcon());
						mContext.startActivity(intent);
					}
				});
			}else{
				// INVISIBLE rather than GONE keeps the empty cell's space, so the left cell keeps
				// its width.
				holder.layout2.setVisibility(View.INVISIBLE);
			}
			holder.icon1.setLayoutParams(params);
			loader.displayImage(Util.getImageUrlByWidthHeight(bean1.getIcon(),(int) (28 * Variable.DESITY),(int) (28 * Variable.DESITY)), holder.icon1, ImageOption.def_50,animateFirstListener);
			holder.name1.setText(bean1.getName());
			holder.layout1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					if("0".equals(bean1.getIs_last())){
						intent = new Intent(mContext,MobileActivity.class);
					}else{
						intent = new Intent(mContext,MobileListActivity.class);
					}
					intent.putExtra("id",bean1.getId());
					intent.putExtra("name", bean1.getName());
					intent.putExtra("imgUrl", bean1.getIcon());
					mContext.startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon1;
			TextView name1;
			ImageView icon2;
			TextView name2;
			LinearLayout layout1;
			LinearLayout layout2;
		}
		
		
	}


	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		// The request URL also serves as the database cache key, in both Util.find and Util.save.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "phone_know_sort", moduleData.getModule_id());
		if(!TextUtils.isEmpty(id)){
			url += "&id="+id;
		}
		final DataListAdapter adapter = xListLayout.getAdapter();
		// A cached copy is shown at once and replaces the adapter contents; a parse failure is
		// ignored, and the loading and failure layouts are hidden either way.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if(bean != null){
			try {
				listViewLayout.setRefreshTime(bean.getSave_time());
				ArrayList<MobileBean> newItems = JsonUtil.getMobileList(bean.getData());
				adapter.clearData();
				adapter.appendData(newItems);
			} catch (Exception e) {
			}finally{
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
		
		// The network request runs even when cached data was shown.
		fh.get(url,new AjaxCallBack<String>() {
			public void onSuccess(String t,String strUrl) {
				try {
					// On invalid data it returns early, but the finally block still hides the
					// layouts and calls showData.
					if(!ValidateHelper.isValidData(mActivity, t)){
						return;
					}
					if(isRefresh){
						// Only refresh responses are written to the cache, under the response URL.
						Util.save(fdb, DBListBean.class, t, strUrl);
					}
					listViewLayout.setRefreshTime(System.currentTimeMillis()+"");
					ArrayList<MobileBean> newItems = JsonUtil.getMobileList(t);
					// An empty result shows a toast only when loading more; on refresh it leaves
					// the current items, cached ones included, in place.
					if(newItems.size() == 0){
						if(!isRefresh){
							CustomToast.showToast(mContext, "没有更多数据");
						}
					}else{
						if(isRefresh){
							// A refresh replaces the items shown from the cache instead of adding
							// to them.
							adapter.clearData();
						}
						adapter.appendData(newItems);
					}
				} catch (Exception e) {
				}finally{
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					listViewLayout.showData(true);
				}
			};
			// Shows the error and the retry layout, and leaves any cached items in the adapter.
			public void onFailure(Throwable t, String strMsg,String strUrl) {
				ValidateHelper.showFailureError(mActivity, strMsg);
		    	mRequestLayout.setVisibility(View.GONE);
		    	mLoadingFailureLayout.setVisibility(View.VISIBLE);
			};
		});
		
	}

}
