/*
 * Shows the list of phone-number entries for the sort id passed in the launch intent, and opens
 * MobileDetailActivity when a row is tapped. onCreate reads the intent extras, then loadDataFromDB
 * draws any cached response before loadDataFromNet fetches a fresh copy, saves it, and redraws
 * through setData2View. Pull-to-refresh repeats the network fetch. Load-more asks for the next
 * page, using the current row count as the offset, and appends it to the adapter. Whether adapter
 * is null decides if the failure layout may appear, so a list already on screen is never replaced
 * by the error view.
 */
package com.zenbefen.android.main.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.MobileBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.home.MobileFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 号码列表
 */

public class MobileListActivity extends BaseSimpleActivity implements IXListViewListener {
	
	private XListView mListView;

	private MobileListAadpter adapter;

	private DisplayImageOptions options;

	/**
	 * title and imgUrl are reused by the adapter: title is passed on to the detail screen, and
	 * imgUrl is the fallback icon for rows that have no picture of their own.
	 */
	private String id, title, imgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = ImageOption.def_50;
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		setContentView(R.layout.mobile_list);
		title = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(title)) {
			actionBar.setTitle(title);
		} else {
			actionBar.setTitle("号码通");
		}
		id = getIntent().getStringExtra("id");
		imgUrl = getIntent().getStringExtra("imgUrl");
		initView();
		loadDataFromDB();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.listView);
		mListView.init(0, 0);
		mListView.setXListViewListener(this);
		// The request layout starts visible and is hidden by either network callback; tapping the
		// failure layout shows it again and retries the fetch.
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromNet();
			}
		});
	}

	
	private void loadDataFromDB() {
		// The URL is also the lookup key for Util.find, and loadDataFromNet builds the same
		// string, so a saved response can be found on the next launch.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + MobileFragment.module_id, "phone_know", "")
				+ "&sort_id=" + id;
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		// The cache is used only when both the data and its save time are non-empty, because
		// setData2View also shows that time as the refresh time.
		if (bean != null && !TextUtils.isEmpty(bean.getData()) && !TextUtils.isEmpty(bean.getSave_time())) {
			setData2View(bean.getData(), bean.getSave_time());
		}
		// The network fetch runs whether or not the cache hit, so cached rows are shown first and
		// then replaced.
		loadDataFromNet();
	}

	private void loadDataFromNet() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + MobileFragment.module_id, "phone_know", "")
				+ "&sort_id=" + id;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (isValidData(mContext, t, "暂无数据")) {
					Util.save(fdb, DBDetailBean.class, t, url);
					// A fresh response is stamped with the current time in milliseconds, as a
					// string, for the refresh header.
					setData2View(t, System.currentTimeMillis() + "");
				} else {
					// When valid data is already shown, an empty or error response leaves that
					// list on screen; isValidData has already shown a toast.
					if (adapter == null) {
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mListView.stopRefresh();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				}
				mRequestLayout.setVisibility(View.GONE);
				if (adapter == null) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	/**
	 * Returns true only when context is non-null, t is non-empty and not "[]", "\"\"" or "null",
	 * and t carries no ErrorText or ErrorCode field. Each rejected case shows a toast.
	 */
	public static boolean isValidData(Context context, String t, String msg) {
		boolean is_success = false;
		if (null != context) {
			if (TextUtils.isEmpty(t) || t.equals("[]") || t.equals("\"\"") || t.equalsIgnoreCase("null")) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			} else {
				is_success = true;
				try {
					// Any parsable response carrying an error field counts as a failure
					if (t.contains("ErrorText") || t.contains("ErrorCode")) {
						JSONObject obj = new JSONObject(t);
						if (null != obj) {
							String errorText = JsonUtil.parseJsonBykey(obj, "ErrorText");
							String errorCode = JsonUtil.parseJsonBykey(obj, "ErrorCode");
							// Error text wins over error code; a literal "null" counts as absent.
							// For example, {"ErrorCode":"NO_ACCESS_TOKEN"} with no usable
							// ErrorText ends as the re-login toast.
							if (!TextUtils.isEmpty(errorText) && !TextUtils.equals(errorText, "null")) {
								msg = errorText;
							} else if (!TextUtils.isEmpty(errorCode) && !TextUtils.equals(errorCode, "null")) {
								msg = errorCode;
							}
						}
						if (msg.equalsIgnoreCase("NO_ACCESS_TOKEN")) {
							msg = "请重新登录";
						}
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						is_success = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return is_success;
	}

	private void loadMoreData() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + MobileFragment.module_id, "phone_know", "");
		// The offset is the number of rows already loaded, so after one page of 10 the next
		// request asks for offset=10. setData2View is the only place here that enables pull-load,
		// and it creates the adapter first.
		url += "&sort_id=" + id + "&" + "offset=" + adapter.getCount();

		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				mListView.stopLoadMore();
				if (isValidData(mContext, t, "没有更多数据了")) {
					ArrayList<MobileBean> more_list = JsonUtil.getMobileList(t);
					// An empty page returns without disabling pull-load, so the footer can still
					// be pulled again.
					if (more_list == null || more_list.size() == 0) {
						return;
					}
					adapter.addMore(more_list);
					// A short page means the server has nothing more: 7 new items turn load-more
					// off, while 10 leave it on.
					if (more_list.size() < 10) {
						mListView.setPullLoadEnable(false);
					}
				} else {
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mListView.stopLoadMore();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				}
			}
		});
	}
	
	/**
	 * The first valid list creates and attaches the adapter; later lists replace its contents. A
	 * null parse result leaves the view and the load-more state unchanged.
	 */
	private void setData2View(String t,String saveTime){
		mListView.setRefreshTime(saveTime);
		ArrayList<MobileBean> list=JsonUtil.getMobileList(t);
		if(list!=null){
			if(adapter==null){
				adapter=new MobileListAadpter(list);
				mListView.setAdapter(adapter);
			}else{
				adapter.setList(list);
			}
			// Ten is treated as a full page: 10 or more rows enable load-more, fewer disable it.
			if(list.size()<10){
				mListView.setPullLoadEnable(false);
			}else{
				mListView.setPullLoadEnable(true);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		loadDataFromNet();
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}
	
	@Override
	public void onMenuClick(int v, View menuView) {
		// The back drawable set in onCreate is the only menu action, so any menu click closes the
		// screen.
		finish();
	}

	class MobileListAadpter extends BaseAdapter {
		
		private ArrayList<MobileBean> list;
		
		public MobileListAadpter(ArrayList<MobileBean> list){
			this.list=list;
		}

		public void setList(ArrayList<MobileBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public void addMore(ArrayList<MobileBean> more_list) {
			list.addAll(more_list);
			notifyDataSetChanged();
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
			// Each bean id must be a numeric string, or Long.parseLong throws.
			return Long.parseLong(list.get(position).getId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mobile_list_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.mobile_item_img);
				holder.mobile = (TextView) convertView.findViewById(R.id.mobile_item_mobile);
				holder.name = (TextView) convertView.findViewById(R.id.mobile_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MobileBean bean = list.get(position);
			holder.mobile.setText(bean.getMobile());
			holder.name.setText(bean.getTitle());
			// Every row's icon shares this one params instance, a square of 40 times
			// Variable.DESITY pixels, so 80 px when DESITY is 2.0.
			holder.icon.setLayoutParams(params);

			// Rows without their own picture fall back to the category imgUrl from the intent,
			// requested at the same 40-unit size.
			if (!TextUtils.isEmpty(bean.getIndexPic())) {
				loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIndexPic(), (int)(40 * Variable.DESITY), (int)(40 * Variable.DESITY)), holder.icon,
						options);
			} else {
				loader.displayImage(Util.getImageUrlByWidthHeight(imgUrl, (int)(40 * Variable.DESITY), (int)(40 * Variable.DESITY)), holder.icon,
						options);
			}
			// A new listener is set each time the row is bound, so a recycled view opens the bean
			// it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MobileDetailActivity.class);
					intent.putExtra("id", bean.getId());
					intent.putExtra("name", title);
					// The detail screen gets the same picture choice as the list row: the row's
					// own picture, or the category imgUrl.
					intent.putExtra("indexUrl", TextUtils.isEmpty(bean.getIndexPic()) ? imgUrl : bean.getIndexPic());
					startActivity(intent);

				}
			});
			return convertView;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(40 * Variable.DESITY), (int)(40 * Variable.DESITY));

		class ViewHolder {
			ImageView icon;
			TextView mobile;
			TextView name;
		}

	}

}
