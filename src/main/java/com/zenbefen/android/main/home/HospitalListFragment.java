/*
 * Shows a paged list of hospitals for one module and opens a department-selection screen for the
 * tapped hospital. getContentView builds the list, wires the listeners and calls
 * getHospitalDataFromDB. That method shows any cached first page and then always requests a fresh
 * one through getHospitalData. Pull-to-refresh reloads that first page, while pulling up calls
 * getMoreHospitalData, which appends the next page to the current MyAdapter. The cache lookup and
 * the saved response use the same first-page URL, ending in "&count=10", as their key. moduleData
 * is read throughout and is set from the "module" argument in onCreateView.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HospitalBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.detail.hospital.HospitalDepartmentSelectActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.HospitalJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import java.util.List;

public class HospitalListFragment extends BaseSimpleFragment implements ModuleBackEvent {
	/**
	 * Static, so it holds the module of the most recently created instance; every URL, title and
	 * module-id check in this class reads it.
	 */
	public static ModuleData moduleData;
	private LayoutInflater inflater;
	private XListView mListView;
	private boolean isCanScrollToRight = true;
	/**
	 * Menu id passed to actionBar.addMenu and matched again in onMenuClick, which forwards the tap
	 * to the activity's rightClick.
	 */
	private final int MENU_INFO = 1;
	@Override
	protected View getContentView(LayoutInflater inflater) {
		this.inflater  = inflater;
		mContentView = inflater.inflate(R.layout.hospital_list_layout, null);
		mListView = (XListView) mContentView.findViewById(R.id.list_view);
		mListView.init(0, 0);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
		initBaseViews();
		setListeners();
		// Runs after the list and the listeners are set up, so cached data applied synchronously
		// here lands in a ready list.
		getHospitalDataFromDB();
		return mContentView;
	}

	WeatherView weather;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before super.onCreateView, because getContentView and initActionBar both
		// dereference moduleData.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Picks the left action view and the right menu from the configured template name. "drawer"
	 * gets a module icon plus an info or settings menu. "magazine", "aihangzhou" and "wifisz" get
	 * only a back button. "tabbed" gets a back button for more-modules; otherwise it gets the menu
	 * plus either a back button (app module) or a logo image. Other template names get neither an
	 * action view nor a menu, but the title and colours below are set for every template.
	 */
	@Override
	protected void initActionBar() {
		if ("drawer".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			if(ConfigureUtils.isHasUserCenter()){
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
			}else{
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
			}
		} else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
		} else if("tabbed".equals(ConfigureUtils.temp_name)) {
			if(ConfigureUtils.isMoreModule(moduleData.getModule_id())){
				actionBar.setActionView(R.drawable.back_selector);
			}else{
				if(ConfigureUtils.isHasUserCenter()){
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
				}else{
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
				}
				if(ConfigureUtils.isAppModule(moduleData.getModule_id())){
					actionBar.setActionView(R.drawable.back_selector);
				}else{
					ImageView img = new ImageView(mActivity);
					// Width is 35 dp scaled by navigate_magin_percent; -1 is MATCH_PARENT, so the
					// logo fills the bar height less 5 dp of padding at the top and bottom.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent,-1));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		}else if("wifisz".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		}
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		// An empty module nav-bar colour falls back to the global navBarBackground; otherwise the
		// module's colour string is parsed.
		if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else {
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// When mid is -2 in a MainTabActivity host, a regular tab module opens WeatherActivity
		// only if weather is enabled and loaded. More-modules, app modules and other hosts return
		// home instead.
		switch (mid) {
		case -2:
			if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {// 如果是底部导航可以跳至天气界面
				if(!ConfigureUtils.isMoreModule(moduleData.getModule_id()) && !ConfigureUtils.isAppModule(moduleData.getModule_id())){
					/**
					 * 天气item只有有网且有天气信息的情况下点击才响应 */
					if(ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded())
						getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
				}else{
					((HomeEvent) getActivity()).toHome();
				}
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

	// 滑动触左边发事件
	@Override
	public void back() {
		// The drawer and magazine templates go home on a swipe, and tabbed goes home only for a
		// more-module; every other template ignores the gesture.
		if (isCanScrollToRight) {
			if ("drawer".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("magazine".equals(ConfigureUtils.temp_name)) {
				((HomeEvent) getActivity()).toHome();
			} else if ("tabbed".equals(ConfigureUtils.temp_name)) {
				if(ConfigureUtils.isMoreModule(moduleData.getModule_id()))
					((HomeEvent) getActivity()).toHome();
			}
		}
	}

	private void setListeners() {
		// Pull-down re-requests the first page; pull-up fetches the page after the items already
		// held.
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				getHospitalData();
			}

			@Override
			public void onLoadMore() {
				getMoreHospitalData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(adapter != null){
					// The adapter's first item sits at list position 2, so positions 0 and 1 are
					// ignored; for example, a tap at position 5 opens adapter item 3.
					int i = position - 2;
					if(i >= 0){
						HospitalBean bean = (HospitalBean) adapter.getItem(i);
						Intent intent =  new Intent(mContext,HospitalDepartmentSelectActivity.class);
						// Only the hospital id travels in the intent, under the extra key "id".
						intent.putExtra("id", bean.getId());
						mContext.startActivity(intent);
					}

				}
			}
		});
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry path: swaps the failure view for the loading view and requests the first
				// page again.
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getHospitalData();
			}
		});
	}

	private void getHospitalDataFromDB() {
		// Builds the same URL as getHospitalData, so any cached row found here is the one that
		// method saves.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "hospital_list", moduleData.getModule_id());
		url = url + "&count=10";
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			mRequestLayout.setVisibility(View.GONE);
			// Cached data shows immediately, with its stored save time as the refresh label.
			setHospitalData(bean.getData(), bean.getSave_time());
		}
		// Runs whether or not the cache hit, so cached data is always followed by a network
		// refresh.
		getHospitalData();
	}

	private void getHospitalData() {
		final String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "hospital_list", moduleData.getModule_id())
				+ "&count=10";

		Log.d("wuxi","url = "+url);

		// Volley delivers both callbacks on the main thread, so they can touch views directly.
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				// Only responses passing Util.isValidData are cached and shown; an invalid one
				// just ends the refresh and leaves the current list as it is.
				if (Util.isValidData(response)) {
					Util.save(fdb, DBListBean.class, response, url);
					// The refresh label becomes the current time in milliseconds, as a string.
					setHospitalData(response, System.currentTimeMillis() + "");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				// The toast appears only when Util.isConnected returns true; otherwise the failure
				// ends silently.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
		mRequestQueue.add(sRequest);
	}

	private void getMoreHospitalData() {
		// Does nothing until a first page has created the adapter.
		if(adapter != null){
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "hospital_list", moduleData.getModule_id());
			// The offset is the number of items already held; for example, after one full page of
			// 10 the request asks for count=10&offset=10.
			url = url + "&count=10&offset=" + adapter.getCount();
			StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					mListView.stopLoadMore();
					if (Util.isValidData(response)) {
						List<HospitalBean> more = HospitalJsonParse.getHospitalList(response);
						if(more != null && more.size() > 0){
							adapter.appendItem(more);
							// A full page of 10 keeps load-more on; 9 or fewer items, or an empty
							// page, turn it off.
							mListView.setPullLoadEnable(more.size() > 9);
						}else{
							mListView.setPullLoadEnable(false);
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mListView.stopLoadMore();
					// A failed page turns load-more off, so only a refresh can re-enable paging.
					mListView.setPullLoadEnable(false);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
			mRequestQueue.add(sRequest);
		}
	}
	/**
	 * Created anew by each setHospitalData call, so a refresh replaces the list instead of
	 * appending to it.
	 */
	private MyAdapter adapter;
	private void setHospitalData(String data, String time) {
		mListView.setRefreshTime(time);
		List<HospitalBean> hospital_list = HospitalJsonParse.getHospitalList(data);
		if (hospital_list != null && hospital_list.size() > 0) {
			mLoadingFailureLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			adapter = new MyAdapter(hospital_list);
			mListView.setAdapter(adapter);
			// Same page-size rule as paging: 10 items enable load-more.
			mListView.setPullLoadEnable(hospital_list.size() > 9);
		} else {
			// A null or empty parse shows the failure layout, which is also the tap-to-retry
			// target.
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Holds the list it was given and grows it in place through appendItem; the click listener
	 * reads items back by the shifted adapter index.
	 */
	private class MyAdapter  extends BaseAdapter{
		private List<HospitalBean> list;
		public MyAdapter(List<HospitalBean> list){
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; item lookup goes through getItem.
			return 0;
		}

		public void appendItem(List<HospitalBean> more){
			// Mutates the list passed to the constructor, then notifyDataSetChanged redraws the
			// rows.
			list.addAll(more);
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when none is recycled; the holder kept in the tag avoids
			// repeated findViewById calls, and the placeholder and error images are set once per
			// row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.hospital_select_list_item, null);
				holder.img = (NetworkImageView) convertView.findViewById(R.id.item_img);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
				holder.img.setDefaultImageResId(R.drawable.default_logo_50);
				holder.img.setErrorImageResId(R.drawable.default_logo_50);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HospitalBean bean = list.get(position);
			// Every bind sets the image, title and brief, so a recycled row carries nothing over
			// from its previous position.
			holder.img.setImageUrl(bean.getIndex_pic(), mImageLoader);
			holder.title.setText(bean.getName());
			// The brief line joins level and address as "Level | Address".
			holder.brief.setText(bean.getLevel() + " | " + bean.getAddress());

			return convertView;
		}
	}
	static class ViewHolder {
		NetworkImageView img;
		TextView title;
		TextView brief;
	}
}
