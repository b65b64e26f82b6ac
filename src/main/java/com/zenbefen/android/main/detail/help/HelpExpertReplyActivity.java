/*
 * Shows a paged list of replies written by one account, fetched from the seek-help module API and
 * cached locally. onCreate builds the views and calls getData, which asks for the first ten
 * replies. If that request fails, getData shows the copy cached under the same URL, or a
 * tap-to-retry layout when there is none. Pull-to-refresh reruns getData, and pull-up runs
 * getMoreData, which appends a page starting at the adapter's current count. Tapping a row opens
 * HelpDetailActivity with that row's id.
 */
package com.zenbefen.android.main.detail.help;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HelpListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpExpertReplyActivity extends BaseSimpleActivity {

	/**
	 * Avatar settings shared by every row: the stock avatar drawable is shown while loading, for
	 * an empty URI and on failure.
	 */
	private DisplayImageOptions options;
	private XListView mListView;
	private LinearLayout mRequestLayout;
	private LinearLayout mLoadingFailureLayout;
	/**
	 * Account whose replies are listed. It is read from the intent extra "id" before the first
	 * request, because every request URL is built from it.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio libraries are not ready, setup stops here, so no views, listeners or
		// requests are created.
		if (!LibsChecker.checkVitamioLibs(this)) {
			return;
		}

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.info_user_avatar)
				.showImageForEmptyUri(R.drawable.info_user_avatar)
				.showImageOnFail(R.drawable.info_user_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

		View convertView = getLayoutInflater().inflate(R.layout.help_expert,
				null);
		setContentView(convertView);
		convertView.setBackgroundColor(ConfigureUtils.globalBackground);
		// getViews must run before setListeners, which attaches listeners to the views that
		// getViews looks up.
		getViews();
		setListeners();
		actionBar.setTitle("他的回答");
		id = getIntent().getStringExtra("id");
		getData();
	}

	private void getViews() {
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.init(Util.toDip(45), Util.toDip(0));

		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
	}

	private void setListeners() {
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HelpExpertReplyActivity.this,
						HelpDetailActivity.class);
				// This id comes from Adapter.getItemId, so it is the reply's numeric id turned
				// back into text.
				intent.putExtra("id", String.valueOf(id));
				startActivity(intent);
			}
		});

		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the failure layout for the loading layout before retrying; getData's
				// callbacks hide the loading layout again.
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getData();
			}
		});
	}

	private void getData() {
		// Only warns: the request is still sent, and its failure path can then show the cached
		// copy.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		// First page: ten items, no offset. The full URL also serves as the cache key for
		// Util.save and Util.find.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp",
				"seekhelp_account_show_reply", "")+"&count=10&account_id="+id;
		Log.d("wuxi", "url = "+url);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (Util.isValidData(t)) {
					Util.save(fdb, DBListBean.class, t, url);
					// Fresh data shows the current time in milliseconds as its refresh time,
					// whereas cached data shows the time it was saved.
					setData(t, String.valueOf(System.currentTimeMillis()));
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// fall back to the cached response for this url
				DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (bean == null) {
					// With nothing cached, the retry layout appears, and clicking it calls getData
					// again.
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				} else {
					setData(bean.getData(), bean.getSave_time());
				}
			}
		});

	}

	private void getMoreData() {
		// Without an adapter, no first page has produced items, so there is no offset to page
		// from.
		if (adapter != null){
			if (!Util.isConnected()) {
				showToast(R.string.no_connection);
			}
			// The offset is the number of rows already shown. For example, after a full first page
			// it is 10, so this request asks for items from 10 onward.
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_account_show_reply", "")+"&count=10&account_id="+id+"&offset="+adapter.getCount();
			Log.d("wuxi", "url = "+url);
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t, String url) {
					mListView.stopLoadMore();
					List<HelpListBean> items = parseData(t);
					// Invalid data, an empty page or a page under five items turns pull-up loading
					// off; five or more items leaves it on.
					if (!Util.isValidData(t)) {
						mListView.setPullLoadEnable(false);
					} else {
						if (items != null && items.size() > 0) {
							adapter.addAll(items);
							if (items.size() < 5) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						} else {
							mListView.setPullLoadEnable(false);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg,
						String url) {
					mListView.stopLoadMore();
					mListView.setPullLoadEnable(false);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	/**
	 * Builds one HelpListBean per element of a JSON array. Any parse error ends the loop, and the
	 * method returns the beans built so far, possibly none, but never null.
	 */
	private List<HelpListBean> parseData(String data) {
		List<HelpListBean> items = new ArrayList<HelpListBean>();
		try {
			JSONArray array = new JSONArray(data);
			JSONObject obj;
			HelpListBean bean;
			JSONObject temp;
			int len = array.length();
			for (int i = 0; i < len; i++) {
				obj = array.getJSONObject(i);
				bean = new HelpListBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setAccount_name(JsonUtil.parseJsonBykey(obj, "name"));
				bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
				// The reply text is stored in the create_time field, and getView reads it back
				// from there into the reply view.
				bean.setCreate_time(JsonUtil.parseJsonBykey(obj,"reply_content"));
				try {
					// A missing or malformed avatar object only skips the avatar for that item;
					// the bean is still added.
					temp = obj.getJSONObject("avatar");
					// The avatar URL is the plain concatenation of host, dir, filepath and
					// filename.
					bean.setMember_avatar(JsonUtil.parseJsonBykey(temp,"host")+JsonUtil.parseJsonBykey(temp,"dir")+JsonUtil.parseJsonBykey(temp,"filepath")+JsonUtil.parseJsonBykey(temp,"filename"));
				}catch(Exception e){}
				items.add(bean);
			}
		} catch (Exception e) {
		}

		return items;
	}

	private Adapter adapter;
	/**
	 * Latest first page. The adapter holds this same list object, so addAll in getMoreData grows
	 * it too, until the next setItems replaces it.
	 */
	private List<HelpListBean> items;

	private void setData(String data, String time) {
		mListView.setRefreshTime(time);
		setItems(data);
	}

	private void setItems(String data) {
		items = parseData(data);
		// An empty or unparseable response leaves the current adapter and its rows in place.
		if (items != null && items.size() > 0) {
			adapter = new Adapter(items);
			mListView.setAdapter(adapter);
			// Fewer than ten items, the page size requested, means there is no further page, so
			// pull-up loading is disabled.
			if (items.size() < 10) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		}

	}

	private class Adapter extends BaseAdapter {
		private List<HelpListBean> items;

		public Adapter(List<HelpListBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Item ids are the bean ids parsed as longs, so they must be decimal digits, since
			// Long.parseLong throws otherwise. The row click listener passes this id on.
			return Long.parseLong(items.get(position).getId());
		}
		
		public void addAll(List<HelpListBean> items){
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated and has its child views looked up; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.help_expert_reply_list_item, null);
				holder.header = (ImageView) convertView
						.findViewById(R.id.item_header);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.reply = (TextView) convertView
						.findViewById(R.id.item_reply);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HelpListBean bean = items.get(position);
			holder.name.setText(bean.getAccount_name());
			// The image loads into the reused ImageView, and options supplies the stock avatar for
			// empty or failed URLs.
			loader.displayImage(bean.getMember_avatar(), holder.header,
					options);

			holder.title.setText(bean.getTitle());
			holder.reply.setText(bean.getCreate_time());

			return convertView;
		}

	}

	/**
	 * Holds a row's child views so that findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		ImageView header;
		TextView name;
		TextView title;
		TextView reply;
	}
}
