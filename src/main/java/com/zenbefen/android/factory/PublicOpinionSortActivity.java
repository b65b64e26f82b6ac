/*
 * Shows a searchable list of departments and returns the one the user picks to the calling screen.
 * loadSortData fetches the list from the configured URL and caches the raw JSON under that URL. If
 * the request fails it falls back to the cached copy, or shows a retry panel. showData2View then
 * feeds the parsed list into two views: an indexed list for browsing, and MyAdapter behind the
 * search box. Both a list tap and a suggestion tap put the chosen SubmitTagBean under the "bean"
 * extra, set RESULT_OK and finish. Typing in the box goes through the Handler to MyAdapter's
 * filter.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.ContributeIndexableAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.SubmitTagBean;
import com.zenbefen.android.factory.ui.views.indexlist.IndexableListView;
import com.zenbefen.android.factory.ui.views.indexlist.StringMatcher;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.SubmitJsonUtil;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PublicOpinionSortActivity extends BaseSimpleActivity{

	@InjectByName
	AutoCompleteTextView autoCompleteTextView;
	@InjectByName
	IndexableListView listView;
	/**
	 * Stays null until the first non-empty list is shown, which is why the Handler checks it
	 * before filtering.
	 */
	MyAdapter adapter;
	/**
	 * Holds the list last parsed from the network or from the cache. The list tap handler reads
	 * from it by position.
	 */
	List<SubmitTagBean> tagList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribute_sort_layout);
		initBaseViews();
		
		actionBar.setTitle("搜索部门");
		// Must run before setListener, which dereferences the annotated view fields.
		Injection.init(this);
		loadSortData();
		setListener();
	}
	
	
	private void loadSortData(){
		final String url = ConfigureUtils.getUrl(api_data, "contribute_deptlist");
		// The cached row is read once, before the request, so the error callback works from this
		// snapshot and not from whatever the success path might save later.
		final DBDetailBean dbBean=(DBDetailBean) Util.find(fdb,DBDetailBean.class,url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String json) {
				mRequestLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(json)) {
					// Every non-empty response overwrites the cache entry keyed by the URL, so the
					// next failed request can fall back to it.
					Util.save(fdb, DBDetailBean.class, json, url);
					try {
						tagList = SubmitJsonUtil.getSubmitTag(json);
						// A null or empty parse result leaves the views without an adapter rather
						// than showing an empty list.
						if (tagList != null && tagList.size() > 0) {
							showData2View(tagList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String statusCode) {
				// The toast depends on whether a connection exists: one message for a server or
				// request error, another for no connection.
				if (Util.isConnected()) {
					showToast(R.string.error_connection, 100);
				} else {
					showToast(R.string.no_connection, 100);
				}
				mRequestLayout.setVisibility(View.GONE);
				// Falls back to the cached JSON only when a cache row exists and its data is
				// non-empty.
				if (dbBean != null && !TextUtils.isEmpty(dbBean.getData())) {
					try {
						tagList = SubmitJsonUtil.getSubmitTag(dbBean.getData());
						if (tagList != null && tagList.size() > 0) {
							showData2View(tagList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// With no cache, the failure panel becomes a retry button. A click hides it,
					// shows the loading panel again and reruns the whole request, so each retry
					// registers fresh callbacks.
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mLoadingFailureLayout.setVisibility(View.GONE);
							mRequestLayout.setVisibility(View.VISIBLE);
							loadSortData();
						}
					});
				}
			}
		});
	}
	
	private void setListener(){
		// Picking from the indexed list returns the bean at that position of tagList as the
		// activity result.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("bean", tagList.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		autoCompleteTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// The typed text is not filtered here. It is posted to the Handler, so filtering
				// starts after the watcher returns.
				Message msg = new Message();
				msg.obj = s;
				handler.sendMessage(msg);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}
	
	/**
	 * Forwards each posted text to the adapter's filter. Messages sent before the list loads are
	 * dropped because adapter is still null.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			final CharSequence ch = (CharSequence)msg.obj;
			if (adapter != null) {
				adapter.getFilter().filter(ch);
			}
		}
	};
	
	/**
	 * The parameter shadows the field. Each load builds a new MyAdapter, which also drops any
	 * earlier filter and its captured list.
	 */
	private void showData2View(List<SubmitTagBean> tagList) {
		listView.setAdapter(new ContributeIndexableAdapter(mContext, tagList));
		adapter = new MyAdapter(tagList);
		autoCompleteTextView.setAdapter(adapter);
	}
	
	/**
	 * Backs the search box suggestions. tags is the currently visible subset and is replaced by
	 * each filter result.
	 */
	class MyAdapter extends BaseAdapter implements Filterable{
		
		private List<SubmitTagBean> tags;
		private SortFilter sortFilter;
		
		public MyAdapter(List<SubmitTagBean> tags){
			this.tags = tags;
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold;
			if(convertView == null){
				hold = new ViewHolder();
				// Rows are inflated once and reused. The ViewHolder in the tag avoids repeating
				// findViewById on recycled views.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
				hold.textView = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(hold);
			}else{
				hold = (ViewHolder) convertView.getTag();
			}
			
			final SubmitTagBean bean = tags.get(position);
			hold.textView.setText(bean.getName());
			// Tapping a suggestion row also returns a result directly: it fills the box with the
			// name, then sets RESULT_OK with the bean and finishes.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					autoCompleteTextView.setText(bean.getName());
					Intent intent = new Intent();
					intent.putExtra("bean", bean);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}
		
		@Override
        public Filter getFilter() {
            // Created lazily and kept for the adapter's lifetime, so the filter's original list is
            // the one passed to this adapter's constructor.
            if (sortFilter == null) {
            	sortFilter = new SortFilter(tags);
            }
            return sortFilter;
        }
		
		class ViewHolder{
			TextView textView;
		}
		
		private class SortFilter extends Filter {
			/**
			 * The full unfiltered list. It never changes, so clearing the query restores all
			 * entries.
			 */
			private List<SubmitTagBean> original;
			
			public SortFilter(List<SubmitTagBean> list) {
				original = list;
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				// A null or empty query returns the full list, not an empty result.
				if (constraint == null || constraint.length() == 0) {
					result.values = original;
					result.count = original.size();
				} else {
					final List<SubmitTagBean> mList = new ArrayList<SubmitTagBean>();
					for (SubmitTagBean city : original) {
						// The query is upper-cased before it is passed to StringMatcher.match with
						// the argument 2. Only matching names are copied into a new list, in their
						// original order.
						if(StringMatcher.match(city.getName(), constraint.toString().toUpperCase(), 2)){
							mList.add(city);
						}
					}
					result.values = mList;
					result.count = mList.size();
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Swaps the visible list for the result and redraws, so getCount and getView now
				// work on the filtered subset.
				tags = (List<SubmitTagBean>) results.values;
				notifyDataSetChanged();
			}

		}
		
		
	}
}
