/*
 * Shows a list of help requests from the seekhelp module endpoint, first from a cached copy and
 * then from the network. onCreateView inflates the layout and wires views and listeners, then
 * getDataFromDB shows any cached response and calls getData. A successful getData saves the
 * response and passes it to setData, which rebuilds the adapter. Pull-to-load-more asks for the
 * next page, using the adapter's row count as offset, and appends the rows to the adapter's list.
 * A page size of 5 decides whether load-more stays enabled, and tapping a row opens
 * HelpDetailActivity with that row's id.
 */
package com.zenbefen.android.main.detail.help;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseFragment;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HelpListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HelpJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class HelpTrendFragment extends BaseFragment {

	private XListView mListView;

	/**
	 * Holds the latest first page parsed by setData; the adapter keeps this same list object, so
	 * rows appended by load-more also land here. getData's failure handler checks it to decide
	 * whether anything is on screen.
	 */
	private List<HelpListBean> list;
	private MyAdapter adapter;
	/**
	 * options serves post pictures with a loading placeholder; options1 serves member avatars with
	 * a default avatar.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options1;

	private LinearLayout mLoadingFailureLayout, mRequestLayout;

	public HelpTrendFragment() {
	}
	public HelpTrendFragment(String sign) {
		super(sign);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both option sets are built once per fragment so every getView call reuses them; images
		// are cached in memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_logo_loading_400).showImageForEmptyUri(R.drawable.default_logo_loading_400)
		.showImageOnFail(R.drawable.default_logo_loading_400).cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		options1 = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.info_user_avatar).showImageForEmptyUri(R.drawable.info_user_avatar)
		.showImageOnFail(R.drawable.info_user_avatar).cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mContentView = mInflater.inflate(R.layout.help_trend, null);
		getViews();
		setListeners();
		getDataFromDB();
		return mContentView;
	}

	private void getViews(){
		mListView = (XListView) mContentView.findViewById(R.id.list_view);
		mListView.init(Util.toDip(0), Util.toDip(35));
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
	}

	private void setListeners(){
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-down refresh reloads only the first page, which setData then puts in
				// place of all rows shown.
				getData();
			}

			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long id) {
				// The id comes from MyAdapter.getItemId, which parses the bean's id; it is passed
				// on as a string extra named "id".
				Intent intent = new Intent(mContext, HelpDetailActivity.class);
				intent.putExtra("id", id+"");
				mContext.startActivity(intent);
			}
		});

		// Tapping the failure layout retries: the loading layout is shown again and the first page
		// is requested.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}

	private void getDataFromDB() {
		// The cache lookup uses the same URL string that getData requests, so it finds the
		// response that getData's success handler saved.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp" ,"") + "&is_push=0&status=1&count=5";
		DBListBean bean = (DBListBean) Util.find(fdb,DBListBean.class, url);
		// A cache hit is shown with its saved time as the refresh time; getData still runs either
		// way, so cached rows are replaced when the network answers.
		if(bean != null){
			setData(bean.getData(), bean.getSave_time());
		}
		getData();
	}

	private void getData() {
		// Being offline only raises a toast; the request is still sent and its failure handler
		// takes over.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp" ,"") + "&is_push=0&status=1&count=5";
		Log.d("HelpTrend", "url = "+url);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strUrl) {
				// Each of the two callbacks hides the loading layout and stops the refresh header.
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// Invalid data leaves the rows on screen untouched; valid data is saved under the
				// request URL, then shown with the current time in milliseconds as the refresh
				// time.
				if(Util.isValidData(t)){
					Util.save(fdb, DBListBean.class, t, strUrl);
					setData(t, System.currentTimeMillis()+"");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				// The failure layout appears only when nothing is listed, for example with no
				// cache and a failed first request; cached rows stay visible otherwise.
				if(list == null || list.size() < 1){
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void getMoreData(){
		// Before any page has been shown there is no adapter, and so no offset to request from.
		if (adapter == null) {
			return ;
		}
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		// The offset equals the rows already shown; after two full pages the count is 10, so
		// offset=10 is requested.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp" ,"") + "&is_push=0&status=1&count=5&offset=" + adapter.getCount();
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String strUrl) {
				mListView.stopLoadMore();
				if(Util.isValidData(t)){
					List<HelpListBean> more = HelpJsonParse.getHelpListData(t);
					if(more != null && more.size() > 0){
						adapter.addAll(more);
						// Fewer than 5 new rows marks the last page. Exactly 5 keeps load-more on,
						// and if the next request then returns no rows, load-more is disabled.
						if(more.size() < 5){
							mListView.setPullLoadEnable(false);
						}else{
							mListView.setPullLoadEnable(true);
						}
					}else{
						mListView.setPullLoadEnable(false);
					}
				}else{
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String STRUrl) {
				mListView.stopLoadMore();
				// After a failure load-more stays off until setData enables it again on a full
				// first page.
				mListView.setPullLoadEnable(false);
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
			}
		});
	}

	private void setData(String t,String save_time){
		// The refresh time is set even when the parse below yields no rows.
		mListView.setRefreshTime(save_time);
		list =	HelpJsonParse.getHelpListData(t);
		// When parsing gives null or no rows, the old adapter stays on screen while list holds the
		// new result.
		if(list != null && list.size() > 0){
			// Rebuild the adapter so that freshly loaded data replaces cached data
			adapter = new MyAdapter(list);
			mListView.setAdapter(adapter);
			if(list.size() < 5){
				mListView.setPullLoadEnable(false);
			}else{
				mListView.setPullLoadEnable(true);
			}
		}
	}

	/**
	 * Caches each row's child views so recycled rows skip findViewById; it is stored as the row
	 * view's tag.
	 */
	static class ViewHolder{
		ImageView header;
		TextView name;
		TextView time;
		TextView title;
		LinearLayout icon_layout;
		RelativeLayout icon_layout1;
		RelativeLayout icon_layout2;
		RelativeLayout icon_layout3;
		ImageView icon1;
		ImageView icon2;
		ImageView icon3;
		ImageView play_icon;
		ImageView mark;
		TextView attention;
		TextView message;
	}

	private class MyAdapter extends BaseAdapter{
		private List<HelpListBean> data;
		private LinearLayout.LayoutParams params ;
		private int width;

		public MyAdapter(List<HelpListBean> list) {
			this.data = list;
			// Each picture tile is square: Variable.WIDTH minus 50dp in pixels, split three ways.
			// With WIDTH 1080 and 50dp equal to 150px, that is (1080-150)/3 = 310px.
			width = (Variable.WIDTH - Util.dip2px(mContext, 50.0f))/3;
			params = new LinearLayout.LayoutParams(width, width);
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns null; the click handler relies on getItemId instead.
			return null;
		}
		@Override
		public long getItemId(int position) {
			// The bean id must be a numeric string, or Long.parseLong throws
			// NumberFormatException.
			return Long.parseLong(data.get(position).getId());
		}

		public void addAll(List<HelpListBean> more){
			// data is the same list object as the fragment's list, so that list grows too.
			data.addAll(more);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.help_hot_list_item, null);
				holder.header = (ImageView) convertView.findViewById(R.id.item_header);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.icon_layout = (LinearLayout) convertView.findViewById(R.id.item_icon_layout);
				holder.icon_layout1 = (RelativeLayout) convertView.findViewById(R.id.item_icon_layout_1);
				holder.icon_layout2 = (RelativeLayout) convertView.findViewById(R.id.item_icon_layout_2);
				holder.icon_layout3 = (RelativeLayout) convertView.findViewById(R.id.item_icon_layout_3);
				holder.icon1 = (ImageView) convertView.findViewById(R.id.item_icon_1);
				holder.icon2 = (ImageView) convertView.findViewById(R.id.item_icon_2);
				holder.icon3 = (ImageView) convertView.findViewById(R.id.item_icon_3);
				holder.attention = (TextView) convertView.findViewById(R.id.item_attention);
				holder.message = (TextView) convertView.findViewById(R.id.item_message);
				holder.play_icon = (ImageView) convertView.findViewById(R.id.item_play_icon);
				holder.mark = (ImageView) convertView.findViewById(R.id.item_mark);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// One LayoutParams instance is shared by all three tiles of every row and reapplied on
			// each bind.
			holder.icon_layout1.setLayoutParams(params);
			holder.icon_layout2.setLayoutParams(params);
			holder.icon_layout3.setLayoutParams(params);
			final HelpListBean bean = data.get(position);
			// With an account name, the name line becomes HTML of the member name, the account
			// name in its own colour, and fixed connecting text, and a click opens the expert
			// detail with the account id. Otherwise the listener is removed, because a recycled
			// row may still carry one from an earlier bind.
			if(!Util.isEmpty(bean.getAccount_name())){
				StringBuilder sb = new StringBuilder();
				sb.append("<font color='#000000'>"+bean.getMember_name()+" 向  "+"</font>")
				.append("<font color='#3b9ac6'>"+bean.getAccount_name()+"</font>")
				.append("<font color='#000000'> 提问</font>");
				holder.name.setText(Html.fromHtml(sb.toString()));
				holder.name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, HelpExpertDetailActivity.class);
						intent.putExtra("id", bean.getAccount_id());
						mContext.startActivity(intent);
					}
				});
			}else{
				holder.name.setText(bean.getMember_name());
				holder.name.setOnClickListener(null);
				holder.name.setClickable(false);
			}
			// is_reply takes precedence over is_recommend. A null flag throws in equals, and the
			// catch then clears the mark like the no-flag case.
			try {
				if(bean.getIs_reply().equals("1")){
					holder.mark.setImageResource(R.drawable.help_list_pro_icon);
				}else if(bean.getIs_recommend().equals("1")){
					holder.mark.setImageResource(R.drawable.hepl_list_user_icon);
                }else{
                	holder.mark.setImageResource(0);
                }
			} catch (Exception e) {
				holder.mark.setImageResource(0);
			}
			loader.displayImage(bean.getMember_avatar(), holder.header, options1);
			if(!Util.isEmpty(bean.getTitle())){
				holder.title.setText(bean.getTitle());
			}
			if(!TextUtils.isEmpty(bean.getCreate_time())){
				// create_time is taken as seconds; appending "000" turns it into milliseconds, so
				// "1234" becomes 1234000.
				holder.time.setText(Util.getRefrshTime(Long.parseLong(bean.getCreate_time()+"000")));
			}
			// The picture area is shown when there are pictures or an m3u8 stream.
			if((bean.getPic() != null && bean.getPic().size() > 0) || !TextUtils.isEmpty(bean.getM3u8())){
				holder.icon_layout.setVisibility(View.VISIBLE);
				int pic_len = 0;
				// getPic may be null when only an m3u8 stream is present; the catch then leaves
				// pic_len at 0.
				try {
					pic_len = bean.getPic().size();
				} catch (Exception e) {}
				holder.play_icon.setVisibility(View.GONE);
				// Without a stream, the outer condition guarantees at least one picture, and up to
				// three fill the tiles in order; icon1 is never hidden.
				if(TextUtils.isEmpty(bean.getM3u8())){
					if (pic_len == 1) {
						loader.displayImage(bean.getPic().get(0), holder.icon1, options);
						holder.icon2.setVisibility(View.INVISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
					}else if (pic_len == 2) {
						loader.displayImage(bean.getPic().get(0), holder.icon1, options);
						loader.displayImage(bean.getPic().get(1), holder.icon2, options);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
					}else{
						loader.displayImage(bean.getPic().get(0), holder.icon1, options);
						loader.displayImage(bean.getPic().get(1), holder.icon2, options);
						loader.displayImage(bean.getPic().get(2), holder.icon3, options);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.VISIBLE);
					}
				}else{
					// With a stream, the first tile shows the stream: is_audio "0" shows the video
					// picture with the play icon, and anything else shows the audio drawable.
					// Pictures shift to tiles two and three, so at most two of them appear.
					if(TextUtils.equals(bean.getIs_audio(), "0")){
						holder.play_icon.setVisibility(View.VISIBLE);
						loader.displayImage(bean.getVideo_pic(), holder.icon1,options);
					}else{
						holder.icon1.setImageResource(R.drawable.help_audio_icon);
					}
					if(pic_len == 1){
						loader.displayImage(bean.getPic().get(0), holder.icon2, options);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
					}else if (pic_len > 1) {
						loader.displayImage(bean.getPic().get(0), holder.icon2, options);
						loader.displayImage(bean.getPic().get(1), holder.icon3, options);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.VISIBLE);
					}else{
						holder.icon2.setVisibility(View.INVISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
					}
				}
			}else{
				holder.icon_layout.setVisibility(View.GONE);
			}
			holder.attention.setText(bean.getJoint_num());
			holder.message.setText(bean.getComment_num());
			return convertView;
		}

	}

}
